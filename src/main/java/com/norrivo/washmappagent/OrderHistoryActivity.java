/*
 * Lists the agent's jobs for the period held in OrderFilter.FILTER_STRING as cards, fetched from
 * the job API with the saved session token. The today, week and month tabs rewrite that shared
 * string and reload. onResume reloads as well, so the first load and any return from another
 * screen use whatever period is current. Each response is parsed into CardViewData items shown
 * through a fresh CardViewAdapter, and tapping a card opens OrderDetailsActivity with that job's
 * raw JSON.
 */
package com.norrivo.washmappagent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a1985.washmappuilibrary.NorrivoButton;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryActivity extends Activity {

    RecyclerView historyContainer;
    private static final String TAG = "OrderHistoryActivity";
    CardViewAdapter cardViewAdapter;
    ArrayList<CardViewData> orderList = new ArrayList<>();
    HashMap<String, String> headers = new HashMap<>();
    ProgressBar mProgressBarOH;

    NorrivoButton todayTab, weekTab, monthTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        historyContainer = findViewById(R.id.history_container);
        todayTab = findViewById(R.id.today_tab);
        weekTab = findViewById(R.id.week_tab);
        monthTab = findViewById(R.id.month_tab);
        mProgressBarOH = findViewById(R.id.progressBarOH);
        // Built once here and reused by every request; the token is null if no "agent-session" was
        // saved.
        headers.put("Session-Token", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("agent-session", null));

        todayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The period lives in a static field, so it outlasts this activity and is what the
                // next onResume reloads with.
                OrderFilter.FILTER_STRING = "tab=today";
                loadOrders();
            }
        });

        weekTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderFilter.FILTER_STRING = "tab=week";
                loadOrders();
            }
        });

        monthTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderFilter.FILTER_STRING = "tab=month";
                loadOrders();
            }
        });

    }

    /**
     * Each response fills a new list from index 0, so the adapter shown meanwhile keeps its own.
     * A response for a period no longer chosen is dropped.
     */
    private void loadOrders() {
        mProgressBarOH.setVisibility(View.VISIBLE);

        // Captured so the response can be checked against the period current when it arrives. If
        // the user taps week and then month, the week response finds "tab=month" and returns
        // early, leaving the progress bar for the month response to hide.
        final String filter = OrderFilter.FILTER_STRING;

        // For the week tab this requests baseUrl + "api/v1/agent/me/job?tab=week".
        String requestJobs = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/job?" + OrderFilter.FILTER_STRING;
        CommonUtil.logDebug("OrderHistoryActivity",requestJobs,"GET",null,headers);
        NorrivoRequest loadJobs = new NorrivoRequest(Request.Method.GET, requestJobs, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, " == response == " + response);
                Log.e("ORDERS", response);
                if (!filter.equals(OrderFilter.FILTER_STRING)) return;
                orderList = new ArrayList<>();
                try {
                    // Expects payload.collection.items; if a level is missing this throws, no new
                    // adapter is set and the previous cards stay shown.
                    JSONObject bloatedResponse = new JSONObject(response);
                    JSONObject jobs = bloatedResponse.getJSONObject("payload");
                    JSONObject collection = jobs.getJSONObject("collection");
                    JSONArray jobList = collection.getJSONArray("items");
                    for (int i = 0; i < jobList.length(); i++) {
                        JSONObject job = jobList.getJSONObject(i);
                        Log.e("ORDERS", job.toString());
                        CardViewData data = new CardViewData();

                        JSONObject vehicleDetails = job.getJSONObject("vehicle_details");
                        JSONObject customerDetails = job.getJSONObject("customer_details");
                        JSONObject customerPhoto = customerDetails.getJSONObject("photo");
                        // Only a non-empty image_url is copied; onBindViewHolder skips the
                        // download when endCircleButton is left null.
                        if (!customerPhoto.getString("image_url").equals("")) {
                            data.endCircleButton = customerPhoto.getString("image_url");
                        }
                        data.frontCircleImageURL = vehicleDetails.getString("photo");

                        String jobEndedDateToParse = job.getString("job_ended_at");

                        // job_ended_at has no zone suffix and is read as UTC, then formatted in
                        // the device's default zone, so 12:00:00 UTC shows as 14:00:00 on a device
                        // at UTC+2.
                        SimpleDateFormat jobEndedDateFormatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        jobEndedDateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

                        SimpleDateFormat jobEndedDateFormatLocal = new SimpleDateFormat("MMMM dd yyyy HH:mm:ss", Locale.getDefault());

                        // A ParseException from one job ends the whole loop, so one malformed time
                        // drops every card from this response.
                        Date jobEndedDate = jobEndedDateFormatUTC.parse(jobEndedDateToParse);

                        data.middleTopText = jobEndedDateFormatLocal.format(jobEndedDate);

                        data.middleMiddleText = vehicleDetails.getString("model");
                        JSONObject pkg = job.getJSONObject("package_details");
                        data.middleBottomText = pkg.getString("summary"); //Package
                        data.jobID = job.getString("id");
                        data.endText = pkg.getString("formatted_price"); //Price
                        // Same static-map URL as the details screen but at 400x100, with the
                        // bracket-stripped location string used as both center and marker.
                        data.cardImageURL = "https://maps.googleapis.com/maps/api/staticmap?center=" + job.getString("location").substring(1, job.getString("location").length() - 1) + "&zoom=15&size=400x100&markers=color:blue%7C" + job.getString("location").substring(1, job.getString("location").length() - 1) + "&key=YOUR_GOOGLE_MAPS_API_KEY";
                        data.jobJSON = job.toString();
                        // Inserting at i equals appending only because the list is new for this
                        // response.
                        orderList.add(i, data);
                    }

                    // A new adapter and layout manager are set on every successful response rather
                    // than updating the old adapter.
                    cardViewAdapter = new CardViewAdapter(getApplicationContext(), orderList);
                    historyContainer.setAdapter(cardViewAdapter);
                    historyContainer.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
                // Reached after both success and caught parse errors, so the bar is hidden either
                // way.
                mProgressBarOH.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network failure the bar is hidden and whatever cards were shown before stay
                // in place.
                CommonUtil.showNetworkErrorMessages("OrderHistoryActivity",error);
                mProgressBarOH.setVisibility(View.GONE);

            }
        }, headers, null);

        // The request only runs once it is added to the queue; building it above sends nothing.
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(loadJobs);

    }

    /**
     * Opens the filter screen; when it closes, onResume reloads with the current FILTER_STRING.
     */
    public void launchFilter(View view) {
        startActivity(new Intent(getApplicationContext(), OrderHistoryFilterActivity.class));
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this is where the first load happens.
        loadOrders();
    }

    /**
     * Binds CardViewData to card views. It keeps the list it was given, which loadOrders never
     * changes afterwards because each response builds a new one.
     */
    class CardViewAdapter extends RecyclerView.Adapter<CardViewHolder> {
        Context mContext;
        ArrayList<CardViewData> items;

        CardViewAdapter(Context context, ArrayList<CardViewData> cards) {
            mContext = context;
            items = cards;
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a non-null root, inflate attaches the card to the new LinearLayout and returns
            // that LinearLayout, so the holder wraps it and the layout params below apply to the
            // wrapper.
            View view = LayoutInflater.from(mContext).inflate(R.layout.card_view_holder, new LinearLayout(mContext));
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, final int position) {
            // Card slots: vehicle photo at the front, end time on top, model in the middle,
            // package summary below, price and customer photo at the end, and the map as the card
            // image.
            holder.cardview.frontCircleImage.downloadImage(items.get(position).frontCircleImageURL);
            holder.cardview.middleMiddleText.setText(items.get(position).middleMiddleText);
            holder.cardview.middleTopText.setText(items.get(position).middleTopText);
            holder.cardview.middleBottomText.setText(items.get(position).middleBottomText);
            if (items.get(position).endCircleButton != null) {
                holder.cardview.endCircleButton.downloadImage(items.get(position).endCircleButton);
            }
            holder.cardview.endText.setText(items.get(position).endText);
            holder.cardview.cardImageView.downloadImage(items.get(position).cardImageURL);
            // The listener is reset on each bind and uses the bound position to pick the job JSON
            // passed to the details screen.
            holder.cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent launchOrderDetail = new Intent(getApplicationContext(), OrderDetailsActivity.class);
                    launchOrderDetail.putExtra("jobJSON", items.get(position).jobJSON);
                    startActivity(launchOrderDetail);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
