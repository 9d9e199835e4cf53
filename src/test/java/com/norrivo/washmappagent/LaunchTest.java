/*
 * Starts SplashActivity with different stored sessions and launch intents and checks which screen
 * it opens next. With no session it opens the landing screen. An owner session opens owner home,
 * even when an agent session is also stored. An agent session opens agent home, or the wash offer
 * when the launch comes from a notification. The tests also call onRequestPermissionsResult by
 * hand to check the retry after a first denial and the jump to the app's settings after a
 * permanent one. Sessions are written to default shared preferences with commit, so the splash
 * sees them when it is set up.
 */
package com.norrivo.washmappagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.norrivo.washmappagent.auth.AgentSignInActivity;
import com.norrivo.washmappagent.auth.OwnerLandingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Launch (SplashActivity's permission check and routing) and the landing screen. */
public class LaunchTest extends AppTest {

    @Test
    public void launchWithoutSessionOpensLandingWhoseButtonsLeadToAgentAndOwner() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainLandingActivity landing = open(MainLandingActivity.class);
        click(landing, R.id.landing_agent);
        assertNotNull(nextStarted(AgentSignInActivity.class));
        click(landing, R.id.landing_owner);
        assertNotNull(nextStarted(OwnerLandingActivity.class));
    }

    @Test
    public void ownerSessionWinsOverAgentSession() {
        // Both keys are set, so the test checks which session takes priority.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("agent-session", "a").putString("owner-session", "o").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(nextStarted(OwnerMainActivity.class));
    }

    @Test
    public void agentSessionOpensHomeOrTheOfferOfTheNotification() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("agent-session", "a").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(nextStarted(MainActivity.class));

        // The sent time is a string of milliseconds, 15 000 before now, and the offer's time_left
        // is expected to follow from it.
        Intent notification = new Intent(app, SplashActivity.class)
                .putExtra("google.sent_time", String.valueOf(System.currentTimeMillis() - 15000))
                .putExtra("agent_detail", "{\"id\":\"1\"}");
        Robolectric.buildActivity(SplashActivity.class, notification).setup();
        Intent offer = nextStarted(AcceptWashActivity.class);
        assertEquals("{\"id\":\"1\"}", offer.getStringExtra("wash-info"));
        long timeLeft = offer.getLongExtra("time_left", 0);
        // Sent 15 000 ms ago, the offer may have at most 45 000 ms left. The lower bound of 40 000
        // leaves up to 5 s for the test's own running time.
        assertTrue("about 45 s left: " + timeLeft, timeLeft > 40000 && timeLeft <= 45000);
        // Launched from the notification, the splash must open only the offer, not the home screen
        // as well.
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void deniedPermissionsAskAgainOrOpenSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        String[] all = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE};
        int[] answers = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Kept so the retry can be detected as a new request object, compared by identity, since
        // its contents stay the same.
        Object first = shadowOf(splash.get()).getLastRequestedPermission();
        assertEquals(99, shadowOf(splash.get()).getLastRequestedPermission().requestCode);
        // Denied once: the permissions are asked for again after a second.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // The answers deny only CAMERA. The rationale flag set just above decides between asking
        // again and giving up.
        splash.get().onRequestPermissionsResult(99, all, answers);
        assertEquals(app.getString(R.string.please_allow_permissions_for_better_experience), ShadowToast.getTextOfLatestToast());
        // The retry comes after a delay, so the test waits for a request other than the first.
        waitFor("the retry", () -> shadowOf(splash.get()).getLastRequestedPermission() != first);

        // Denied for good: the app's settings open and the splash closes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        splash.get().onRequestPermissionsResult(99, all, answers);
        // Once the rationale flag is false, the same denial must open the app's details settings
        // instead of asking again.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(splash.get().isFinishing());
    }
}
