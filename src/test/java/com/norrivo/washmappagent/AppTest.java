package com.norrivo.washmappagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;


import com.a1985.washmappuilibrary.helpers.NorrivoAgentPusherHelper;
import com.a1985.washmappuilibrary.helpers.NorrivoUrlBuilder;
import com.norrivo.backend.BackendServer;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in backend on free ports of this machine, points the app's settings at it, and
 * sets up the app as a device does at start (its content providers, the granted permissions).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start("127.0.0.1", 0, 0);
        NorrivoUrlBuilder.baseUrl = server.baseUrl();
        NorrivoAgentPusherHelper.host = "127.0.0.1";
        NorrivoAgentPusherHelper.port = server.channelPort();
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            @SuppressWarnings("unchecked")
            Class<ContentProvider> type = (Class<ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(type).create(provider);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    @After
    public void stopBackend() throws Exception {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as network answers arrive on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Checks that the app wrote no line holding the secret to the device log. */
    protected static void assertNotLogged(String secret) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(secret));
    }

    /** Lets the requests in flight land, for checks that nothing more happens. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor("a while", () -> System.currentTimeMillis() > end);
    }

    /** Waits for the next screen the app starts and returns its intent. */
    protected Intent nextStarted(Class<? extends Activity> expected) {
        Intent[] found = new Intent[1];
        waitFor(expected.getSimpleName(), () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(expected.getName())))
                next = shadowOf(app).getNextStartedActivity();
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    /** Waits for the next screen started for a result, of the given class or action. */
    protected ShadowActivity.IntentForResult nextStartedForResult(Activity from, String classOrAction) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(classOrAction, () -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (classOrAction.equals(next.intent.getAction())
                        || next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(classOrAction)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Takes a picture through the image picker the screen opens, and hands it back to the screen. */
    protected void pickPicture(Activity screen) throws Exception {
        ShadowActivity.IntentForResult crop = nextStartedForResult(screen, CropImageActivity.class.getName());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = nextStartedForResult(cropper, Intent.ACTION_GET_CONTENT);
        File file = new File(app.getCacheDir(), "picked.png");
        Files.write(file.toPath(), picture());
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Opens the next screen the app starts, as Android would. */
    protected <T extends Activity> T open(Class<T> expected) {
        return Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** A POST to the backend as an app that is not under test would make it; returns the payload. */
    protected JSONObject post(String path, String form) throws Exception {
        return post(path, form, null);
    }

    protected JSONObject post(String path, String form, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        if (token != null) connection.setRequestProperty("Session-Token", token);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return payload(connection);
    }

    protected JSONObject get(String path, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestProperty("Session-Token", token);
        return payload(connection);
    }

    private static JSONObject payload(HttpURLConnection connection) throws Exception {
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("payload");
    }

    /** A multipart upload of one picture, as the photo screens send it. */
    protected void upload(String path, String field, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Session-Token", token);
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=b");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("--b\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"image.png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(picture());
            out.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().close();
    }

    /** A picture as the camera would give it: one of the app's own images. */
    protected byte[] picture() throws Exception {
        try (java.io.InputStream in = app.getResources().openRawResource(R.drawable.vehicle_photo_bg)) {
            return in.readAllBytes();
        }
    }

    /** Signs in as a seeded user through the backend and keeps the session, as the sign-in screens do. */
    protected void signedInAs(String key, String path, String form) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, post(path, form).getString("token")).commit();
    }

    /** Alex, the seeded agent with no running job; returns the session token. */
    protected String agentSignedIn() throws Exception {
        return agentSignedIn("%2B15555550101", "agent123");
    }

    protected String agentSignedIn(String phone, String password) throws Exception {
        signedInAs("agent-session", "api/v1/agent/signin", "phone_number=" + phone + "&password=" + password);
        return PreferenceManager.getDefaultSharedPreferences(app).getString("agent-session", null);
    }

    protected String ownerSignedIn() throws Exception {
        signedInAs("owner-session", "api/v1/company/signin", "email=owner%40sparkle.test&password=owner123");
        return PreferenceManager.getDefaultSharedPreferences(app).getString("owner-session", null);
    }
}
