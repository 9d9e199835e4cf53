/*
 * Shows one incoming wash offer and lets the agent accept it by swiping right before a countdown
 * runs out. onCreate parses the job JSON from the "wash-info" extra, fills the car, package and
 * rating views, stores the job id in preferences and calls loadETA. loadETA shows a static map of
 * the job location and fetches the ETA, which supplies the duration text, the customer address and
 * the destination coordinates. The accept handler later reads those coordinates from
 * destinationAddress. Both server requests send the shared Session-token headers, and an accepted
 * job moves on to WashNavActivity, while expiry or a rejected accept closes the screen.
 */
package com.norrivo.washmappagent;

import android.app.Activity;
import android.content.Intent;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.a1985.washmappuilibrary.NorrivoCircleImageView;
import com.a1985.washmappuilibrary.NorrivoTextView;
import com.a1985.washmappuilibrary.helpers.OnSwipeListener;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcceptWashActivity extends Activity {



    private static final String TAG = "AcceptWashActivity";
    ImageView acceptDragger;
    /**
     * Stays empty until the job JSON is parsed; the accept URL is built from it, so a failed parse
     * produces a URL with no job id.
     */
    String jobID = "";
    LinearLayout acceptSlider;
    JSONObject jobInfo;

    NorrivoTextView carLicencePlate, jobETA, customerAddress, carWashTypeText, custAvgRating;
    NorrivoCircleImageView carPhoto, carWashType;
    Animation slideLeftAnimation;
    /**
     * Holds destination_coordinates from the ETA response and is passed to WashNavActivity as the
     * "destination" extra; it is still null if the agent accepts before the ETA response arrives.
     */
    String destinationAddress;
    CountDownTimer jobTimer;
    ProgressBar waitingProgress, mProgressBarCar;
    /**
     * headers carries the session token for both the ETA and accept requests; params is filled
     * with lat and lng by loadETA.
     */
    HashMap<String, String> headers = new HashMap<>(), params = new HashMap<>();
    /**
     * Remaining offer time in milliseconds, taken from the "time_left" extra or defaulting to a
     * full minute.
     */
    long timeLeft =0;
    NorrivoCircleImageView mapView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_wash);

        waitingProgress = findViewById(R.id.waiting_progress);
        // Progress counts elapsed seconds out of a fixed 60-second offer window, which matches
        // onTick's arithmetic.
        waitingProgress.setMax(60);

        acceptDragger = findViewById(R.id.accept_dragger);
        jobETA = findViewById(R.id.waiting_main_text);
        customerAddress = findViewById(R.id.customer_address);
        carWashTypeText = findViewById(R.id.cust_wash_type_text);
        carPhoto = findViewById(R.id.cust_car_photo);
        carWashType = findViewById(R.id.cust_wash_type);
        carLicencePlate = findViewById(R.id.cust_car_lp);
        custAvgRating = findViewById(R.id.cust_avg_rating);
        acceptSlider = findViewById(R.id.acceptwash);
        mProgressBarCar = findViewById(R.id.progressBarCar);

        slideLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_animation);

        mapView = findViewById(R.id.accept_wash_map);
        // The token comes from the "agent-session" preference and is null when none has been
        // stored.
        headers.put("Session-token", PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("agent-session", null));

            // Each get call throws JSONException on a missing key, which skips every step after
            // it; a missing "photo" leaves the plate, job id, ETA and package unset.
            try {
                jobInfo = new JSONObject(getIntent().getStringExtra("wash-info"));
                JSONObject car = jobInfo.getJSONObject("vehicle_details");

                Log.d(TAG, "onCreate: == car photo === "+car.getString("photo"));

                carPhoto.setVisibility(View.VISIBLE);
                mProgressBarCar.setVisibility(View.VISIBLE);
                // The car spinner is hidden whether the download succeeds or fails, so it never
                // stays on screen.
                carPhoto.downloadImage(car.getString("photo"), new Callback() {
                    @Override
                    public void onSuccess() {
                        mProgressBarCar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        mProgressBarCar.setVisibility(View.GONE);
                    };
                });
                carLicencePlate.setText(car.getString("numberplate"));
                jobID = jobInfo.getString("id");
                // Saves the offered job id as the active job before the agent has accepted it.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit()
                        .putString("active-job-id", jobID)
                        .apply();
                loadETA(jobInfo.getString("id"), jobInfo.getJSONArray("location"));
                JSONObject pkg = jobInfo.getJSONObject("package_details");
                JSONObject cust = jobInfo.getJSONObject("customer_details");
                custAvgRating.setText(cust.getString("avg_rating"));
                carWashTypeText.setText(pkg.getString("name"));
                // Package id 1 gets the standard icon and any other id gets the premium one.
                if (pkg.getInt("id") == 1){
                    carWashType.setImageResource(R.drawable.standard_big_blue);
                } else {
                    carWashType.setImageResource(R.drawable.premium_big_blue);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        // A caller resuming an offer passes the milliseconds still left; without the extra the
        // full 60000 ms is used.
        if(getIntent().hasExtra("time_left")){
            timeLeft = getIntent().getLongExtra("time_left", 0);
        }else{
            timeLeft = 60000;
        }
        Log.d(TAG, "onCreate: ==>> "+timeLeft);
        jobTimer = new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is 60 minus the whole seconds remaining. With 45300 ms left, 45300/1000
                // is 45, so progress is 15. A resumed offer with time_left 20000 starts near 41.
                waitingProgress.setProgress((int) (60 - (millisUntilFinished/1000)));
            }

            @Override
            public void onFinish() {
                // When launched from the splash screen there is no MainActivity underneath, so one
                // is started before closing; otherwise closing returns to the previous screen.
                if (getIntent().hasExtra("from_splash")){
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                }else{
                    finish();
                }
            }
        }.start();

        acceptSlider.setOnTouchListener(new OnSwipeListener(this){
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                acceptDragger.startAnimation(slideLeftAnimation);
                // Stopping the timer keeps onFinish from closing the screen while the accept
                // request is still pending.
                jobTimer.cancel();

                String url = NorrivoUrlBuilder.baseUrl+"api/v1/agent/me/job/"+jobID+"/accept";

                CommonUtil.logDebug("AcceptWashActivity", url, "POST", null, headers);

                NorrivoRequest req = new NorrivoRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == "+response);

                        // destinationAddress was set by the ETA response in loadETA.
                        Intent nav = new Intent(getApplicationContext(), WashNavActivity.class);
                        nav.putExtra("destination", destinationAddress);
                        startActivity(nav);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtil.showNetworkErrorMessages("AcceptWashActivity", error);

                        // networkResponse is null when no HTTP response arrived, for example on a
                        // timeout. That case, a body that is not JSON, or an empty "errors" array
                        // all fall into the catch and use the generic message.
                        String errorMsg = "";
                        try {
                            // Only the first entry of the server's "errors" array is shown, for
                            // example "Job already taken" from {"errors":["Job already taken"]}.
                            JSONObject errorObj = new JSONObject(new String(error.networkResponse.data));
                            JSONArray errorArray = errorObj.getJSONArray("errors");
                            Log.e("OWNER ==>> ", errorArray.get(0).toString());
                            errorMsg = errorArray.get(0).toString();

                        } catch (Exception e) {
                          e.printStackTrace();
                          errorMsg = "Something went Wrong.Please Try Again!!!";
                        }
                        try{
                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                        }catch (NullPointerException nullPointerException){
                            Toast.makeText(getApplicationContext(),"Sorry, Cannot accept wash. It may have been already taken", Toast.LENGTH_LONG).show();
                        }
                        // Whatever the error, the offer screen closes and the agent returns to
                        // MainActivity.
                        finish();
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    }
                }, headers, null);

                RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(req);



            }
        });

    }

    @Override
    protected void onDestroy() {
        // A screen left before the offer expires must not act on the expiry later.
        jobTimer.cancel();
        super.onDestroy();
    }

    /**
     * Takes the job location as a two-element [lat, lng] array, shows it on a static map and
     * requests the driving ETA to it. It throws JSONException if either element is missing.
     */
    private void loadETA(String jobId, JSONArray location) throws JSONException {
        // The coordinates go both into params and into the query string of the ETA URL.
        params.put("lat", location.getString(0));
        params.put("lng", location.getString(1));

        LatLng latLng = new LatLng(location.getDouble(0), location.getDouble(1));

        // Stripping the brackets from the array text turns [12.5,77.6] into 12.5,77.6, which is
        // used as both the map centre and the marker position.
        String staticMap = "https://maps.googleapis.com/maps/api/staticmap?center="
                + location.toString().substring(1, location.toString().length()-1)
                +"&zoom=15&size=1400x400&markers=color:blue%7C"
                + location.toString().substring(1, location.toString().length()-1)
                +"&key=YOUR_MAPS_API_KEY";

        Log.d(TAG, "onResponse: === static map == "+staticMap);
        // Both callbacks are empty, so a failed map load leaves the view unchanged.
        Picasso.get().load(staticMap).fit().into(mapView, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {

            }
        });



        String url = NorrivoUrlBuilder.baseUrl+"api/v1/agent/me/job/"
                +jobId+"/eta?lat="+location.getString(0)+"&lng="+location.getString(1);

        CommonUtil.logDebug("AcceptWashActivity", url, "GET", params, headers);

        NorrivoRequest req = new NorrivoRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, " == response == "+response);

                Log.e("ETA", response);
                try {
                    JSONObject eta = new JSONObject(response);
                    JSONObject payload = eta.getJSONObject("payload");

                    // The duration text is displayed exactly as the server formats it.
                    jobETA.setText(payload.getString("duration"));

                    customerAddress.setText(payload.getString("destination_address"));

                    destinationAddress = payload.getString("destination_coordinates");

                } catch (JSONException e) {
                    // A malformed payload leaves the placeholder texts and a null
                    // destinationAddress.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An ETA failure only shows the network message; the countdown and the swipe stay
                // active.
                CommonUtil.showNetworkErrorMessages("AcceptWashActivity", error);
            }
        }, headers, params);

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(req);
    }

    /**
     * Reverse-geocodes the location on a background thread and writes the result into
     * customerAddress.
     */
    void loadAddres(JSONArray loc){
        AsyncTask<JSONArray, Void, String> addressTask = new AsyncTask<JSONArray, Void, String>() {

            @Override
            protected String doInBackground(JSONArray... jsonArrays) {
                Geocoder coder = new Geocoder(getApplicationContext());
                List<android.location.Address> address;
                String addres = "";
                try {
                    // Geocoder does network or disk work, which is why this runs in doInBackground
                    // rather than on the UI thread.
                    address = coder.getFromLocation(jsonArrays[0].getDouble(0), jsonArrays[0].getDouble(1), 1);
                    if (address.size() > 0){
                        android.location.Address fetchedAddress = address.get(0);
                        if (fetchedAddress.getMaxAddressLineIndex() > 1) {
                            for (int i =0; i<fetchedAddress.getMaxAddressLineIndex(); i++){
                                addres += fetchedAddress.getAddressLine(i);
                            }
                        }
                        Log.e("GEOCODER", addres);
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

                return addres;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                customerAddress.setText(s);
            }
        };

        addressTask.execute(loc);
    }

}
