/*
 * Screen for a wash in progress: a right swipe on one button toggles a chronometer, and either
 * posts a job-start request or ends the wash and opens AfterPicActivity. The running state is kept
 * in default shared preferences as "wash-started" and "wash-timebase". checkStartedWash reads
 * these on create and on resume to restore the timer. On create the screen also fetches the
 * accepted job, which gives the customer phone and job ID. It fetches the agent profile too, whose
 * channel name is used to listen for a customer cancel that returns to MainActivity. Every request
 * carries the "agent-session" token stored at sign-in as its Session-Token header.
 */
package com.norrivo.washmappagent;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;

import androidx.core.content.ContextCompat;

import com.a1985.washmappuilibrary.NorrivoAlertDialog;
import com.a1985.washmappuilibrary.NorrivoButton;
import com.a1985.washmappuilibrary.helpers.OnSwipeListener;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.NorrivoAgentPusherHelper;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pusher.client.channel.Channel;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WashProgressActivity extends Activity {
    private static final String TAG = "WashProgressActivity";
    NorrivoButton startStopButton;
    NorrivoAlertDialog userCancelDialog;
    /**
     * Mirrors the "wash-started" preference once checkStartedWash has run, and is flipped by each
     * right swipe.
     */
    boolean washStarted = false;
    Chronometer washTimer;
    String userPhone;

    Channel channel;
    /**
     * Filled once in onCreate and shared by every request from this screen; the value is null if
     * no session was ever stored.
     */
    HashMap<String, String> headers = new HashMap<>();
    /**
     * Set by the accepted-job response, but stopWash replaces it before handing it on.
     */
    String jobID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_progress);

        startStopButton = findViewById(R.id.wash_start_stop_button);
        washTimer = findViewById(R.id.wash_timer);

        // add headers to the hashmap
        headers.put("Session-Token", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("agent-session", null));

        // Must come after the views are found, because it sets the button text and may start the
        // timer.
        checkStartedWash();
        getProfile();

        userCancelDialog = new NorrivoAlertDialog(this);
        userCancelDialog.setCancelable(false);
        userCancelDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The cancelled wash is over: clear its running state as stopWash does.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("wash-started",false).remove("wash-timebase").apply();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                // finishAffinity removes this task's activities, so back cannot return to the
                // cancelled wash.
                finishAffinity();
            }
        });
        userCancelDialog.setMessage("Wash Cancelled by Customer");

        startStopButton.setOnTouchListener(new OnSwipeListener(WashProgressActivity.this) {
            @Override
            public void onSwipeRight() {
                // The base is reset to now in both branches: a new wash counts from zero, and this
                // is the base that startWash's response later stores.
                washTimer.setBase(SystemClock.elapsedRealtime());
                if(washStarted){
                    washStarted = false;
                    startStopButton.setText("Swipe to Start wash");
                    startStopButton.setBackgroundResource(R.drawable.norrivo_button);
                    washTimer.stop();
                    // Ending a wash sends no request from here; stopWash only clears the stored
                    // state and opens AfterPicActivity.
                    stopWash();

                }else{
                    // The timer and button change at once, while the stored state changes only
                    // after the start request succeeds.
                    washTimer.start();
                    washStarted = true;
                    startStopButton.setText("Swipe to stop wash");
                    startStopButton.setBackgroundResource(R.drawable.norrivo_text_error);
                    startWash();
                }
            }
        });

        // Fetches the job the agent accepted; userPhone and jobID stay null until this answers.
        String requestPath = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/job/accepted";
        CommonUtil.logDebug(TAG, requestPath, "GET", null, headers);

        NorrivoRequest stringRequest = new NorrivoRequest(Request.Method.GET, requestPath,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == " + response);
                        Log.e("ACCEPTED_JOB", response);
                        try {
                            // Expects payload.customer_details.phone and payload.id; a missing key
                            // stops parsing there, and fields already set keep their values.
                            JSONObject payload = new JSONObject(response).getJSONObject("payload");
                            userPhone = payload.getJSONObject("customer_details").getString("phone");
                            jobID = payload.getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
            }
        }, headers, null);
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the agent profile to get its "my_channel" value, the channel on which cancel events
     * arrive. An auth failure signs the agent out.
     */
    private void getProfile() {
        String requestPath = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/profile";
        CommonUtil.logDebug(TAG, requestPath, "GET", null, headers);

        NorrivoRequest stringRequest = new NorrivoRequest(Request.Method.GET, requestPath,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == " + response);
                        try {
                            JSONObject payload = new JSONObject(response).getJSONObject("payload");
                            Log.e("AGENT_PAYLOAD", payload.toString());
                            String myChannel = payload.getString("my_channel");
                            webSocketSubscribe(myChannel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                // A failed connection or timeout keeps the session and the running wash.
                if (!(error instanceof AuthFailureError)) return;
                // clear() removes every key, including the session token and the wash state, so
                // the next screen starts signed out.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().apply();
                Intent intent = new Intent(getApplicationContext(), MainLandingActivity.class);
                startActivity(intent);
                finish();
            }
        }, headers, null);
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Listens for "job_cancelled_by_customer" on the agent's channel. The handler posts to the UI
     * thread because the dialog must be shown there, and skips it when the activity is finishing.
     */
    private void webSocketSubscribe(String channelName) {
        NorrivoAgentPusherHelper.pusherChannel("job_cancelled_by_customer", channelName, event -> {
            Log.d(TAG, "webSocketSubscribe: new_wash_request -- PUSHER-DATA === "+event);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!isFinishing()){
                        userCancelDialog.show();
                    }
                }
            });
        });
    }

    /**
     * Restores a running wash from preferences. Example: a wash whose stored base is 100000 ms,
     * resumed when elapsedRealtime is 160000, makes the chronometer show 01:00. If the flag is
     * true but no base was stored, the default of now counts from zero.
     */
    private void checkStartedWash() {
        if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("wash-started",false)){
            // update the timebase
            washTimer.setBase(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("wash-timebase", SystemClock.elapsedRealtime()));
            // start the chronometer
            washTimer.start();
            washStarted = true;
        }
        // The field is never reset to false here, so a wash started in this instance but not yet
        // confirmed still shows the stop label.
        if(washStarted){
            startStopButton.setText("Swipe to Stop wash");
        }else{
            startStopButton.setText("Swipe to Start wash");
        }
    }

    /**
     * Posts the start request with only the session header. On success it stores the flag and the
     * chronometer base so checkStartedWash can restore the elapsed time. On failure it only
     * reports the error, and the timer keeps running.
     */
    private void startWash() {
        String requestPath = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/job/start";
        CommonUtil.logDebug(TAG, requestPath, "POST", null, headers);

        NorrivoRequest stringRequest = new NorrivoRequest(Request.Method.POST, requestPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == " + response);
                        Log.e("WASH-PROGRESS", response);
                        // update shared prefs
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("wash-started",true).apply();
                        // The base is read when the response arrives, which equals the value set
                        // at the swipe unless another swipe came first.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("wash-timebase",washTimer.getBase()).apply();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtil.showNetworkErrorMessages(TAG, error);
                    }
                }, headers, null);
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    private void stopWash() {
        // Prefers the "active-job-id" preference and falls back to the "job-id" intent extra when
        // that key is absent; the result is null if neither exists.
        jobID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("active-job-id", getIntent().getStringExtra("job-id"));
        // update the shared prefs
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("wash-started",false).apply();
        // clear the timebase
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("wash-timebase").apply();
        Intent intent = new Intent(getApplicationContext(), AfterPicActivity.class);
        intent.putExtra("job-id", jobID);
        startActivity(intent);
        // Clears the task so back cannot re-enter the finished wash.
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled during a wash
    }

    /**
     * Runs after onCreate as well, so the state restore repeats on first launch and reflects any
     * wash stored before the activity was recreated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkStartedWash();
    }

    /**
     * ACTION_CALL dials straight away and needs the CALL_PHONE permission. Without it, the dialer
     * opens with the number instead, as ACTION_CALL would throw a SecurityException.
     */
    public void progressCall(View view) {
        Intent intent = new Intent(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
        // Uses userPhone as set by the accepted-job response.
        intent.setData(Uri.parse("tel:"+userPhone));
        startActivity(intent);
    }
}
