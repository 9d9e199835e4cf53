// Stand-in for Crashlytics (com.crashlytics.android), a crash-reporting kit not served here: it takes
// the user fields that reports would carry; no report leaves this machine.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
