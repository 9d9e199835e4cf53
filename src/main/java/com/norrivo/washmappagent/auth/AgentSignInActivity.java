/*
 * Agent sign-in screen that offers password login and OTP requests, both keyed by phone number.
 * Each action checks the phone with Validator, posts form params through the shared request queue,
 * and swaps its button for a progress bar until the reply arrives. A successful login stores the
 * returned token as "agent-session", which later screens send as Session-Token, and the details
 * email as "agent-name", then replaces the task with MainActivity. Errors show the first entry of
 * the server's "errors" array, or a generic message.
 */
package com.norrivo.washmappagent.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.a1985.washmappuilibrary.NorrivoAlertDialog;
import com.a1985.washmappuilibrary.NorrivoButton;
import com.a1985.washmappuilibrary.NorrivoTextInput;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.Validator;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrivo.washmappagent.MainActivity;
import com.norrivo.washmappagent.R;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentSignInActivity extends Activity {

    private static final String TAG = "AgentSignInActivity";
    /**
     * Shared by both actions and never cleared. After a login attempt, the OTP request still
     * carries the "password" key, because sendOTP only overwrites "phone_number".
     */
    HashMap<String, String> params = new HashMap<String, String>();
    NorrivoTextInput agentPhone;
    NorrivoTextInput agentPassword;
    NorrivoButton agentSignIn;
    NorrivoButton agentOTPSignIn;
    NorrivoAlertDialog otpAlert;
    /**
     * Each bar is paired with one button; the two setters below keep only one of each pair
     * visible.
     */
    ProgressBar mProgressBarRVC, mProgressBarSignIN;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_sign_in);

        agentPhone = findViewById(R.id.sign_in_agent_phone);
        agentPassword = findViewById(R.id.sign_in_agent_password);
        agentSignIn = findViewById(R.id.sign_in_agent_login_button);
        agentOTPSignIn = findViewById(R.id.sign_in_agent_otp_button);
        mProgressBarRVC = findViewById(R.id.progressBarRVC);
        mProgressBarSignIN = findViewById(R.id.progressBarSignIN);
        // A single dialog, reused for every successful OTP request.
        otpAlert = new NorrivoAlertDialog(this);

    }

    /**
     * Sign in Method
     * @param v
     */
    public void signIn(View v) {
        //Validate entered phone number
        if (!Validator.validatePhone(agentPhone.getText().toString())) {
            Toast.makeText(getApplicationContext(), "Invalid Phone Number", Toast.LENGTH_LONG).show();
        } else {
            // Both values are sent exactly as typed, without trimming.
            params.put("phone_number", agentPhone.getText().toString());
            params.put("password", agentPassword.getText().toString());

            // Display the progressbar.
            setProgressbarVisiabilitySignIn(View.VISIBLE);

            String path = NorrivoUrlBuilder.baseUrl + "api/v1/agent/signin";

            // Log the parameter names and other data for every request.
            CommonUtil.logDebug(TAG, path, "POST", params, null);

            NorrivoRequest loginRequest = new NorrivoRequest(Request.Method.POST, path,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject payload = new JSONObject(response).getJSONObject("payload");
                                // The token is saved before "details" and "email" are read, so if
                                // either is missing the session is stored but navigation never
                                // happens.
                                JSONObject details = new JSONObject(response).getJSONObject("payload").getJSONObject("details");
                                // save auth details in shared prefs
                                // 1. session
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("agent-session", payload.getString("token")).apply();
                                // 2. name
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("agent-name", details.getString("email")).apply();
                                //  Navigate to the MainActivity after signin
                                Intent agentMain = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(agentMain);
                                // Removes the sign-in screens from the task, so back does not lead
                                // to login again.
                                finishAffinity();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {}
                                }, 1000);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after both success and a parse failure, so the button always
                            // comes back.
                            setProgressbarVisiabilitySignIn(View.GONE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonUtil.showNetworkErrorMessages(TAG, error);
                    setProgressbarVisiabilitySignIn(View.GONE);
                    String errorMesage = "";
                    try {
                        // A body such as {"errors":["Wrong password"]} shows "Wrong password".
                        // With no response, as on a timeout, networkResponse is null, and the
                        // exception falls through to the generic message.
                        JSONArray jErrors = new JSONObject(new String(error.networkResponse.data)).getJSONArray("errors");
                        Log.e("OWNER ==>> ", jErrors.get(0).toString());
                        errorMesage = jErrors.get(0).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMesage = "Something went Wrong.Please Try Again!!!";
                    }
                    try {
                        Toast.makeText(getApplicationContext(), errorMesage, Toast.LENGTH_LONG).show();
                    }catch (NullPointerException e1){
                        e1.printStackTrace();
                    }
                }
            }, null, params);
            // Headers are null because no session exists yet; params are sent as the request body.
            RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(loginRequest);
        }
    }
    /**
     * send OTP for Ageent Sign In
     */
    public void sendOTP(View view) {
        // The keyboard is hidden and progress shown before validation, so an invalid number hides
        // the progress again straight away.
        CommonUtil.hideSoftKeyboard(this);
        setProgressbarVisiabilityRVC(View.VISIBLE);
        if (!Validator.validatePhone(agentPhone.getText().toString())) {
            setProgressbarVisiabilityRVC(View.GONE);
            Toast.makeText(getApplicationContext(), "Invalid Phone Number or format", Toast.LENGTH_LONG).show();
        } else {
            params.put("phone_number", agentPhone.getText().toString());
            String path = NorrivoUrlBuilder.baseUrl + "api/v1/agent/signin/request-otp";
            // Log the parameter names and other data for every request.
            CommonUtil.logDebug(TAG, path, "POST", params, null);

            NorrivoRequest otpRequest = new NorrivoRequest(Request.Method.POST, path,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, " == response == "+response);
                            // verification alert
                            otpAlert.setTitle("Verification SMS sent")
                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // dismiss alert
                                            dialog.dismiss();
                                        }
                                    }).show();
                            setProgressbarVisiabilityRVC(View.GONE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonUtil.showNetworkErrorMessages(TAG, error);
                    setProgressbarVisiabilityRVC(View.GONE);
                    String errorMesage = "";
                    try {
                        JSONArray jErrors = new JSONObject(new String(error.networkResponse.data)).getJSONArray("errors");
                        Log.e("OWNER ==>> ", jErrors.get(0).toString());
                        errorMesage = jErrors.get(0).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMesage = "Something went Wrong.Please Try Again!!!";
                    }
                    try {
                        // The suffix is joined with no space, so "Wrong number" is shown as "Wrong
                        // numberOr format".
                        Toast.makeText(getApplicationContext(), errorMesage+"Or format", Toast.LENGTH_LONG).show();
                    }catch (NullPointerException e1){
                        e1.printStackTrace();
                    }
                }
            }, null, params);
            RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(otpRequest);
        }
    }


    /**
     * Visiable/Invisiable Progress bar for sendOTP
     */

    public void setProgressbarVisiabilityRVC(int progressbarVisibility) {
        // VISIBLE hides the OTP button; any other value, GONE or INVISIBLE, shows it again.
        mProgressBarRVC.setVisibility(progressbarVisibility);
        if (mProgressBarRVC.getVisibility()==View.VISIBLE) {
            agentOTPSignIn.setVisibility(View.GONE);
        } else{
            agentOTPSignIn.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Visiable/Invisiable Progress bar for the Sign In button
     */

    public void setProgressbarVisiabilitySignIn(int progressbarVisibility) {
        // Same pairing as the OTP setter, applied to the sign-in button.
        mProgressBarSignIN.setVisibility(progressbarVisibility);
        if (mProgressBarSignIN.getVisibility()==View.VISIBLE) {
            agentSignIn.setVisibility(View.GONE);
        } else{
            agentSignIn.setVisibility(View.VISIBLE);
        }
    }
}
