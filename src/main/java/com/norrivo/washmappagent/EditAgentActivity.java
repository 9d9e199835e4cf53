package com.norrivo.washmappagent;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent form filled from the "json" extra (the agent as the list loaded it), posted as an update
 * of that agent.
 */
public class EditAgentActivity extends CreateAgentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject agent = new JSONObject(getIntent().getStringExtra("json"));
            agentId = agent.getString("id");
            agentName.setText(agent.getString("name"));
            agentEmail.setText(agent.getString("email"));
            agentPhone.setText(agent.getString("phone_number"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            finish();
        }
    }
}
