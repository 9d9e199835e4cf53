// Stand-in for Pusher Beams (com.pusher.pushnotifications), a push service not served here. It keeps
// the device's interests in the device's preferences, as the service would for this device.
package com.pusher.pushnotifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class PushNotifications {
    private static SharedPreferences store;

    public static void start(Context context, String instanceId) {
        store = context.getSharedPreferences("beams-" + instanceId, Context.MODE_PRIVATE);
    }

    public static void setDeviceInterests(Set<String> interests) {
        store.edit().putStringSet("interests", new HashSet<>(interests)).apply();
    }

    public static void addDeviceInterest(String interest) {
        Set<String> interests = new HashSet<>(store.getStringSet("interests", new HashSet<>()));
        interests.add(interest);
        setDeviceInterests(interests);
    }

    public static void removeDeviceInterest(String interest) {
        Set<String> interests = new HashSet<>(store.getStringSet("interests", new HashSet<>()));
        interests.remove(interest);
        setDeviceInterests(interests);
    }

    public static void setOnMessageReceivedListenerForVisibleActivity(Activity activity,
                                                                      PushNotificationReceivedListener listener) {
    }
}
