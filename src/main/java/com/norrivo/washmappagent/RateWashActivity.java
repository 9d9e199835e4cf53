/*
 * Shows a finished wash job and posts the agent's star rating for it. onCreate reads the job id
 * from the "job-id" intent extra, stores the "agent-session" token in headers, and fetches the
 * job's before and after images and duration. submitRating rejects a zero rating with a dialog and
 * otherwise POSTs the rating using the same headers. Whether that POST succeeds or fails, the user
 * is returned to MainActivity.
 */
package com.norrivo.washmappagent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.a1985.washmappuilibrary.NorrivoAlertDialog;
import com.a1985.washmappuilibrary.NorrivoRatingStars;
import com.a1985.washmappuilibrary.NorrivoSkewedImage;
import com.a1985.washmappuilibrary.NorrivoSkewedImageFlipped;
import com.a1985.washmappuilibrary.NorrivoTextView;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateWashActivity extends Activity {
    private static final String TAG="RateWashActivity";
    NorrivoSkewedImage beforeImage;
    NorrivoSkewedImageFlipped afterImage;
    NorrivoRatingStars rateWidget;
    NorrivoTextView orderDate;
    NorrivoTextView timer;
    /**
     * Taken from the "job-id" extra; if the extra is absent, string concatenation puts the text
     * "null" into both request URLs.
     */
    String jobID;
ProgressBar mProgressBar;
    HashMap<String, String> headers = new HashMap<>();
    /**
     * Holds only the "rating" entry, filled just before the POST.
     */
    HashMap<String, String> params = new HashMap<>();

    boolean offscreen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_wash);

        beforeImage = findViewById(R.id.before_image);
        afterImage = findViewById(R.id.after_image);
        rateWidget = findViewById(R.id.rate_wash_widget);
        timer = findViewById(R.id.elapsed_time);
        mProgressBar=findViewById(R.id.progressBarRate);

        // Loads the font for the duration text from the given asset path.
        timer.setFont("fonts/AmeliaRounded-Bold.ttf");

        jobID = getIntent().getStringExtra("job-id");

        // Shared by the job fetch and the rating POST.
        headers.put("Session-Token", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("agent-session", null));

        String url = NorrivoUrlBuilder.baseUrl + "api/v1/customer/me/job/" + jobID;

        CommonUtil.logDebug(TAG, url, "GET", null, headers);
        NorrivoRequest norrivoRequest = new NorrivoRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, " == response == " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject payload = obj.getJSONObject("payload");
                    Log.e("ORDER_COMPLETE", payload.toString());
                    // org.json's getString returns a JSON null as the text "null", so that text is
                    // what keeps the download from running when no image exists.
                    if (!payload.getString("before_image").equals("null") && payload.getString("before_image") != null){
                        beforeImage.downloadImage(payload.getString("before_image"));}
                    if (!payload.getString("after_image").equals("null") && payload.getString("after_image") != null){
                        afterImage.downloadImage(payload.getString("after_image"));}
                    // The duration string is shown exactly as the server sends it.
                    timer.setText(payload.getString("duration"));
                } catch (JSONException e) {
                    // A missing key stops filling the screen at that point; any fields after it
                    // stay empty.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load is only reported, and the screen stays open so the user can still
                // rate.
                CommonUtil.showNetworkErrorMessages(TAG, error);
            }
        }, headers, null);

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(norrivoRequest);
    }

    /**
     * Takes a View so it can serve as a click handler. A rating of 0 means no star was chosen, so
     * a dialog blocks the submit; any other rating is sent as a POST.
     */
    public void submitRating(View view) {
        if (rateWidget.getRating() == 0) {
            NorrivoAlertDialog alert = new NorrivoAlertDialog(RateWashActivity.this);
            alert.setMessage("You must rate the Wash before you can continue");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        } else {
            setProgressbarVisiabilityRate(View.VISIBLE);
            // The rating is sent as the String.valueOf text of whatever getRating returns.
            params.put("rating", String.valueOf(rateWidget.getRating()));
            String url = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/job/" + jobID + "/rate";
            CommonUtil.logDebug(TAG, url, "GET", params, headers);
            NorrivoRequest norrivoRequest = new NorrivoRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, " == response == " + response);

                    setProgressbarVisiabilityRate(View.GONE);
                    Toast.makeText(getApplicationContext(), "Your rating has been submitted successfully", Toast.LENGTH_LONG).show();
                    Intent toMain = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP closes the activities above an existing MainActivity, and
                    // SINGLE_TOP reuses that instance instead of creating a new one.
                    toMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(toMain);
                    finish();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setProgressbarVisiabilityRate(View.GONE);
                    CommonUtil.showNetworkErrorMessages(TAG, error);
                    String msg = "Something went Wrong.Please Try Again!!!";
                    try {
                        // When there is no network response, for example on a timeout,
                        // networkResponse is null and the catch below keeps the default message.
                        JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                        JSONArray errorArray = obj.getJSONArray("errors");
                        Log.e("OWNER ==>> ", errorArray.get(0).toString());
                        // Only the first entry of the server's "errors" array is shown.
                        msg = errorArray.get(0).toString();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                    // On failure the user is also sent back to MainActivity, so a failed rating
                    // can't be retried from this screen.
                    Intent toMain = new Intent(getApplicationContext(), MainActivity.class);
                    toMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(toMain);
                    finish();


                }
            }, headers, params);

            RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(norrivoRequest);
        }
    }
    /**
     * Hides the rateSubmit button while the bar is VISIBLE, so the rating can't be sent twice
     * while a request is pending; INVISIBLE or GONE shows the button again.
     */
    public void setProgressbarVisiabilityRate(int visibility) {
        mProgressBar.setVisibility(visibility);
        if (mProgressBar.getVisibility() == View.VISIBLE)
            findViewById(R.id.rateSubmit).setVisibility(View.GONE);
        else
            findViewById(R.id.rateSubmit).setVisibility(View.VISIBLE);
    }

}
