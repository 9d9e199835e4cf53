/*
 * Lets an agent take and crop a picture before a wash and upload it for the current job, or skip
 * that step. Upload success and skip both open WashProgressActivity with the same job id and close
 * the task. Meanwhile getProfile fetches the agent profile to learn its channel, and
 * webSocketSubscribe listens there for a customer cancellation, which shows a dialog leading back
 * to MainActivity. The crop result arrives through onActivityResult and is kept in outputFileUri,
 * which the upload reads when the request builds its body.
 */
package com.norrivo.washmappagent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.a1985.washmappuilibrary.NorrivoAlertDialog;
import com.a1985.washmappuilibrary.NorrivoButton;
import com.a1985.washmappuilibrary.NorrivoProgressDialog;
import com.a1985.washmappuilibrary.helpers.MultiPartRequest;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.NorrivoAgentPusherHelper;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pusher.client.channel.Channel;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BeforePicActivity extends Activity {
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2888;
    private static final String TAG = "BeforePicActivity";
    ImageView beforeClicker, beforePicture;
    /**
     * Job id from the starting intent's job-id extra, passed on unchanged to WashProgressActivity.
     */
    String jobID;
    NorrivoProgressDialog progressDialog;

    /**
     * Carries the agent session token; the multipart upload returns this same map from getHeaders.
     */
    HashMap<String, String> headers = new HashMap<>();
    NorrivoButton uploadBeforeButton, skipBeforeButton;
    Channel channel;
    /**
     * Cropped image location, null until a crop returns successfully; a later crop replaces it.
     */
    Uri outputFileUri;
    /**
     * Non-cancelable, so the agent must press OK, which opens MainActivity and closes the task.
     */
    NorrivoAlertDialog userCancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_pic);

        jobID = getIntent().getStringExtra("job-id");

        progressDialog = new NorrivoProgressDialog(this);
        progressDialog.setMessage("Loading...");
        beforeClicker = findViewById(R.id.before_clicker);
        beforePicture = findViewById(R.id.before_wash_pic);
        uploadBeforeButton = findViewById(R.id.upload_before_button);
        skipBeforeButton = findViewById(R.id.skip_before_button);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Agent screens read the agent-session preference, not the owner one; the value is null
        // when it is absent.
        headers.put("Session-token", sp.getString("agent-session", null));

        // Runs before the cancel dialog below is built, which is fine: Volley delivers the profile
        // response on the main thread, so it cannot be handled until onCreate has returned.
        getProfile();

        userCancelDialog = new NorrivoAlertDialog(this);
        userCancelDialog.setCancelable(false);
        userCancelDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finishAffinity();
            }
        });
        userCancelDialog.setMessage("Wash Cancelled by Customer");

        beforeClicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cropper with guidelines; its result comes back to onActivityResult
                // under the cropper's own request code.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(BeforePicActivity.this);
            }
        });

        uploadBeforeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is uploaded until a picture is taken; skip goes on without one.
                if (outputFileUri == null) {
                    Toast.makeText(getApplicationContext(), "Take a picture first", Toast.LENGTH_LONG).show();
                    return;
                }
                progressDialog.setMessage("uploading image");
                progressDialog.show();
                String url = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/job/before_pic";
                CommonUtil.logDebug(TAG, url, "POST", null, headers);

                MultiPartRequest multiPartRequest = new MultiPartRequest(Request.Method.POST, url, new
                        Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                Log.d(TAG, " == response == " + response);
                                progressDialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), WashProgressActivity.class);
                                intent.putExtra("job-id", jobID);
                                startActivity(intent);
                                // finishAffinity drops this screen and the rest of the task, so
                                // back cannot reach the picture step again.
                                finishAffinity();
                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtil.showNetworkErrorMessages(TAG, error);
                        // On failure the picture stays selected, so the agent can press upload
                        // again or skip.
                        progressDialog.dismiss();
                    }
                }) {

                    @Override
                    protected Map<String, DataPart> getByteData() throws AuthFailureError {
                        Map<String, DataPart> params = new HashMap<>();
                        try {
                            params.put("before_pic", new DataPart("image.png",
                                    CommonUtil.getBytesFromUri(BeforePicActivity.this, outputFileUri)));

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "getByteData: E== " + e.getLocalizedMessage());
                        }
                        return params;

                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // The shared map, so the token read in onCreate goes with the upload.
                        return headers;
                    }
                };
                // Timeout 100000 ms, one retry, backoff multiplier 1: Volley adds timeout times
                // multiplier before retrying, so the first attempt waits up to 100 s and the retry
                // up to 200 s.
                multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1));
                RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(multiPartRequest);

            }
        });

        // Skipping sends nothing and moves on exactly as a successful upload does.
        skipBeforeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WashProgressActivity.class);
                intent.putExtra("job-id", jobID);
                startActivity(intent);
                finishAffinity();
            }
        });

    }

    /**
     * Fetches the agent profile only to read my_channel and subscribe to it; bad JSON or a missing
     * field means no cancellation listener is set up.
     */
    private void getProfile() {


        String url = NorrivoUrlBuilder.baseUrl + "api/v1/agent/me/profile";
        CommonUtil.logDebug(TAG, url, "GET", null, headers);

        NorrivoRequest profileRequest = new NorrivoRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, " == response == " + response);
                try {
                    JSONObject payload = new JSONObject(response).getJSONObject("payload");
                    Log.e("AGENT_PAYLOAD", payload.toString());
                    webSocketSubscribe(payload.getString("my_channel"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                // A failed connection or timeout keeps the session and the accepted job.
                if (!(error instanceof AuthFailureError)) return;
                // Only an auth failure reaches here: every stored preference is cleared, both
                // sessions included, and the app returns to MainLandingActivity.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                preferences.edit().clear().apply();
                startActivity(new Intent(getApplicationContext(), MainLandingActivity.class));
                finish();
            }
        }, headers, null);

        RequestSingleton.getInstance(getApplicationContext())
                .addToRequestQueue(profileRequest);

    }

    /**
     * Listens for job_cancelled_by_customer on the given channel. The handler posts to the UI
     * thread before touching the dialog and skips it once the activity is finishing, for example
     * after an upload has already moved on.
     */
    private void webSocketSubscribe(final String rideChannelName) {
        NorrivoAgentPusherHelper.pusherChannel(
                "job_cancelled_by_customer",
                rideChannelName,
                data -> {
                    Log.d(TAG, "webSocketSubscribe: new_wash_request -- PUSHER-DATA === " + data);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                userCancelDialog.show();
                            }
                        }
                    });
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                outputFileUri = resultUri;
                Picasso.get().load(resultUri).into(beforePicture);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Log.e(TAG, "onActivityResult: == " + error.getLocalizedMessage());

            }
        }


    }
}
