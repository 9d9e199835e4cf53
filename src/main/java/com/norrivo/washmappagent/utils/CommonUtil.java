package com.norrivo.washmappagent.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.VolleyError;
import com.pusher.pushnotifications.PushNotifications;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: parsing, request logging, error logging, reading a picked image,
 * the keyboard, and the push interests of this device.
 */
public class CommonUtil {

    /**
     * Returns 0 when the text is not a whole number.
     */
    public static long convertToLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Logs a request before it is sent. Only the param and header names are logged, so passwords,
     * one-time codes and the session token stay out of the log.
     */
    public static void logDebug(String tag, String url, String method, Map<String, String> params, Map<String, String> headers) {
        Log.d(tag, method + " " + url + " params == " + (params == null ? null : params.keySet()) + " headers == " + (headers == null ? null : headers.keySet()));
    }

    /**
     * Logs which Volley error a request ended in, with the HTTP status and body when a response
     * arrived.
     */
    public static void showNetworkErrorMessages(String tag, VolleyError error) {
        if (error.networkResponse != null) {
            Log.e(tag, error.getClass().getSimpleName() + " status == " + error.networkResponse.statusCode + " body == "
                    + (error.networkResponse.data == null ? "" : new String(error.networkResponse.data, StandardCharsets.UTF_8)));
        } else {
            Log.e(tag, error.getClass().getSimpleName() + " without a response: " + error.getMessage());
        }
    }

    /**
     * The one-time code in an SMS is its longest run of digits, so "Code 4821, valid 10 min" gives
     * "4821"; an SMS without digits gives "".
     */
    public static String codeFromSms(String message) {
        Matcher numbers = Pattern.compile("[0-9]+").matcher(message);
        String code = "";
        while (numbers.find()) if (numbers.group().length() > code.length()) code = numbers.group();
        return code;
    }

    public static byte[] getBytesFromUri(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Adds the interest to this device, so pushes sent to it reach the device.
     */
    public static void subscribePusherPushNotification(String interest) {
        PushNotifications.addDeviceInterest(interest);
    }

    public static void removePusherPushNotificationInterest(String interest) {
        PushNotifications.removeDeviceInterest(interest);
    }
}
