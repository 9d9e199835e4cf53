/*
 * Confirms the signed-in owner's one-time code, or sends a new code to a changed phone number,
 * using the session token saved at sign-in. Tapping confirm posts the typed code, and success
 * opens the subscription screen. Tapping resend only reveals the phone field and its button, which
 * post the number to request a fresh code. Both requests share one params map and one headers map,
 * so after a phone update the confirm request also carries the "phone" entry. An SMS catcher,
 * started in onStart and stopped in onStop, fills the code field from incoming messages.
 */
package com.norrivo.washmappagent.auth;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.a1985.washmappuilibrary.NorrivoButton;
import com.a1985.washmappuilibrary.NorrivoProgressDialog;
import com.a1985.washmappuilibrary.NorrivoTextInput;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.stfalcon.smsverifycatcher.OnSmsCatchListener;
import com.stfalcon.smsverifycatcher.SmsVerifyCatcher;
import com.norrivo.washmappagent.R;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.util.HashMap;

public class OwnerOTPActivity extends AppCompatActivity {
    private static final String TAG = "OwnerOTPActivity";
    /**
     * Holds only the Session-Token entry, set once in onCreate and sent with both requests.
     */
    HashMap<String, String> headers;
    /**
     * Shared by both requests and never cleared, so each tap overwrites its own key and keeps the
     * other's.
     */
    HashMap<String, String> params;
    SmsVerifyCatcher smsReader;
    NorrivoProgressDialog progressDialog;

    NorrivoTextInput otpInput;
    NorrivoTextInput phoneInput;
    ImageView otpConfirm;
    NorrivoButton otpResend;
    NorrivoButton otpVerifyPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_otp);
        headers = new HashMap<>();
        params = new HashMap<>();
        progressDialog = new NorrivoProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // The token is the one OwnerSignInActivity saves under "owner-session" on a successful
        // sign-in; if none was saved, getString returns the null default and the header value is
        // null.
        headers.put("Session-Token", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("owner-session", null));

        otpInput = findViewById(R.id.otp_password);
        phoneInput = findViewById(R.id.otp_phone) ;
        otpVerifyPhone = findViewById(R.id.otp_phone_update);
        otpConfirm = findViewById(R.id.otp_confirm_button) ;
        otpConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before the request is queued; both the success and the error listener
                // dismiss it.
                progressDialog.show();
                // Sent exactly as typed, so "0042" keeps its leading zeros.
                params.put("otp", otpInput.getText().toString());
                String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/otp/confirm";
                CommonUtil.logDebug(TAG,url,"POST",params,headers);
                NorrivoRequest request = new NorrivoRequest(Request.Method.POST,
                    url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG," == response == "+response);
                            progressDialog.dismiss();
                            // This activity is not finished here, so it stays beneath the
                            // subscription screen.
                            startActivity(new Intent(getApplicationContext(),OwnerSubscribeActivity.class));
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CommonUtil.showNetworkErrorMessages(TAG,error);
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Error verifying OTP try again", Toast.LENGTH_LONG).show();
                        }
                    }, headers, params);
                RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
            }
        });
        otpResend = findViewById(R.id.otp_resend_button);
        otpResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent here; the phone request goes out only when the revealed button
                // is tapped.
                otpVerifyPhone.setVisibility(View.VISIBLE);
                phoneInput.setVisibility(View.VISIBLE);

            }
        });

        otpVerifyPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                // Overwrites any earlier "phone" entry, and the later confirm request will carry
                // it too.
                params.put("phone", phoneInput.getText().toString());
                String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/otp/update-phone-send-otp";
                CommonUtil.logDebug(TAG,url,"POST",params,headers);
                NorrivoRequest request = new NorrivoRequest(Request.Method.POST,
                        url,
                        new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG," == response == "+response);
                                progressDialog.dismiss();
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                CommonUtil.showNetworkErrorMessages(TAG,error);
                                progressDialog.dismiss();
                                // networkResponse is null when no HTTP response arrived, as on a
                                // timeout, so the toast then has no server text appended;
                                // otherwise the raw body bytes are decoded with the platform
                                // default charset.
                                String detail = (error.networkResponse != null && error.networkResponse.data != null)
                                        ? new String(error.networkResponse.data) : "";
                                Toast.makeText(getApplicationContext(), "Error verifying OTP try again " + detail, Toast.LENGTH_LONG).show();
                            }
                        }, headers, params);
                RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
            }
        });

        //SMS CATCHER
        smsReader = new SmsVerifyCatcher(this, new OnSmsCatchListener<String>() {
            @Override
            public void onSmsCatch(String message) {
                // Replaces whatever was typed with the value CommonUtil.codeFromSms returns for
                // the caught message.
                otpInput.setText(CommonUtil.codeFromSms(message));//set code in edit text
            }
        });
        // Sender filters are set in onCreate, before onStart starts the catcher.
        smsReader.setPhoneNumberFilter("+15555550100");
        smsReader.setPhoneNumberFilter("55500000");
    }

    /**
     * Leaving out the super call makes the back button do nothing, so this screen is left only by
     * starting another activity.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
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
