/*
 * Launch screen that sets up crash reporting and push notifications, obtains four runtime
 * permissions, then routes to a screen chosen by the stored session. onCreate calls init directly
 * when every permission is already granted; otherwise it requests them, and
 * onRequestPermissionsResult calls init once all are granted. init checks for an owner session
 * before an agent session. For agents, fromFCMNotification may open the wash acceptance screen
 * from notification extras in place of the main screen. Every route finishes this activity, so it
 * does not stay on the back stack.
 */
package com.norrivo.washmappagent;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.firebase.messaging.RemoteMessage;
import com.pusher.pushnotifications.PushNotificationReceivedListener;
import com.pusher.pushnotifications.PushNotifications;
import com.norrivo.washmappagent.utils.CommonUtil;

import io.fabric.sdk.android.Fabric;

import java.util.HashSet;
import java.util.Set;

public class SplashActivity extends AppCompatActivity {

    /**
     * Request code shared by the first request and each delayed re-request, so every answer comes
     * back to the same case in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private long time_left = 0;
    private static final String TAG = "SplashActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers Crashlytics together with its NDK kit, so native crashes are reported as well
        // as Java ones.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        //SET INTEREST
        Set<String> interests = new HashSet<String>();
        // The set holds only this one interest, so the device is subscribed to pushes published to
        // it and no other.
        interests.add("debug-hello");

        // The push client is started before the interests are set on the next line.
        PushNotifications.start(getApplicationContext(),  "YOUR_PUSHER_INSTANCE_ID");
        PushNotifications.setDeviceInterests(interests);

        // All four permissions must already be granted to skip the request; a single missing one
        // triggers a request for all four, and the system prompts only for those not yet granted.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED

                && (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED)

                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)

                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED)
        )
        ) {
            init();
        } else {

            // The answer arrives asynchronously in onRequestPermissionsResult; init is not called
            // on this path, so navigation waits for the user.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CALL_PHONE
                    },
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    /**
     * Only the presence of the session keys in the default shared preferences is checked, not
     * their values; when both keys exist, the owner session wins.
     */
    private void init() {
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("owner-session")) {
            startActivity(new Intent(getApplicationContext(), OwnerMainActivity.class));
            finish();
        } else if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("agent-session")) {
            // If the launch carried agent details, fromFCMNotification has already started the
            // acceptance screen, so the main screen is skipped; the splash finishes either way.
            if (!fromFCMNotification()) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
            finish();
        } else {
            startActivity(new Intent(getApplicationContext(), MainLandingActivity.class));
            finish();
        }
    }

    /**
     * Scans the launch intent's extras for an "agent_detail" entry and starts the acceptance
     * screen with its value; returns true only then, and false when there are no extras or no such
     * key.
     */
    private boolean fromFCMNotification() {
        boolean fromFcm=false;
        if (getIntent().getExtras() != null) {
            // Read before the key loop, whose order is not fixed; a missing sent time counts as 0.
            String sentTime = String.valueOf(getIntent().getExtras().get("google.sent_time"));
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d(TAG, "Key: ==>> " + key + " Value: ==>> " + value);
                if (key.equalsIgnoreCase("google.sent_time")) {
                    sentTime = value.toString();
                }
                if (key.equalsIgnoreCase("agent_detail")) {

                    // Age is the milliseconds since the message was sent. For example, a message
                    // sent 15000 ms ago gives time_left 45000, and one older than 60 s gives a
                    // negative time_left.
                    long age = (System.currentTimeMillis() - CommonUtil.convertToLong(sentTime));
                    Log.d(TAG, "fromFCMNotification: age ==>>" + age);
                    Log.d(TAG, "webSocketSubscribe: new_wash_request -- PUSHER-DATA ==>> " + value);
                    Intent intent = new Intent(getApplicationContext(), AcceptWashActivity.class);
                    intent.putExtra("wash-info", value.toString());
                    intent.putExtra("from_splash","YES");
                    // the wash request can be accepted for 60 seconds after it was sent
                    intent.putExtra("time_left", 60000L - age);
                    startActivity(intent);
                    fromFcm=true;
                    // Only the first "agent_detail" entry is used; stopping here keeps a second
                    // acceptance screen from starting.
                    break;
                }
            }
        }
        return fromFcm;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // While this activity is in the foreground, incoming push messages go to this listener,
        // which only logs them.
        PushNotifications.setOnMessageReceivedListenerForVisibleActivity(this, new PushNotificationReceivedListener() {
            @Override
            public void onMessageReceived(RemoteMessage remoteMessage) {
                Log.d(TAG, "onMessageReceived: ==>> " + remoteMessage);
            }
        });
    }
    /**
     * Marked as needing API 23, the level at which Activity.shouldShowRequestPermissionRationale
     * exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // Ends up true only when the loop passes every result without meeting a denial; an
                // empty result set, as when the request is interrupted, leaves it false and init
                // is not called.
                boolean permissionGranted = false;
                for (int index = 0; index < permissions.length; index++) {
                    String permission = permissions[index];
                    // Results are checked in request order, and handling stops at the first denied
                    // permission, so each answer leads to at most one prompt or redirect.
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        // With no rationale to show after a denial, the system will not prompt
                        // again, so the app's settings page is the only way left, and the splash
                        // closes instead of waiting.
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            //user has denied permanently
                            Toast.makeText(this, getResources().getString(R.string.please_allow_permissions_for_better_experience), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                            intent.setData(uri);
                            this.startActivity(intent);
                            this.finish();
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.please_allow_permissions_for_better_experience), Toast.LENGTH_LONG).show();
                            // Re-asks for the same permissions after 1000 ms on the main thread;
                            // that answer re-enters this method with the same request code.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityCompat.requestPermissions(SplashActivity.this, permissions, MY_PERMISSIONS_REQUEST_LOCATION);
                                }
                            }, 1000);
                        }
                    } else {
                        permissionGranted = true;
                        continue;
                    }
                    // Reached only after a denial, so init is held back until a later answer
                    // grants everything.
                    permissionGranted = false;
                    break;
                }
                // For example, answers granted, granted, denied, granted stop at the third entry
                // with false; four granted answers leave it true and navigation begins.
                if (permissionGranted) {
                    init();
                }
            }
        }
    }
}
