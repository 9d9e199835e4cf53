package com.norrivo.washmappagent;

import android.os.Bundle;

import com.a1985.washmappuilibrary.NorrivoTextInput;
import com.norrivo.washmappagent.auth.OwnerSubscribeActivity;

/**
 * The purchase screen for the agents beyond the company's limit: OwnerSubscribeActivity with the
 * number of agents filled in from the "agents-beyond-limit" extra.
 */
public class RenewSubscriptionActivity extends OwnerSubscribeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((NorrivoTextInput) findViewById(R.id.payment_agent_amt))
                .setText(String.valueOf(getIntent().getIntExtra("agents-beyond-limit", 1)));
    }
}
