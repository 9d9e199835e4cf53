/*
 * Shows the entry screen with two buttons. The agent button, restyled here with a white-border
 * background, opens agent sign-in, and the owner button opens the owner landing screen. Neither
 * button finishes this activity, so going back returns here. The map screen sends agents here
 * after a refused session clears all preferences.
 */
package com.norrivo.washmappagent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.a1985.washmappuilibrary.NorrivoButton;
import com.norrivo.washmappagent.auth.AgentSignInActivity;
import com.norrivo.washmappagent.auth.OwnerLandingActivity;

public class MainLandingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_landing);


        NorrivoButton agent = findViewById(R.id.landing_agent);
        agent.setBackgroundResource(R.drawable.norrivo_button_white_border);


        agent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(), AgentSignInActivity.class));

            }
        });


        NorrivoButton landing = findViewById(R.id.landing_owner);

        landing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(), OwnerLandingActivity.class));

            }
        });

    }


}
