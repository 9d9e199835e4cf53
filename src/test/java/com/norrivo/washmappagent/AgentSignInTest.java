/*
 * Drives AgentSignInActivity. The signIn helper builds the screen and fills the phone and password
 * fields, and each test then clicks through the flow. One test requests a one-time password, reads
 * it from the server and enters it as the password. It then checks that MainActivity starts, that
 * the code never reached the log, and that the session and name were stored. The other test checks
 * that a malformed phone is refused at once on the screen, and that a wrong password is refused by
 * the server, leaving no session.
 */
package com.norrivo.washmappagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norrivo.washmappagent.auth.AgentSignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Agent sign-in by phone and password, and the one-time password. */
public class AgentSignInTest extends AppTest {

    private AgentSignInActivity signIn(String phone, String password) {
        AgentSignInActivity screen = Robolectric.buildActivity(AgentSignInActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.sign_in_agent_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.sign_in_agent_password)).setText(password);
        return screen;
    }

    @Test
    public void oneTimePasswordIsSentAndSignsTheAgentIn() {
        // The password is left empty because the one-time code is requested by phone alone.
        AgentSignInActivity screen = signIn("+15555550101", "");
        click(screen, R.id.sign_in_agent_otp_button);
        waitFor("the OTP dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is read through the appcompat alertTitle id, so this passes only for an
        // appcompat alert dialog.
        assertEquals("Verification SMS sent", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        String otp = server.otpOf("+15555550101");
        ((EditText) screen.findViewById(R.id.sign_in_agent_password)).setText(otp);
        click(screen, R.id.sign_in_agent_login_button);
        assertNotNull(nextStarted(MainActivity.class));
        // The code is checked against every line of the device log after sign-in.
        assertNotLogged(otp);
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("agent-session", null));
        // The "agent-name" preference holds the agent's email, not the display name.
        assertEquals("alex@sparkle.test", PreferenceManager.getDefaultSharedPreferences(app).getString("agent-name", null));
    }

    @Test
    public void invalidPhoneIsCaughtHereAndWrongPasswordByTheServer() {
        AgentSignInActivity screen = signIn("12345", "agent123");
        click(screen, R.id.sign_in_agent_login_button);
        // Read straight away without waitFor, so the check happens on the screen before any
        // request.
        assertEquals("Invalid Phone Number", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.sign_in_agent_phone)).setText("+15555550101");
        ((EditText) screen.findViewById(R.id.sign_in_agent_password)).setText("wrong");
        click(screen, R.id.sign_in_agent_login_button);
        // This answer comes from the server, so it is awaited.
        waitFor("the server's answer", () -> "Invalid phone number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("agent-session", null));
        // The login button stays shown, so the agent remains on the screen to try again.
        assertTrue(screen.findViewById(R.id.sign_in_agent_login_button).isShown());
    }
}
