// Stand-in for Assent (com.afollestad.assent), served only as a pre-androidx build, which an androidx
// toolbar activity cannot extend: runtime permissions asked through the resumed AssentActivity.
package com.afollestad.assent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public final class Assent {
    static AssentActivity activity;
    static final Map<Integer, AssentCallback> pending = new HashMap<>();

    public static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(AssentCallback callback, int requestCode, String... permissions) {
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
