/*
 * Shows a company owner's agents and lets the owner add, edit, delete, activate or deactivate
 * them. Each load is two chained GET requests: getProfile fills the allowed and active agent
 * counters, then calls populateView, which fetches the agent list and rebuilds the RecyclerView
 * rows. Row actions and returns from the create or edit screen lead back to getProfile, so counts
 * and switches are redrawn from what the server reports. All requests share the headers map, whose
 * Session-Token comes from the owner-session preference.
 */
package com.norrivo.washmappagent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a1985.washmappuilibrary.NorrivoAlertDialog;
import com.a1985.washmappuilibrary.NorrivoButton;
import com.a1985.washmappuilibrary.NorrivoProgressDialog;
import com.a1985.washmappuilibrary.NorrivoTextView;
import com.a1985.washmappuilibrary.adapters.RowViewAdapter;
import com.a1985.washmappuilibrary.helpers.RequestSingleton;
import com.a1985.washmappuilibrary.helpers.NorrivoRequest;
import com.a1985.washmappuilibrary.helpers.NorrivoRowItem;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrivo.washmappagent.auth.OwnerLandingActivity;
import com.norrivo.washmappagent.auth.OwnerSubscribeActivity;
import com.norrivo.washmappagent.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentListActivity extends Activity {
    private static final String TAG = "AgentListActivity";
    RecyclerView agentrecycler;
    NorrivoTextView allowedAgents, activeAgents;
    ImageView addAgent, emptyAgents;
    NorrivoButton agentBuySub;
    NorrivoTextView atoolbarTitle;
    String currentTitle;
    /**
     * Holds the items array of the last agent-list response; each row's listeners keep a reference
     * to their own entry from it.
     */
    JSONArray jsonAgents;
    SharedPreferences preferences;
    /**
     * Row models handed to the adapter; cleared at the start of each agent-list response so a
     * reload replaces rows instead of adding to them.
     */
    ArrayList<NorrivoRowItem> agentList = new ArrayList<>();

    NorrivoRequest getAgentsRequest;
    /**
     * Request headers shared by every call in this activity; deleteAgent adds a Content-Type entry
     * that then stays for all later requests too.
     */
    HashMap<String, String> headers = new HashMap<>();
    /**
     * One dialog reused for every row's delete confirmation; each delete click sets its title and
     * both buttons again before showing it.
     */
    NorrivoAlertDialog deleteDialog;
    /**
     * Blocking dialog for activate and deactivate; made non-cancelable here so the user waits for
     * the server's answer.
     */
    NorrivoProgressDialog progressDialog;

    ProgressBar mProgressBarAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_list);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // getString returns null when the owner-session preference is missing; the token is read
        // once here, and only deleteAgent reads it again.
        headers.put("Session-Token", preferences.getString("owner-session", null));
        agentrecycler = findViewById(R.id.vehicle_recycler);
        addAgent = findViewById(R.id.add_vehicle_button);
        emptyAgents = findViewById(R.id.empty_vehicles_icon);
        atoolbarTitle = findViewById(R.id.vehicles_toolbar_title);
        activeAgents = findViewById(R.id.active_agents);
        allowedAgents = findViewById(R.id.allowed_agents);
        agentBuySub = findViewById(R.id.agent_list_buy_sub);
        mProgressBarAL = findViewById(R.id.progressBarAL);

        currentTitle = atoolbarTitle.getText().toString();
        deleteDialog = new NorrivoAlertDialog(this);

        progressDialog = new NorrivoProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        addAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 4000 is never checked: onActivityResult reloads for any returning
                // screen, whatever its code or result.
                startActivityForResult(new Intent(getApplicationContext(), CreateAgentActivity.class), 4000);
            }
        });

        agentBuySub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing right after starting the subscription screen leaves this list off the
                // back stack.
                startActivity(new Intent(getApplicationContext(), OwnerSubscribeActivity.class));
                finish();
            }
        });

        // Starts the load chain: profile counters first, then the agent list.
        getProfile();
    }


    /**
     * Passes the agent's full JSON object as text under the json extra; request code 2, like 4000,
     * is ignored on return.
     */
    private void launchEditActivity(String json) {
        Intent intent = new Intent(getApplicationContext(), EditAgentActivity.class);
        intent.putExtra("json", json);
        startActivityForResult(intent, 2);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getProfile();
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * Fetches the company profile and writes agent_limit and active_agents_count into the two
     * counters. populateView runs after both a good parse and a JSON error, so the list still
     * loads when the counts are missing; a network error instead sends the owner to
     * OwnerLandingActivity.
     */
    private void getProfile() {
        mProgressBarAL.setVisibility(View.VISIBLE);
        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/profile";
        CommonUtil.logDebug(TAG, url, "GET", null, headers);

        NorrivoRequest profileRequest = new NorrivoRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, " == response == " + response);
                try {
                    JSONObject payload = new JSONObject(response).getJSONObject("payload");
                    Log.e("COMPANY_PAYLOAD", payload.toString());
                    allowedAgents.setText(payload.getString("agent_limit"));
                    activeAgents.setText(payload.getString("active_agents_count"));
                    mProgressBarAL.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressBarAL.setVisibility(View.GONE);
                }
                populateView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBarAL.setVisibility(View.GONE);
                CommonUtil.showNetworkErrorMessages(TAG, error);
                startActivity(new Intent(getApplicationContext(), OwnerLandingActivity.class));
                // finishAffinity closes every activity of this task, so back cannot return to
                // owner screens after the failure.
                finishAffinity();
            }
        }, headers, null);

        RequestSingleton.getInstance(getApplicationContext())
                .addToRequestQueue(profileRequest);

    }

    /**
     * Fetches the agents and builds one row per entry, with switch, edit and delete listeners
     * bound to that agent's JSON. A new adapter and a new vertical layout manager are set after
     * every successful response, so each reload replaces the whole list.
     */
    private void populateView() {
        mProgressBarAL.setVisibility(View.VISIBLE);

        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/agent";
        CommonUtil.logDebug(TAG, url, "GET", null, headers);

        getAgentsRequest = new NorrivoRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, " == response == " + response);
                // Cleared before parsing so a reload never duplicates rows.
                agentList.clear();
                try {
                    JSONObject payload = new JSONObject(response).getJSONObject("payload");
                    // items is read as text and parsed again into an array; a JSONException
                    // anywhere in the loop ends it, keeping only the rows built before the bad
                    // entry.
                    jsonAgents = new JSONArray(payload.getString("items"));

                    for (int i = 0; i < jsonAgents.length(); i++) {
                        final JSONObject jsonAgent = jsonAgents.getJSONObject(i);

                        NorrivoRowItem item = new NorrivoRowItem(getApplicationContext());
                        // Every agent needs a photo object with image_url, plus name, email,
                        // phone_number and active; any missing key throws here and stops the loop.
                        item.setImageUrl(jsonAgent.getJSONObject("photo").getString("image_url"));
                        item.setUpperText(jsonAgent.getString("name"));
                        item.setLowerText(jsonAgent.getString("email"));
                        item.setUpperText2(jsonAgent.getString("phone_number"));
                        item.toggleSwitchVisibility(true);

                        // The row starts in the server's state: active true gives the label
                        // Activated and a checked switch, false gives Deactivated and an unchecked
                        // one.
                        if (jsonAgent.getBoolean("active")) {
                            item.setLowerText2("Activated");
                            item.toggleSwitch(true);
                        } else {
                            item.setLowerText2("Deactivated");
                            item.toggleSwitch(false);
                        }

                        item.setSwitchListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                // A request goes out only when the new switch state differs from
                                // the active flag loaded with this row: checking a row loaded as
                                // inactive activates it, unchecking one loaded as active
                                // deactivates it, and any other change sends nothing.
                                if (isChecked) {
                                    compoundButton.setChecked(true);
                                    try {
                                        if (!jsonAgent.getBoolean("active")) {
                                            activateAgent(jsonAgent.getString("id"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    compoundButton.setChecked(false);
                                    try {
                                        if (jsonAgent.getBoolean("active")) {
                                            deactivateAgent(jsonAgent.getString("id"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        item.setEditListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The edit screen gets this row's JSON as it was at the last load.
                                launchEditActivity(jsonAgent.toString());
                            }
                        });

                        item.setDeleteListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                // Only Yes sends the delete request; No just closes the dialog.
                                deleteDialog.setTitle("Are you sure you want to delete this Agent?")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    deleteAgent(jsonAgent.getString("id"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        });

                        agentList.add(item);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Empty list: show the empty icon and the buy-subscription button, and offer Add
                // only when the allowed counter is not the text 0. For example agent_limit 0 hides
                // Add and agent_limit 3 shows it; any error during the check hides it.
                if (agentList.size() < 1) {
                    emptyAgents.setVisibility(View.VISIBLE);
                    agentBuySub.setVisibility(View.VISIBLE);
                    try {
                        if (!allowedAgents.getText().equals("0")) {
                            addAgent.setVisibility(View.VISIBLE);
                        } else {
                            addAgent.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        addAgent.setVisibility(View.INVISIBLE);
                    }

                } else {
                    // With at least one agent the empty-state views go away and Add is shown
                    // whatever the limit.
                    emptyAgents.setVisibility(View.GONE);
                    agentBuySub.setVisibility(View.GONE);
                    addAgent.setVisibility(View.VISIBLE);
                }
                agentrecycler.setAdapter(new RowViewAdapter(getApplicationContext(), agentList));
                LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
                llm.setOrientation(RecyclerView.VERTICAL);
                agentrecycler.setLayoutManager(llm);
                mProgressBarAL.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed list load leaves the counters and any earlier rows on screen.
                mProgressBarAL.setVisibility(View.GONE);
                CommonUtil.showNetworkErrorMessages(TAG, error);
            }
        }, headers, null);
        RequestSingleton.getInstance(getApplicationContext())
                .addToRequestQueue(getAgentsRequest);
    }

    /**
     * Posts to the agent's delete endpoint with the id in the path, after reading the owner
     * session token into the shared headers again. On success the full reload runs; on failure
     * only the error message is shown and the list stays as it was.
     */
    private void deleteAgent(String id) {
        // Stays in the shared map after this call, so later GET and POST requests here carry it as
        // well.
        headers.put("Content-Type", "application/json; charset=utf-8");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        headers.put("Session-Token", settings.getString("owner-session", null));
        Log.e("HEADERS", headers.keySet().toString());
        mProgressBarAL.setVisibility(View.VISIBLE);
        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/agent/" + id + "/delete";
        CommonUtil.logDebug(TAG, url, "POST", null, headers);

        NorrivoRequest deleteAgentRequest = new NorrivoRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        mProgressBarAL.setVisibility(View.GONE);
                        Log.d(TAG, " == response == " + response);
                        getProfile();

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBarAL.setVisibility(View.GONE);
                CommonUtil.showNetworkErrorMessages(TAG, error);

            }
        }, headers, null);

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(deleteAgentRequest);
    }

    /**
     * Shows the blocking dialog while posting to the activate endpoint. Both outcomes reload
     * through getProfile, so after a refused activation the switch returns to the state the server
     * reports instead of staying checked.
     */
    private void activateAgent(String id) {

        progressDialog.setMessage("Activating");
        progressDialog.show();
        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/agent/" + id + "/activate";
        CommonUtil.logDebug(TAG, url, "POST", null, headers);

        NorrivoRequest activateAgentRequest = new NorrivoRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, " == response == " + response);
                        progressDialog.dismiss();
                        Log.e("=====AGENT====", response);
                        getProfile();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Could not activate agent. Do you have enough agent subscriptions?", Toast.LENGTH_LONG).show();
                getProfile();
            }
        }, headers, null);

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(activateAgentRequest);

    }

    /**
     * Same flow as activateAgent against the deactivate endpoint: blocking dialog, then a reload
     * on success and on failure alike.
     */
    private void deactivateAgent(String id) {

        progressDialog.setMessage("Deactivating");
        progressDialog.show();
        String url = NorrivoUrlBuilder.baseUrl + "api/v1/company/me/agent/" + id + "/deactivate";
        CommonUtil.logDebug(TAG, url, "POST", null, headers);

        NorrivoRequest deactivateAgentRequest = new NorrivoRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, " == response == " + response);
                        progressDialog.dismiss();
                        Log.e("=====AGENT====", response);
                        getProfile();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.showNetworkErrorMessages(TAG, error);
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Could not deactivate agent. Is the agent already inactive??", Toast.LENGTH_LONG).show();
                getProfile();
            }
        }, headers, null);

        RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(deactivateAgentRequest);
    }

}
