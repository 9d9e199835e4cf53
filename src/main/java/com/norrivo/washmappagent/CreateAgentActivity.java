/*
 * Owner form that creates or updates an agent. onCreate reads the owner's session token into
 * headers and wires the save button. saveAgent checks the fields, fills params and calls
 * postAgent, which posts both maps through the shared Volley queue. agentId is left null here and
 * set by a subclass; it picks between the new and update endpoints and decides whether the
 * password is required.
 */
package com.norrivo.washmappagent;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.a1985.washmappuilibrary.NorrivoButton;
import com.a1985.washmappuilibrary.NorrivoTextInput;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.Validator;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owner form for a new agent: name, email, phone number and password, posted to the company's
 * agent endpoint. On success the result is RESULT_OK and the list reloads.
 */
public class CreateAgentActivity extends Activity {
    private static final String TAG = "CreateAgentActivity";
    NorrivoTextInput agentName, agentEmail, agentPhone, agentPassword;
    NorrivoButton saveAgent;
    ProgressBar mProgressBarCA;
    /**
     * Both maps are handed to each request by reference, and params is refilled on each save.
     */
    HashMap<String, String> headers = new HashMap<>();
    HashMap<String, String> params = new HashMap<>();
    /**
     * The agent being edited; null while creating one.
     */
    String agentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_agent);

        agentName = findViewById(R.id.agent_name);
        agentEmail = findViewById(R.id.agent_email);
        agentPhone = findViewById(R.id.agent_phone);
        agentPassword = findViewById(R.id.agent_password);
        saveAgent = findViewById(R.id.agent_save_button);
        mProgressBarCA = findViewById(R.id.progressBarCA);

        // Read once per screen; with no stored owner session, the header value is null.
        headers.put("Session-Token", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("owner-session", null));

        saveAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAgent();
            }
        });
    }

    /**
     * Name, email and phone are always required; the password only for a new agent, since a blank
     * one keeps an edited agent's password.
     */
    private void saveAgent() {
        String password = agentPassword.getText().toString();
        // Email and phone are not checked for emptiness here, since an empty string fails both
        // validators below.
        if (agentName.getText().toString().isEmpty() || (agentId == null && password.isEmpty())) {
            Toast.makeText(getApplicationContext(), "All fields are required", Toast.LENGTH_LONG).show();
        } else if (!Validator.validateEmail(agentEmail.getText().toString())) {
            Toast.makeText(getApplicationContext(), "Invalid Email", Toast.LENGTH_LONG).show();
        } else if (!Validator.validatePhone(agentPhone.getText().toString())) {
            // Example: +15555550100 passes, while 555-0100 fails on its dash and on its length.
            Toast.makeText(getApplicationContext(), "Invalid Phone Number", Toast.LENGTH_LONG).show();
        } else {
            // Cleared first, so a password from an earlier attempt is not sent when the field is
            // now blank.
            params.clear();
            params.put("name", agentName.getText().toString());
            params.put("email", agentEmail.getText().toString());
            params.put("phone_number", agentPhone.getText().toString());
            if (!password.isEmpty())
                params.put("password", password);
            postAgent();
        }
    }

    private void postAgent() {
        setProgressBarVisibility(View.VISIBLE);
        // Example: with agentId null the path ends in agent/new; with agentId 42 it ends in
        // agent/42/update.
        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/agent/" + (agentId == null ? "new" : agentId + "/update");
        // Logged without params, so no field values reach the log.
        CommonUtil.logDebug(TAG, url, "POST", null, headers);

        NorrivoRequest request = new NorrivoRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, " == response == " + response);
                setProgressBarVisibility(View.GONE);
                // Set before finish, so the caller receives RESULT_OK when this activity closes.
                setResult(RESULT_OK);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                setProgressBarVisibility(View.GONE);
                String message;
                try {
                    // Example: a body of {"errors":["Email taken"]} shows Email taken. A missing
                    // response, a non-JSON body or an empty array throws and falls through to the
                    // generic text.
                    JSONArray errors = new JSONObject(new String(error.networkResponse.data)).getJSONArray("errors");
                    message = errors.get(0).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    message = "Something went Wrong.Please Try Again!!!";
                }
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }, headers, params);
        // The request is only queued here; its listeners run later on the main thread.
        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Takes a View so it can serve as a layout onClick handler; it closes the screen without
     * setting a result.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * The save button is hidden while a request runs, so the agent is not posted twice.
     */
    public void setProgressBarVisibility(int visibility) {
        mProgressBarCA.setVisibility(visibility);
        // Example: VISIBLE shows the spinner and hides the button, and GONE hides the spinner and
        // brings the button back.
        saveAgent.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
