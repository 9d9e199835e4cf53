/*
 * Lets the agent photograph the car after a wash and then marks the job complete, or completes it
 * without a photo. Tapping the picture launches the crop library, whose result URI is kept in
 * outputFileUri and previewed. Upload sends that image as a multipart "after_pic" request, and
 * only its success triggers the completion POST. Skip posts completion directly. Either completion
 * opens RateWashActivity with the "job-id" extra, and every request carries the same session-token
 * headers.
 */
package com.norrivo.washmappagent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.a1985.washmappuilibrary.NorrivoButton;
import com.a1985.washmappuilibrary.NorrivoProgressDialog;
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
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class AfterPicActivity extends Activity {

    private static final String TAG = "AfterPicActivity";
    NorrivoButton uploadAfterButton, skipAfterButton;

    ImageView afterClicker, afterPicture;
    NorrivoProgressDialog progressDialog;

    /**
     * The session-token map is shared by the upload request and both completion requests.
     */
    HashMap<String, String> headers = new HashMap<>();

    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 3888;

    /**
     * Set only by a successful crop result, so it stays null until the agent has taken a picture.
     */
    Uri outputFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_pic);

        afterPicture = findViewById(R.id.after_wash_pic);
        afterClicker = findViewById(R.id.after_clicker);
        uploadAfterButton = findViewById(R.id.upload_after_button);
        skipAfterButton = findViewById(R.id.skip_after_button);
        progressDialog = new NorrivoProgressDialog(this);
        progressDialog.setMessage("Loading...");

        headers.put("Session-token", PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("agent-session", null));


        uploadAfterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is uploaded until a picture is taken; skip goes on without one.
                if (outputFileUri == null) {
                    Toast.makeText(getApplicationContext(), "Take a picture first", Toast.LENGTH_LONG).show();
                    return;
                }
                progressDialog.setMessage("uploading image");
                progressDialog.show();

                String url = NorrivoUrlBuilder.baseUrl+"api/v1/agent/me/job/after_pic";
                CommonUtil.logDebug(TAG, url, "POST", null, headers);

                // Completion is chained inside the upload's success callback, so the job is marked
                // complete only after the server has accepted the picture.
                MultiPartRequest afterPic = new MultiPartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        Log.d(TAG, " == response == "+response);
                        // The dialog closes before completion is sent; if completion then fails,
                        // only the network message is shown and the screen stays open for another
                        // try.
                        progressDialog.dismiss();

                        String completeJobUrl = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/job/complete";

                        CommonUtil.logDebug(TAG, completeJobUrl, "POST", null, headers);
                        NorrivoRequest completeJob = new NorrivoRequest(Request.Method.POST, completeJobUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, " == response == "+response);

                                // The job id is read from this screen's own launch intent and
                                // passed on unchanged.
                                String jobId = getIntent().getStringExtra("job-id");
                                Intent rate = new Intent(getApplicationContext(), RateWashActivity.class);
                                rate.putExtra("job-id", jobId);
                                startActivity(rate);
                                finish();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                CommonUtil.showNetworkErrorMessages("AfterPicActivity", error);
                            }
                        }, headers, null);

                        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(completeJob);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtil.showNetworkErrorMessages("AfterPicActivity", error);
                        progressDialog.dismiss();
                    }
                }) {
                    @Override
                    protected Map<String, DataPart> getByteData() throws AuthFailureError {
                        Map<String, DataPart> params = new HashMap<>();
                        try {
                            // The part is always named image.png, whatever format the cropped file
                            // has.
                            params.put("after_pic", new DataPart("image.png", CommonUtil.getBytesFromUri(AfterPicActivity.this, outputFileUri)));

                        }catch (Exception e){
                            e.printStackTrace();
                            Log.d(TAG, "getByteData: E== "+e.getLocalizedMessage());
                        }

                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return headers;
                    }
                };

                // Each attempt gets a 100000 ms (100 s) timeout for large image uploads, with
                // Volley's default retry count and backoff multiplier.
                afterPic.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(afterPic);

            }
        });

        skipAfterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skip sends the same completion request as a successful upload, with no picture
                // attached.
                String url = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/job/complete";

                CommonUtil.logDebug("AfterPicActivity", url, "POST", null, headers);
                NorrivoRequest completeJob = new NorrivoRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " == response == "+response);

                        String jobId = getIntent().getStringExtra("job-id");
                        Intent rate = new Intent(getApplicationContext(), RateWashActivity.class);
                        rate.putExtra("job-id", jobId);
                        startActivity(rate);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the agent stays here and can press skip again.
                        CommonUtil.showNetworkErrorMessages("AfterPicActivity", error);
                    }
                }, headers, null);

                RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(completeJob);
            }
        });

        afterClicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the library's camera and crop screen; its result returns to
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(AfterPicActivity.this);

            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the crop screen are handled; other request codes are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // Later picks replace the earlier URI, so only the most recent crop is uploaded.
                outputFileUri = resultUri;
                Picasso.get().load(resultUri).into(afterPicture);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();

                Log.e(TAG, "onActivityResult: == "+error.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {

        return;
    }
}
