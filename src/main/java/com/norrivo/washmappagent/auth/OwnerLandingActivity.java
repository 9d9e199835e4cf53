/*
 * Owner landing screen with two buttons: sign-up opens OwnerSignUpActivity and sign-in opens
 * OwnerSignInActivity. Neither finishes this screen, so back from either returns here.
 */
package com.norrivo.washmappagent.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.a1985.washmappuilibrary.NorrivoButton;
import com.a1985.washmappuilibrary.NorrivoButtonInverse;
import com.norrivo.washmappagent.R;

public class OwnerLandingActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_landing);

        NorrivoButton ownerLoginButton = findViewById(R.id.owner_landing_sign_in);
        NorrivoButtonInverse ownerSignUpButton = findViewById(R.id.owner_landing_sign_up);

        ownerSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // goto owner sign up activity
                Intent intent = new Intent(getApplicationContext(), OwnerSignUpActivity.class);
                // Started without finishing this activity, unlike the agent sign-in flow, which
                // clears the task with finishAffinity.
                startActivity(intent);
            }
        });


        // white-bordered background for the sign in button
        ownerLoginButton.setBackgroundResource(R.drawable.norrivo_button_white_border);
        // Opens owner sign-in on top of this screen, which stays on the back stack.
        ownerLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // goto owner sign in activity
                Intent intent = new Intent(getApplicationContext(), OwnerSignInActivity.class);
                startActivity(intent);
            }
        });
    }

}
