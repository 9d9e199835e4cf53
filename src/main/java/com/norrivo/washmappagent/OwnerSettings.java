/*
 * Shows the signed-in company owner's profile and lets them edit it, change the photo and sign
 * out, all through server calls that carry the session token held in headers. onCreate fills
 * headers and then starts getProfile, which fills the name and phone fields and loads the photo. A
 * crop result stores the image Uri and sets photoChanged, which the multipart request in
 * saveProfile reads to decide whether to attach the file. Sign-out clears the stored session and
 * restarts at the splash screen.
 */
package com.norrivo.washmappagent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.a1985.washmappuilibrary.NorrivoButton;
import com.a1985.washmappuilibrary.NorrivoCircleImageView;
import com.a1985.washmappuilibrary.NorrivoTextInput;
import com.a1985.washmappuilibrary.helpers.MultiPartRequest;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.norrivo.washmappagent.auth.OwnerLandingActivity;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerSettings extends Activity {

    private static final String TAG = "OwnerSettings";
    NorrivoTextInput name;
    NorrivoTextInput phone;
    NorrivoTextInput countrycode;
    NorrivoButton changeEmail;
    NorrivoButton changePassword;
    NorrivoButton changePhone;
    NorrivoButton ownerSignOut;
    NorrivoButton updateProfile;
    NorrivoTextInput password;
    NorrivoCircleImageView profilePic;
    /**
     * mProgressBar covers the photo download, mProgressBarOS the whole-screen profile load, and
     * mProgressBarUpdate is toggled by both the update and the sign-out helpers.
     */
    ProgressBar mProgressBar,mProgressBarOS,mProgressBarUpdate;
    /**
     * Set only by a successful crop result; getByteData reads the file bytes from it when
     * photoChanged is true.
     */
    Uri outputFileUri;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 5888;

    /**
     * Hidden while mProgressBarOS is visible, so the form can't be edited before the profile has
     * loaded.
     */
    LinearLayout mViewContainerOS;

    /**
     * Holds the "Session-token" entry set in onCreate and is given to all three requests built
     * here, so it must be filled before any of them is queued.
     */
    HashMap<String, String> headers = new HashMap<>();
    /**
     * Entries stay between saves; saveProfile takes the password out again when its field is blank.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Image URL from the last profile load, or null when the payload had no "photo" object; the
     * delayed download runnable reads it.
     */
    String photo;
    /**
     * Flag to Tell if photo was changed so add to as Multipart data
     */
    boolean photoChanged = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_settings);

        profilePic = findViewById(R.id.owner_settings_photo);
        name = findViewById(R.id.owner_settings_name);
        phone = findViewById(R.id.owner_settings_phone);
        countrycode=findViewById(R.id.owner_settings_country_code);
        password = findViewById(R.id.owner_settings_password);
        ownerSignOut = findViewById(R.id.owner_sign_out_button);
        updateProfile = findViewById(R.id.owner_settings_update);
        mProgressBar=findViewById(R.id.progress_bar);
        mProgressBarOS=findViewById(R.id.progressBarOS);
        mProgressBarUpdate=findViewById(R.id.progressbarUpdate);

        mViewContainerOS=findViewById(R.id.viewContainerOS);

        // If no "owner-session" preference exists, the header value is null.
        headers.put("Session-token", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("owner-session", null));

        // Runs after headers is filled, so the profile request carries the session token.
        getProfile();

        ownerSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callWebServiceSignOut();
            }
        });

        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The crop library opens its own screen and returns the cropped image to
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(OwnerSettings.this);
            }
        });

        updateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            saveProfile();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    outputFileUri = resultUri;
                    // Previews the cropped image from the local Uri before it is uploaded.
                    Picasso.get().load(resultUri).into(profilePic);
                    photoChanged = true;
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    Log.e(TAG, "onActivityResult: == " + error.getLocalizedMessage());
                    photoChanged =false;
                }
            }
        }




    /**
     * Shows both progress bars, then fetches the profile. On success it fills the name, photo and
     * phone fields. On any network error it opens OwnerLandingActivity and finishAffinity closes
     * this activity together with those below it in the task.
     */
    private void getProfile() {

        setProgressBarVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/profile";

        CommonUtil.logDebug(TAG, url, "GET", null, headers);
        NorrivoRequest norrivoRequest = new NorrivoRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, " == response == " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject payload = obj.getJSONObject("payload");

                    name.setText(payload.getString("name"));
                    // An owner without a picture may have no "photo" object; the phone is still read.
                    photo = payload.optJSONObject("photo") == null ? null : payload.getJSONObject("photo").getString("image_url");
                    Log.d(TAG, "onResponse: photo == " + photo);

                    // The photo download is posted to run 1000 ms after the response on the
                    // Handler's looper; the delayed runnable reads the photo field when it runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        if (photo != null && !photo.isEmpty()){
                            Callback callback = new Callback() {
                                @Override
                                public void onSuccess() {
                                    mProgressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    mProgressBar.setVisibility(View.GONE);
                                    // If the photo URL fails to load, the bundled placeholder
                                    // drawable is shown instead.
                                    Picasso.get().load(R.drawable.vehicle_photo_bg).networkPolicy(NetworkPolicy.OFFLINE).into(profilePic);
                                }
                            };

                            profilePic.downloadImage(photo, callback);}
                        }
                    }, 1000);

                    // Split a known +1 / +91 prefix off into the country code field
                    String phoneWithCountryCode = payload.getString("phone");
                    // For "+15550100" the country code field gets "+1" and the phone field
                    // "5550100"; for "+91" followed by digits, the first three characters go to
                    // the country code field. saveProfile joins the two fields again.
                    if(phoneWithCountryCode.startsWith("+1")){
                        countrycode.setText(phoneWithCountryCode.substring(0,2));
                        phone.setText(phoneWithCountryCode.substring(2));

                    }
                    else if (phoneWithCountryCode.startsWith("+91")){
                        countrycode.setText(phoneWithCountryCode.substring(0,3));
                        phone.setText(phoneWithCountryCode.substring(3));

                    }

                    else {
                        // Any other prefix leaves the whole string in the phone field and the
                        // country code field unchanged.
                        phone.setText(phoneWithCountryCode);
                    }

                } catch (JSONException e) {
                    // A missing key stops parsing at that point, so fields after it stay as they
                    // were; the full-screen progress is still hidden below.
                    e.printStackTrace();
                }

                setProgressBarVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                setProgressBarVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                startActivity(new Intent(getApplicationContext(), OwnerLandingActivity.class));
                finishAffinity();
            }
        }, headers, null);

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(norrivoRequest);
    }

    /**
     * Posts the form fields as multipart data, with the photo added when one was cropped. The
     * phone sent is the country code field followed by the phone field, e.g. "+1" and "5550100"
     * give "+15550100", which getProfile splits back apart.
     */
    private void saveProfile() {

        setProgressBarUpdateVisibility(View.VISIBLE);

        params.put("name", name.getText().toString());
        params.put("phone", countrycode.getText().toString()+phone.getText().toString());
        if (!password.getText().toString().equals(""))
            params.put("password", password.getText().toString());
        else params.remove("password");

        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/profile/update";

        CommonUtil.logDebug(TAG, url, "POST", params, headers);
        // The anonymous subclass supplies the text fields, the optional file part and the session
        // headers to the multipart request.
        MultiPartRequest multiPartRequest = new MultiPartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                Log.d(TAG, " == response == " + response);

                setProgressBarUpdateVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Profile Updated", Toast.LENGTH_LONG).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                setProgressBarUpdateVisibility(View.GONE);
                // Default text kept when the error body can't be read. For errors with no
                // response, such as timeouts, networkResponse is null, and the catch below keeps
                // this default.
                String msg = "Something went Wrong.Please Try Again!!!";
                try {



                    JSONObject obj = new JSONObject(new String(error.networkResponse.data));
                    JSONArray errorArray = obj.getJSONArray("errors");
                    Log.e("OWNER ==>> ", errorArray.get(0).toString());
                    // Only the first entry of the server's "errors" array is shown.
                    msg = errorArray.get(0).toString();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(OwnerSettings.this, msg, Toast.LENGTH_SHORT).show();


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                // This local map hides the params field and holds only the file part.
                HashMap<String, DataPart> params = new HashMap<>();
                // photoChanged stays true after a successful save, so each later save in this
                // activity sends the same file again.
                if (photoChanged) {
                    try {
                        // The file bytes are read once for this log line and again for the part
                        // itself.
                        Log.d(TAG, "getByteData: T== " + new String(CommonUtil.getBytesFromUri(OwnerSettings.this, outputFileUri), "UTF-8"));
                        params.put("photo", new DataPart("image.png",
                                CommonUtil.getBytesFromUri(OwnerSettings.this, outputFileUri)));
                    } catch (Exception e) {
                        // If the bytes can't be read, the photo part is left out and the text
                        // fields are still posted.
                        e.printStackTrace();
                        Log.d(TAG, "getByteData: E== " + e.getLocalizedMessage());
                    }
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        // Timeout of 100000 ms (100 s) per attempt to allow for image uploads; retry count and
        // backoff keep Volley's defaults.
        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(100000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(multiPartRequest);
    }

    /**
     * Success and failure do the same thing: the "owner-session" preference is removed and
     * SplashActivity starts with the task cleared, so the local session ends even when the server
     * call fails.
     */
    private void callWebServiceSignOut() {
        setProgressBarSignOutVisibility(View.VISIBLE);
        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/signout";

        CommonUtil.logDebug(TAG, url, "POST", null, headers);
        NorrivoRequest norrivoRequest = new NorrivoRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, " == response == " + response);
                setProgressBarSignOutVisibility(View.GONE);

                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("owner-session").apply();

                startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                finishAffinity();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                setProgressBarSignOutVisibility(View.GONE);

                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("owner-session").apply();

                startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                finishAffinity();
            }
        }, headers, null);

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(norrivoRequest);
    }

    /**
     * While the bar is VISIBLE the whole content container is hidden; INVISIBLE or GONE brings the
     * container back.
     */
    public void setProgressBarVisibility(int visibility) {
        mProgressBarOS.setVisibility(visibility);
        if (mProgressBarOS.getVisibility() == View.VISIBLE)
            mViewContainerOS.setVisibility(View.GONE);
        else
            mViewContainerOS.setVisibility(View.VISIBLE);
    }
    /**
     * Swaps the update button for its progress bar, so the profile can't be saved again while a
     * save is in flight.
     */
    public void setProgressBarUpdateVisibility(int visibility) {
        mProgressBarUpdate.setVisibility(visibility);
        if (mProgressBarUpdate.getVisibility() == View.VISIBLE)
            updateProfile.setVisibility(View.GONE);
        else
            updateProfile.setVisibility(View.VISIBLE);
    }
    /**
     * Uses the same progress bar as the update helper and hides the sign-out button while it is
     * visible.
     */
    public void setProgressBarSignOutVisibility(int visibility) {
        mProgressBarUpdate.setVisibility(visibility);
        if (mProgressBarUpdate.getVisibility() == View.VISIBLE)
            ownerSignOut.setVisibility(View.GONE);
        else
            ownerSignOut.setVisibility(View.VISIBLE);
    }

}
