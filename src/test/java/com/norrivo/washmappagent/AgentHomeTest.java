/*
 * Drives MainActivity under Robolectric against the backend that AppTest starts. It checks that
 * the agent's profile fills the drawer, that positions reach the server, and that the place picker
 * fills the search bar. It also checks that a resume routes to the job or rating screen, that menu
 * items start their screens, and that a pushed request opens the offer. Each test signs an agent
 * in through the backend before building any activity, so the stored session is already there at
 * start. Network answers land on other threads, so every check polls with waitFor, and positions
 * are read from the server's record rather than from the app.
 */
package com.norrivo.washmappagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.a1985.washmappuilibrary.NorrivoSearchBar;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/** The agent's home: profile, map and position, search, the running job, the menu and the pushed offer. */
@Config(shadows = KnownPlaces.class)
public class AgentHomeTest extends AppTest {

    /**
     * Builds the splash screen first so the app's own start-up routing chooses MainActivity. It
     * returns only once the drawer title shows agentName, which proves the profile request has
     * answered.
     */
    private ActivityController<MainActivity> launch(String agentName) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // MainActivity is built from the intent the splash screen actually started, so any extras
        // it set reach the activity; nextStarted fails the test on timeout if that intent never
        // comes.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
        waitFor("the profile", () -> agentName.equals(((TextView) home.get().findViewById(R.id.nav_title)).getText().toString()));
        return home;
    }

    /**
     * Shortcut for tests that signed in with agentSignedIn() and its default phone, whose profile
     * name is the one awaited here.
     */
    private MainActivity home() {
        return launch("Alex Rivera").get();
    }

    /**
     * The drawer menu may be filled after setup, so this waits for the item to exist before
     * looking it up again to return it.
     */
    private MenuItem menu(MainActivity home, int id) {
        waitFor("the menu", () -> ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(id) != null);
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /**
     * Builds a GPS-provider location at the given coordinates, stamped with the current time.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Reads the server's agents record 1 and joins its location array as "lat,lng" with Java's
     * double formatting, so 37.70 comes back as "37.7". It gives null while the server holds no
     * location, which keeps waitFor polling instead of failing on a parse.
     */
    private String agentPosition() {
        JSONArray at = server.record("agents", 1).optJSONArray("location");
        return at == null ? null : at.optDouble(0) + "," + at.optDouble(1);
    }

    @Test
    public void homeShowsProfileAndSendsPositionOnCameraIdleAndOnEachFix() throws Exception {
        agentSignedIn();
        // The provider is enabled and given a fix before the activity is launched, so the activity
        // already has a last known position when it starts.
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.simulateLocation(fix(37.70, -122.40));

        ActivityController<MainActivity> controller = launch("Alex Rivera");
        MainActivity home = controller.get();
        assertEquals("alex@sparkle.test", ((TextView) home.findViewById(R.id.nav_desc)).getText().toString());
        assertEquals("Sparkle Wash Co", ((TextView) home.findViewById(R.id.agent_company_name)).getText().toString());
        // The last known position centres the map; when the camera settles it is sent.
        waitFor("the position at camera idle", () -> "37.7,-122.4".equals(agentPosition()));
        // Each new fix is sent too.
        gps.simulateLocation(fix(37.71, -122.41));
        waitFor("the position of the fix", () -> "37.71,-122.41".equals(agentPosition()));
        // Back from the background, the fixes are sent again.
        controller.pause().stop().restart().resume();
        // This fix is given only after the full pause, stop, restart and resume cycle, so it
        // reaches the server only if updates are received again after the return.
        gps.simulateLocation(fix(37.72, -122.42));
        waitFor("the position after a return", () -> "37.72,-122.42".equals(agentPosition()));
    }

    @Test
    public void searchShowsThePlaceFoundByThePicker() throws Exception {
        agentSignedIn();
        MainActivity home = home();
        NorrivoSearchBar bar = home.findViewById(R.id.main_search_bar);
        // Clicking before a listener is attached would start no picker, so the test waits for the
        // listener first.
        waitFor("the search bar's listeners", () -> bar.searchText.hasOnClickListeners());
        bar.searchText.performClick();
        // waitForPicker also checks the request code the app used.
        ShadowActivity.IntentForResult picker = waitForPicker(home);

        PlaceAutocompleteActivity places = Robolectric.buildActivity(PlaceAutocompleteActivity.class, picker.intent).setup().get();
        // The picker is built from the app's own intent; the test types into the first child of
        // its content form and clicks the second, relying on that layout to produce a result.
        ViewGroup form = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Coit Tower");
        form.getChildAt(1).performClick();
        // Hands the picker's result code and intent back to MainActivity as Android would on
        // return; this is the path that writes KnownPlaces.ADDRESS into the search bar.
        shadowOf(home).receiveResult(picker.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals(KnownPlaces.ADDRESS, bar.searchText.getText().toString());
        // The camera settles on the place and keeps it.
        settle();
        assertEquals(KnownPlaces.ADDRESS, bar.searchText.getText().toString());
    }

    @Test
    public void resumeLeadsToTheRunningJobOrThePendingRating() throws Exception {
        // A second seeded agent, with the phone's plus sign URL-encoded as %2B for the form body.
        // The first screen this agent's launch starts is WashNavActivity, with the job destination
        // as a bracketed "lat,lng" string.
        String bo = agentSignedIn("%2B15555550102", "agent456");
        ActivityController<MainActivity> home = launch("Bo Chen");
        assertEquals("[37.7858,-122.4065]", nextStarted(WashNavActivity.class).getStringExtra("destination"));

        // The job state is changed on the server directly, and pause then resume makes the
        // activity check again and route to the progress screen.
        post("api/v1/agent/me/job/start", "", bo);
        home.pause().resume();
        assertNotNull(nextStarted(WashProgressActivity.class));

        post("api/v1/agent/me/job/complete", "", bo);
        home.pause().resume();
        assertEquals("6", nextStarted(RateWashActivity.class).getStringExtra("job-id"));

        // A resume that cannot reach the server keeps the agent signed in.
        NorrivoUrlBuilder.baseUrl = "http://127.0.0.1:1/";
        // With the base URL unreachable, the resume's request fails. settle gives it time to fail,
        // and the failure must neither clear the stored session nor start any screen.
        home.pause().resume();
        settle();
        assertEquals(bo, PreferenceManager.getDefaultSharedPreferences(app).getString("agent-session", null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void menuOpensOrdersHelpAndMapAndLogsOut() throws Exception {
        String token = agentSignedIn();
        MainActivity home = home();
        // Menu selections call the activity's listener method directly instead of tapping the
        // drawer.
        home.onNavigationItemSelected(menu(home, R.id.agent_orders));
        assertNotNull(nextStarted(OrderHistoryActivity.class));
        home.onNavigationItemSelected(menu(home, R.id.agent_help));
        assertNotNull(nextStarted(HelpActivity.class));
        home.onNavigationItemSelected(menu(home, R.id.agent_map));
        assertNotNull(nextStarted(MainActivity.class));

        // Logout must route to the splash screen, clear the stored session and end it on the
        // server as well.
        home.onNavigationItemSelected(menu(home, R.id.agent_logout));
        assertNotNull(nextStarted(SplashActivity.class));
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("agent-session", null));
        try {
            // HttpURLConnection's getInputStream throws IOException for an error status, so the
            // server's refusal of the old token surfaces as the caught exception.
            post("api/v1/agent/me/location/current", "lat=1&lng=1", token);
            fail("the session still works");
        } catch (java.io.IOException expected) {
            // 401: the server ended the session
        }
    }

    @Test
    public void aWashRequestPushedOnTheAgentsChannelOpensTheOffer() throws Exception {
        agentSignedIn();
        home();
        // Polling on trigger matters because a push made before the app subscribes would reach
        // nobody. The wait only ends once trigger reports a positive count for the agent's
        // channel.
        String offer = server.offer(1);
        waitFor("the channel subscription", () -> server.trigger("new_wash_request", "agent-1", offer) > 0);
        // The pushed body must pass unchanged into the offer screen as its "wash-info" extra.
        assertEquals(offer, nextStarted(AcceptWashActivity.class).getStringExtra("wash-info"));
    }

    /**
     * Each poll takes the next intent started for a result and keeps it only if it targets the
     * picker; any other such intent is taken off the queue and lost. The one-slot array carries
     * the match out of the lambda. The request code asserted here must match the one the app uses
     * for the picker.
     */
    private static ShadowActivity.IntentForResult waitForPicker(Activity home) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor("the place picker", () -> (found[0] = shadowOf(home).getNextStartedActivityForResult()) != null
                && found[0].intent.getComponent().getClassName().equals(PlaceAutocompleteActivity.class.getName()));
        assertEquals(29876, found[0].requestCode);
        return found[0];
    }
}
