/*
 * Walks one wash through the agent app's screens under Robolectric against AppTest's test server:
 * the offer in AcceptWashActivity, then WashNavActivity, BeforePicActivity, WashProgressActivity,
 * AfterPicActivity and RateWashActivity. Most tests first move the server's job 1 forward with
 * direct API posts, then open a single screen with the intent extras it reads, such as job-id,
 * wash-info or destination. Screens pass state through default shared preferences, chiefly
 * active-job-id and wash-started, which the tests set or check between steps. Swipes are faked
 * with raw touch events, and server pushes are faked with server.trigger.
 */
package com.norrivo.washmappagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A wash from the offer to the rating: accept, navigation, before photo, progress, after photo, rating. */
public class WashFlowTest extends AppTest {

    /**
     * A down at (10,20) and an up 200 ms later at (600,25) is a 590-pixel move to the right with a
     * 5-pixel drift, and no move events are sent in between. The swipe buttons under test take
     * this as a right swipe.
     */
    private static void swipeRight(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 600, 25, 0));
    }

    /**
     * Also works on Buttons, since Button extends TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sets the class on the caller's intent, so extras put there beforehand, such as time_left and
     * from_splash, reach the activity together with the server's offer for the given job.
     */
    private AcceptWashActivity offer(int job, Intent extras) throws Exception {
        return Robolectric.buildActivity(AcceptWashActivity.class,
                extras.setClass(app, AcceptWashActivity.class).putExtra("wash-info", server.offer(job))).setup().get();
    }

    @Test
    public void acceptShowsTheOfferWithItsEtaAndASwipeAcceptsIt() throws Exception {
        agentSignedIn();
        AcceptWashActivity accept = offer(1, new Intent());
        assertEquals("7ABC123", text(accept, R.id.cust_car_lp));
        assertEquals("Standard", text(accept, R.id.cust_wash_type_text));
        assertEquals("4.8", text(accept, R.id.cust_avg_rating));
        // The ETA arrives after setup returns, so the test waits for it rather than asserting at
        // once.
        waitFor("the ETA", () -> text(accept, R.id.waiting_main_text).equals("1 min"));
        assertEquals("1 Dr Carlton B Goodlett Pl, San Francisco", text(accept, R.id.customer_address));
        // Opening the offer alone stores its job as active-job-id, before any swipe.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("active-job-id", null));

        swipeRight(accept.findViewById(R.id.acceptwash));
        // The destination extra carries the offer's coordinates as latitude,longitude.
        assertEquals("37.7793,-122.4193", nextStarted(WashNavActivity.class).getStringExtra("destination"));
        // Accepting moves job 1 to ACCEPTED and sets its agent_id to 1.
        assertEquals("ACCEPTED", server.record("jobs", 1).getString("status"));
        assertEquals("1", server.record("jobs", 1).getString("agent_id"));
    }

    @Test
    public void aTakenWashIsRefusedAndAnExpiredOfferCloses() throws Exception {
        agentSignedIn();
        // Job 6 is already taken on the server, so the swipe sends the agent back to MainActivity
        // with a toast and closes the offer.
        AcceptWashActivity taken = offer(6, new Intent());
        // A non-empty address shows the offer has loaded before the swipe.
        waitFor("the ETA", () -> !text(taken, R.id.customer_address).isEmpty());
        swipeRight(taken.findViewById(R.id.acceptwash));
        assertNotNull(nextStarted(MainActivity.class));
        assertEquals("Sorry, this wash has already been taken", ShadowToast.getTextOfLatestToast());
        assertTrue(taken.isFinishing());

        // With only 1500 ms left, the offer is expected to close back to MainActivity without
        // accepting, so job 1 stays OFFERED.
        AcceptWashActivity expired = offer(1, new Intent().putExtra("time_left", 1500L).putExtra("from_splash", "YES"));
        assertNotNull(nextStarted(MainActivity.class));
        assertTrue(expired.isFinishing());
        assertEquals("OFFERED", server.record("jobs", 1).getString("status"));

        // An offer the agent has left opens nothing when its time runs out.
        ActivityController<AcceptWashActivity> left = Robolectric.buildActivity(AcceptWashActivity.class, new Intent(app, AcceptWashActivity.class)
                .putExtra("wash-info", server.offer(1)).putExtra("time_left", 1500L).putExtra("from_splash", "YES")).setup();
        left.pause().stop().destroy();
        settle();
        // getNextStartedActivity gives null when no activity was started since the last one was
        // taken.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void navigationLeadsOnToTheBeforePhotoOfTheActiveJob() {
        // The navigation intent carries only the destination, yet the next screen gets job-id 1,
        // so the job comes from this preference. commit() writes it before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("active-job-id", "1").commit();
        // This destination is wrapped in brackets, unlike the plain form the offer sends, and must
        // still parse to the same latitude and longitude.
        WashNavActivity nav = Robolectric.buildActivity(WashNavActivity.class,
                new Intent(app, WashNavActivity.class).putExtra("destination", "[37.7793,-122.4193]")).setup().get();
        assertEquals(37.7793, nav.destination.latitude, 1e-9);
        assertEquals(-122.4193, nav.destination.longitude, 1e-9);
        click(nav, R.id.nav_arrived_button);
        assertEquals("1", nextStarted(BeforePicActivity.class).getStringExtra("job-id"));
    }

    @Test
    public void beforePhotoIsUploadedOrSkipped() throws Exception {
        // Job 1 is accepted through the API so the before-photo screen has an accepted job to
        // upload for.
        post("api/v1/agent/me/job/1/accept", "", agentSignedIn());
        Intent forJob = new Intent(app, BeforePicActivity.class).putExtra("job-id", "1");
        BeforePicActivity before = Robolectric.buildActivity(BeforePicActivity.class, forJob).setup().get();
        // The clicker asks for a picture and pickPicture supplies one. Only then does upload have
        // an image, which the server records as before_image.
        click(before, R.id.before_clicker);
        pickPicture(before);
        click(before, R.id.upload_before_button);
        assertEquals("1", nextStarted(WashProgressActivity.class).getStringExtra("job-id"));
        assertTrue(server.record("jobs", 1).has("before_image"));

        // A second screen built from the same intent skips the photo and still leads on to
        // WashProgressActivity for job 1.
        BeforePicActivity skipped = Robolectric.buildActivity(BeforePicActivity.class, forJob).setup().get();
        click(skipped, R.id.skip_before_button);
        assertEquals("1", nextStarted(WashProgressActivity.class).getStringExtra("job-id"));
    }

    @Test
    public void progressStartsAndStopsTheWashAndKeepsTheTimerAcrossRecreation() throws Exception {
        post("api/v1/agent/me/job/1/accept", "", agentSignedIn());
        // The progress screen is built without extras, so it finds the job through active-job-id.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("active-job-id", "1").commit();
        ActivityController<WashProgressActivity> first = Robolectric.buildActivity(WashProgressActivity.class).setup();
        Button button = first.get().findViewById(R.id.wash_start_stop_button);
        assertEquals("Swipe to Start wash", button.getText().toString());
        swipeRight(button);
        // wash-started turning true is the sign that the start went through.
        waitFor("the start", () -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("wash-started", false));
        // The chronometer's base is kept so that later screens can be checked to resume this timer
        // rather than restart it.
        long base = ((Chronometer) first.get().findViewById(R.id.wash_timer)).getBase();
        assertEquals("STARTED", server.record("jobs", 1).getString("status"));

        // The customer's phone is known once the accepted job has loaded.
        first.get().progressCall(button);
        // ACTION_CALL places the call directly, with the customer's number as a tel: URI.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15555550199", call.getDataString());
        // Without the call permission the dialer opens with the number.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        first.get().progressCall(button);
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());

        // The first screen is taken down fully so the next one is built fresh, as when the app is
        // left and reopened.
        first.pause().stop().destroy();
        // A return while the server cannot be reached keeps the running wash.
        String serverUrl = NorrivoUrlBuilder.baseUrl;
        // Pointing baseUrl at port 1 on the local host makes the next screen's requests fail. The
        // field is static and shared, so it is restored before the following screen is built.
        NorrivoUrlBuilder.baseUrl = "http://127.0.0.1:1/";
        Robolectric.buildActivity(WashProgressActivity.class).setup();
        settle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("wash-started", false));
        // The running wash is kept, and no other screen is opened.
        assertNull(shadowOf(app).getNextStartedActivity());
        NorrivoUrlBuilder.baseUrl = serverUrl;
        // With the server back, a third screen must show the same base as the first, so the
        // elapsed time survived both recreations, and its button now offers to stop.
        WashProgressActivity again = Robolectric.buildActivity(WashProgressActivity.class).setup().get();
        assertEquals(base, ((Chronometer) again.findViewById(R.id.wash_timer)).getBase());
        assertEquals("Swipe to Stop wash", text(again, R.id.wash_start_stop_button));
        swipeRight(again.findViewById(R.id.wash_start_stop_button));
        assertEquals("1", nextStarted(AfterPicActivity.class).getStringExtra("job-id"));
        // With true as the default, a missing key would also fail this check, so wash-started must
        // be stored as false, not removed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("wash-started", true));
    }

    @Test
    public void theCustomersCancellationStopsTheWashOnEitherScreen() throws Exception {
        post("api/v1/agent/me/job/1/accept", "", agentSignedIn());
        // The same cancellation is run on both screens in turn, each built without extras.
        for (Class<? extends Activity> screen : new Class[]{WashProgressActivity.class, BeforePicActivity.class}) {
            Activity shown = Robolectric.buildActivity(screen).setup().get();
            if (shown instanceof WashProgressActivity) {
                // On the progress screen the wash is started first, so the cancellation must also
                // end a running wash.
                swipeRight(shown.findViewById(R.id.wash_start_stop_button));
                waitFor("the start", () -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("wash-started", false));
            }
            // The push is sent again on every check until a dialog shows, so a push sent before
            // the screen listens is not lost.
            waitFor("the cancellation on " + screen.getSimpleName(), () -> {
                // The event goes to the agent-1 channel with job id 1 as its payload.
                server.trigger("job_cancelled_by_customer", "agent-1", "{\"id\":\"1\"}");
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            });
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Wash Cancelled by Customer", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The neutral button leads back to MainActivity.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            assertNotNull(nextStarted(MainActivity.class));
            // Clears the latest dialog, so the second screen's wait cannot be met by the first
            // screen's dialog.
            ShadowDialog.reset();
        }
        assertEquals("CANCELLED", server.record("jobs", 1).getString("status"));
        // The next wash starts afresh.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("wash-started", false));
    }

    @Test
    public void afterPhotoIsUploadedOrSkippedAndTheJobCompletes() throws Exception {
        // alex holds the first signed-in agent's token, used for every API call on job 1.
        String alex = agentSignedIn();
        post("api/v1/agent/me/job/1/accept", "", alex);
        // The wash is started through the API so the after-photo screen finds a running job.
        post("api/v1/agent/me/job/start", "", alex);
        AfterPicActivity after = Robolectric.buildActivity(AfterPicActivity.class,
                new Intent(app, AfterPicActivity.class).putExtra("job-id", "1")).setup().get();
        click(after, R.id.after_clicker);
        pickPicture(after);
        click(after, R.id.upload_after_button);
        assertEquals("1", nextStarted(RateWashActivity.class).getStringExtra("job-id"));
        assertEquals("COMPLETED", server.record("jobs", 1).getString("status"));
        assertTrue(server.record("jobs", 1).has("after_image"));

        // A second agent, signed in with another phone and password (%2B is the encoded plus
        // sign), starts job 6 for the skip path.
        post("api/v1/agent/me/job/start", "", agentSignedIn("%2B15555550102", "agent456"));
        AfterPicActivity skipped = Robolectric.buildActivity(AfterPicActivity.class,
                new Intent(app, AfterPicActivity.class).putExtra("job-id", "6")).setup().get();
        click(skipped, R.id.skip_after_button);
        assertEquals("6", nextStarted(RateWashActivity.class).getStringExtra("job-id"));
        // Skipping the photo still completes the job.
        assertEquals("COMPLETED", server.record("jobs", 6).getString("status"));
    }

    @Test
    public void ratingShowsTheWashAndNeedsAtLeastOneStar() throws Exception {
        String alex = agentSignedIn();
        post("api/v1/agent/me/job/1/accept", "", alex);
        // Job 1 is taken through every step by API (accept, before picture, start, after picture,
        // complete), so the rating screen has a duration and both images to show.
        upload("api/v1/agent/me/job/before_pic", "before_pic", alex);
        post("api/v1/agent/me/job/start", "", alex);
        upload("api/v1/agent/me/job/after_pic", "after_pic", alex);
        post("api/v1/agent/me/job/complete", "", alex);
        RateWashActivity rate = Robolectric.buildActivity(RateWashActivity.class,
                new Intent(app, RateWashActivity.class).putExtra("job-id", "1")).setup().get();
        // The pattern accepts 00:00:00 to 00:00:09, since the steps above run within seconds of
        // each other.
        waitFor("the duration", () -> text(rate, R.id.elapsed_time).matches("00:00:0\\d"));
        waitFor("both pictures", () -> ((android.widget.ImageView) rate.findViewById(R.id.before_image)).getDrawable() != null
                && ((android.widget.ImageView) rate.findViewById(R.id.after_image)).getDrawable() != null);

        // Submitting with no star chosen shows an alert instead of leaving the screen.
        click(rate, R.id.rateSubmit);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("You must rate the Wash before you can continue", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        // Choosing the fourth star gives the rating that the server stores as 4.
        click(rate, R.id._4star);
        click(rate, R.id.rateSubmit);
        assertNotNull(nextStarted(MainActivity.class));
        assertEquals("Your rating has been submitted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(4, server.record("jobs", 1).getInt("agent_rating"));
    }
}
