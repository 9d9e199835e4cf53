/*
 * Runs the owner sign-up screen, which collects a name, email, phone with country code, password
 * and an optional cropped photo, checks them on the device, then posts them as a multipart request
 * to the company-creation endpoint. The crop activity's result sets the photo URI and the
 * photoChanged flag, and the request reads both later when it builds its byte parts, so they are
 * saved and restored across recreation. A successful reply stores the session token in the default
 * shared preferences and opens the OTP screen. A failure shows the server's first error message.
 */
package com.norrivo.washmappagent.auth;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.a1985.washmappuilibrary.NorrivoButton;
import com.a1985.washmappuilibrary.NorrivoButtonInverse;
import com.a1985.washmappuilibrary.NorrivoCircleImageView;
import com.a1985.washmappuilibrary.NorrivoTextInput;
import com.a1985.washmappuilibrary.helpers.MultiPartRequest;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.Validator;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.norrivo.washmappagent.R;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerSignUpActivity extends AppCompatActivity {

    private static final String TAG = "OwnerSignUpActivity";

    NorrivoCircleImageView ownerPhoto;
    NorrivoTextInput ownerName, ownerEmail, ownerPhone, ownerCountryCode, ownerPassword;
    NorrivoButton ownerSignUp;
    NorrivoButtonInverse ownerCancel;

    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1331;
    /**
     * Set only by a successful crop, and read by getByteData while photoChanged is true.
     */
    Uri outputFileUri;
    /**
     * Decides whether a photo part is attached. A cancelled crop leaves it as it was, and a crop
     * error clears it.
     */
    boolean photoChanged = false;

    /**
     * Handed as-is to each request. Nothing here adds entries, so requests carry an empty header
     * map.
     */
    HashMap<String, String> headers;
    /**
     * Refilled with the same four keys on each attempt, so values from an earlier tap are
     * overwritten rather than piling up.
     */
    HashMap<String, String> params;
    /**
     * File parts for the multipart body, filled lazily inside getByteData when Volley builds the
     * request body.
     */
    HashMap<String, MultiPartRequest.DataPart> data;
    ProgressBar mProgressBarSignUpNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_sign_up);

        // These maps must exist before any click can build a request, because the request's
        // overrides return them directly.
        headers = new HashMap<>();
        params = new HashMap<>();
        data = new HashMap<>();

        ownerPhoto = findViewById(R.id.sign_up_owner_photo);
        ownerName = findViewById(R.id.owner_name);
        ownerEmail = findViewById(R.id.owner_email);
        ownerPhone = findViewById(R.id.owner_phone);
        ownerCountryCode = findViewById(R.id.owner_country_code);
        ownerPassword = findViewById(R.id.owner_password);
        ownerSignUp = findViewById(R.id.sign_up_next);
        ownerCancel = findViewById(R.id.sign_up_cancel);

        mProgressBarSignUpNext = findViewById(R.id.progressBarSignUpNext);

        ownerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ownerSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createOwner();
            }
        });

        ownerPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cropper's result returns through onActivityResult under CropImage's own
                // request code, not the capture code declared above.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(OwnerSignUpActivity.this);
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: empty fields, then email format, then
     * password length, then the combined phone. The country code is not part of the emptiness
     * check, so an empty code just leaves the phone number alone for validation.
     */
    private void createOwner() {
        if (
                        !ownerName.getText().toString().equals("") &&
                        !ownerEmail.getText().toString().equals("") &&
                        !ownerPassword.getText().toString().equals("") &&
                        !ownerPhone.getText().toString().equals("")
        ) {
            if (Validator.validateEmail(ownerEmail.getText().toString())) {
                // A password of "abcd" has length 4, which is below 5, so it is rejected here.
                // "abcde" passes.
                if (ownerPassword.getText().toString().length() < 5) {
                    Toast.makeText(getApplicationContext(), "Password must be at least 5 characters long", Toast.LENGTH_LONG).show();
                } else {
                    // The code and number are joined with no separator, so "+1" and "5550100"
                    // become "+15550100". That joined value is both what gets validated and what
                    // gets sent.
                    String phone = ownerCountryCode.getText().toString() + ownerPhone.getText().toString();
                    if (Validator.validatePhone(phone))
                        callWebServiceForSignUpOwner(phone);
                    else
                        Toast.makeText(getApplicationContext(), "Invalid Phone", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Invalid Email", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "All fields are required", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                outputFileUri = result.getUri();
                Picasso.get().load(outputFileUri).into(ownerPhoto);
                photoChanged = true;
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error clears the flag so an earlier photo is not uploaded. Any other
                // result code, such as a cancel, changes nothing.
                Log.e(TAG, "onActivityResult: == " + result.getError().getLocalizedMessage());
                photoChanged = false;
            }
        }
    }

    private void callWebServiceForSignUpOwner(String phone) {

        // Hiding the sign-up button together with showing the progress bar stops a second tap from
        // queuing a duplicate request.
        setProgressBarVisibility(View.VISIBLE);

        params.put("name", ownerName.getText().toString());
        params.put("email", ownerEmail.getText().toString());
        params.put("phone", phone);
        params.put("password", ownerPassword.getText().toString());

        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/new";
        CommonUtil.logDebug(TAG, url, "POST", params, headers);

        MultiPartRequest multiPartRequest = new MultiPartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The Handler binds to the main looper where Volley delivers responses, and it
                // hides the progress bar after 500 ms whether or not parsing below succeeds.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setProgressBarVisibility(View.GONE);                    }
                }, 500);
                Log.d(TAG, " == response == " + response);

                /* setting session id */
                try {
                    // The multipart request yields raw bytes, so the body is decoded into a String
                    // before JSON parsing.
                    JSONObject resp = new JSONObject(new String(response.data));
                    JSONObject payload = resp.getJSONObject("payload");

                    /* the session token is kept out of the log */
                    JSONObject loggedPayload = new JSONObject(payload.toString());
                    // Removing the token from a copy keeps the real payload intact for the token
                    // read below.
                    loggedPayload.remove("token");
                    Log.e("OWNER", loggedPayload.toString());

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // A missing payload or token throws JSONException before this point, so no
                    // token is stored and the OTP screen is not opened.
                    pref.edit().putString("owner-session", payload.getString("token")).apply();

                    // This activity is not finished, so back navigation from the OTP screen
                    // returns here.
                    startActivity(new Intent(getApplicationContext(), OwnerOTPActivity.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OwnerSignUpActivity.this, "Something went Wrong.Please Try Again!!!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setProgressBarVisibility(View.GONE);
                CommonUtil.showNetworkErrorMessages(TAG, error);
                // The generic text stays the message when there is no network response (its null
                // data throws into the catch) or the body lacks an "errors" array.
                String message = "Something went Wrong.Please Try Again!!!";
                try {
                    JSONObject resp = new JSONObject(new String(error.networkResponse.data));
                    JSONArray jsonArray = resp.getJSONArray("errors");
                    Log.e("OWNER ==>> ", jsonArray.get(0).toString());
                    message = jsonArray.get(0).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The indefinite Snackbar stays until the OK action is tapped, and tapping any
                // Snackbar action dismisses it even with an empty handler.
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                /* Being used to expand the height of Snackbar */
                TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                // Long server messages would otherwise be cut to the Snackbar's default line
                // count.
                textView.setMaxLines(5);
                snackbar.show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                // The URI is read here, at body-building time, so a photo chosen before recreation
                // still uploads if onRestoreInstanceState has put it back.
                if (photoChanged) {
                    try {
                        Log.d(TAG, "getByteData: T== "+ new String( CommonUtil.getBytesFromUri(OwnerSignUpActivity.this, outputFileUri), "UTF-8" ) );
                        // The part is always named "photo" with the file name "image.png". A
                        // failed read leaves the part out and the request is still sent without
                        // it.
                        data.put("photo", new DataPart("image.png", CommonUtil.getBytesFromUri(OwnerSignUpActivity.this, outputFileUri) ));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "getByteData: E== "+e.getLocalizedMessage() );
                    }
                }
                return data;
            }
        };

        // Allows a 100000 ms timeout per attempt, presumably for the photo upload, with Volley's
        // default retry count and backoff.
        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        // Volley runs the request on its own threads and calls the listeners above back on the
        // main thread.
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(multiPartRequest);
    }

    /**
     * Posts the same shared params and headers to the sign-in endpoint through the string-based
     * request type, with no progress bar handling.
     */
    private void failiureSignIn() {
        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/signin";

        CommonUtil.logDebug(TAG, url, "POST", params, headers);

        NorrivoRequest apiCall = new NorrivoRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, " == response == " + response);

                /* setting session id */
                try {
                    JSONObject resp = new JSONObject(response);
                    JSONObject payload = resp.getJSONObject("payload");

                    /* the session token is kept out of the log */
                    JSONObject loggedPayload = new JSONObject(payload.toString());
                    loggedPayload.remove("token");
                    Log.e("OWNER", loggedPayload.toString());

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    pref.edit().putString("owner-session", payload.getString("token")).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike sign-up, navigation sits outside the try, so the OTP screen opens even
                // when the token could not be parsed or stored.
                startActivity(new Intent(getApplicationContext(), OwnerOTPActivity.class));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                String message = "Something went Wrong.Please Try Again!!!";

                try {
                    JSONObject resp = new JSONObject(new String(error.networkResponse.data));
                    JSONArray jsonArray = resp.getJSONArray("errors");
                    Log.e("OWNER ==>> ", jsonArray.get(0).toString());
                    message = jsonArray.get(0).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same error extraction as sign-up, shown as a long Toast instead of a
                // Snackbar.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }, headers, params);

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(apiCall);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so a photo chosen before a rotation or process recreation is still attached on
        // submit.
        outState.putParcelable("outputFileUri", outputFileUri);
        outState.putBoolean("photoChanged", photoChanged);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Both values come back before any new submit, keeping getByteData's check consistent with
        // the photo the user picked.
        outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        photoChanged = savedInstanceState.getBoolean("photoChanged");
    }


    /**
     * The button's state follows the bar's actual visibility. VISIBLE hides the button, and GONE
     * or INVISIBLE shows it again.
     */
    public void setProgressBarVisibility(int visibility){
        mProgressBarSignUpNext.setVisibility(visibility);

        if(mProgressBarSignUpNext.getVisibility() == View.VISIBLE)
            ownerSignUp.setVisibility(View.GONE);
        else
            ownerSignUp.setVisibility(View.VISIBLE);
    }
}
