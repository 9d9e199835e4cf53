// Stand-in for Fabric (io.fabric.sdk.android), a crash-reporting SDK not served here: starting it
// with its kits does nothing; no report leaves this machine.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    public static void with(Context context, Kit... started) {
    }
}
