/*
 * Signs an owner in by email and password, and resets a forgotten password with an emailed
 * one-time code. A successful sign-in saves the returned token under "owner-session" and the email
 * under "owner-name", then opens the main screen and finishes every activity below it. The forgot
 * and resend buttons share one listener, which sends a GET with the email in the query string and,
 * on success, reveals the reset area. The reset button posts email, new password and code. All
 * three flows write into one shared params map, and only the reset flow clears it first. An SMS
 * catcher, started in onStart and stopped in onStop, fills the code field.
 */
package com.norrivo.washmappagent.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.a1985.washmappuilibrary.NorrivoButton;
import com.a1985.washmappuilibrary.NorrivoProgressDialog;
import com.a1985.washmappuilibrary.NorrivoTextInput;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.Validator;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.stfalcon.smsverifycatcher.OnSmsCatchListener;
import com.stfalcon.smsverifycatcher.SmsVerifyCatcher;
import com.norrivo.washmappagent.OwnerMainActivity;
import com.norrivo.washmappagent.R;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class OwnerSignInActivity extends AppCompatActivity {
    private static final String TAG = "OwnerSignInActivity";
    /**
     * Never filled here; it is passed only to the debug log, and the requests send null headers
     * instead.
     */
    HashMap<String, String> headers = new HashMap<>();
    /**
     * Shared by sign-in and reset, and filled by the forgot flow; after a sign-in attempt it still
     * holds the password until a reset clears it.
     */
    HashMap<String, String> params = new HashMap<>();
    SmsVerifyCatcher smsReader;
    /**
     * Hidden in onCreate and shown only after a request-reset call succeeds; a confirmed reset
     * hides it again.
     */
    LinearLayout forgotPasswordContainer;
    NorrivoTextInput ownerEmail;
    NorrivoTextInput ownerPassword;
    NorrivoTextInput ownerOTP;
    NorrivoButton ownerSignIn;
    NorrivoButton ownerForgotPassword;
    NorrivoButton ownerResetPassword;
    NorrivoButton ownerResendOTP;
    NorrivoProgressDialog progressDialog;
    //forgot button listener
    View.OnClickListener sendOTPListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shown before validation, so the early return must dismiss it as well.
            progressDialog.show();
            if(!Validator.validateEmail(ownerEmail.getText().toString())){
                Toast.makeText(getApplicationContext(),"Email required",Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                return;
            }
            // Stored first because the URL below reads the email back from params before encoding
            // it.
            params.put("email",ownerEmail.getText().toString());

            // The email goes into the query string, encoded, and null headers and params mean no
            // session token or body is sent.
            String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/password/request-reset?email=" + Uri.encode(params.get("email"));
            CommonUtil.logDebug(TAG,url,"GET",null,null);
            NorrivoRequest request = new NorrivoRequest(Request.Method.GET,
                url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG," == response == "+response);
                        progressDialog.dismiss();
                        // Reveals the code field and the reset button only after the server
                        // accepts the request.
                        forgotPasswordContainer.setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtil.showNetworkErrorMessages(TAG,error);
                        progressDialog.dismiss();
                        String message = "";
                        try {
                            // Reads the first entry of an "errors" array, so a body of
                            // {"errors":["Unknown email"]} shows "Unknown email".
                            JSONArray errors = new JSONObject(new String(error.networkResponse.data)).getJSONArray("errors");
                            Log.e("OWNER ==>> ",errors.get(0).toString());
                            message = errors.get(0).toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                            message = "Something went Wrong.Please Try Again!!!";
                        }
                        // Guards the toast against a NullPointerException, which is printed and
                        // otherwise ignored.
                        try {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, null, null);
            RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_sign_in);
        ownerEmail = findViewById(R.id.sign_in_owner_email);
        ownerOTP = findViewById(R.id.owner_forgot_password_otp);
        ownerPassword = findViewById(R.id.sign_in_owner_password);
        ownerForgotPassword = findViewById(R.id.owner_forgot_password_button);
        ownerResetPassword= findViewById(R.id.owner_reset_password);
        ownerResendOTP= findViewById(R.id.owner_resend_otp);
        forgotPasswordContainer= findViewById(R.id.owner_reset_password_container);
        // Stays hidden until the forgot flow succeeds.
        forgotPasswordContainer.setVisibility(View.GONE);

        ownerSignIn = findViewById(R.id.owner_sign_in_button);
        progressDialog = new NorrivoProgressDialog(this);
        progressDialog.setMessage("Loading...");
        smsReader = new SmsVerifyCatcher(this, new OnSmsCatchListener<String>() {
            @Override
            public void onSmsCatch(String message) {
                // Logs the full SMS text before the code is extracted.
                Log.e("WM_SMS===", message);
                // Replaces the typed code with the value CommonUtil.codeFromSms returns, just as
                // on the OTP screen.
                ownerOTP.setText(CommonUtil.codeFromSms(message));//set code in edit text
            }
        });
        // Sender filters are set in onCreate, before onStart starts the catcher.
        smsReader.setPhoneNumberFilter("+15555550100");
        smsReader.setPhoneNumberFilter("55500000");
        //sign in button listener
        ownerSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                // Both fields must be non-empty before the email format is checked; either one
                // empty shows "Email and Password required" and sends nothing.
                if(!ownerEmail.getText().toString().isEmpty() && !ownerPassword.getText().toString().isEmpty() ){
                    if(Validator.validateEmail(ownerEmail.getText().toString())){
                        params.put("email",ownerEmail.getText().toString());
                        params.put("password",ownerPassword.getText().toString());

                        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/signin";
                        // Passes null instead of params, so the password never reaches the debug
                        // log.
                        CommonUtil.logDebug(TAG,url,"POST",null,headers);
                        // Sends no headers, since no session token exists before sign-in, and
                        // sends email and password as the body.
                        NorrivoRequest request = new NorrivoRequest(Request.Method.POST,
                            url,
                            new com.android.volley.Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // the response carries the session token, so its body is not logged
                                    Log.d(TAG," == response received == ");
                                    try {
                                        // Dismissed before parsing, so a JSONException leaves the
                                        // screen open with no message and no navigation.
                                        progressDialog.dismiss();
                                    // Expects a body shaped like {"payload":{"token":"..."}}; a
                                    // missing "payload" or "token" key throws JSONException.
                                    JSONObject data = new JSONObject(response).getJSONObject("payload");
                                        // OwnerOTPActivity reads this value back as its
                                        // Session-Token header.
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("owner-session",data.getString("token")).apply();
                                        // The name is the email from params, the same value that
                                        // was just sent.
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("owner-name",params.get("email")).apply();
                                        startActivity(new Intent(getApplicationContext(),OwnerMainActivity.class));
                                        // Clears this activity and everything below it, so back
                                        // from the main screen does not return here.
                                        finishAffinity();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    CommonUtil.showNetworkErrorMessages(TAG,error);
                                    progressDialog.dismiss();
                                    String message = "";
                                    try {
                                        // Takes the first entry of an "errors" array; for example,
                                        // {"errors":["Wrong password"]} shows "Wrong password".
                                        JSONArray errors = new JSONObject(new String(error.networkResponse.data)).getJSONArray("errors");
                                        Log.e("OWNER ==>> ",errors.get(0).toString());
                                        message = errors.get(0).toString();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        message = "Something went Wrong.Please Try Again!!!";
                                    }
                                    try {
                                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, null, params);
                        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
                    }else{
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"Invalid Email",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"Email and Password required",Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        });
        ownerForgotPassword.setOnClickListener(sendOTPListener);
        ownerResendOTP.setOnClickListener(sendOTPListener);
        //reset password
        ownerResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any keys left by earlier sign-in or forgot-password taps before this body
                // is built.
                params.clear();
                params.put("email",ownerEmail.getText().toString());
                // The password field holds the new password during a reset.
                params.put("password",ownerPassword.getText().toString());
                if(!ownerOTP.getText().toString().isEmpty()){
                    // Sent as typed, so "0042" keeps its leading zeros.
                    params.put("otp",ownerOTP.getText().toString());
                }else{
                    // An empty code is still sent, so the body always has an "otp" key.
                    params.put("otp","");
                }
                // When the password is empty nothing is sent and no message is shown; this flow
                // also never opens the progress dialog.
                if(!ownerPassword.getText().toString().isEmpty()){
                    String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/password/confirm-reset";
                    CommonUtil.logDebug(TAG,url,"POST",params,null);
                    NorrivoRequest request = new NorrivoRequest(Request.Method.POST,
                        url,
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG," == response == "+response);
                                // Hides the reset area; the new password stays in its field for
                                // the next sign-in.
                                forgotPasswordContainer.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(),"Password reset, use your new password to sign in", Toast.LENGTH_LONG).show();
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                CommonUtil.showNetworkErrorMessages(TAG,error);
                                String message = "";
                                try {
                                    JSONArray errors = new JSONObject(new String(error.networkResponse.data)).getJSONArray("errors");
                                    Log.e("OWNER ==>> ",errors.get(0).toString());
                                    message = errors.get(0).toString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    message = "Something went Wrong.Please Try Again!!!";
                                }
                                try {
                                    // The suffix is added to both the server message and the
                                    // generic fallback text.
                                    Toast.makeText(getApplicationContext(), message+" please try again", Toast.LENGTH_LONG).show();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, null, params);
                    RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The catcher runs only while the activity is visible; onStop stops it again.
        smsReader.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        smsReader.onStop();
    }
}
