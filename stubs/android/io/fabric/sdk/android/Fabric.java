// Stand-in for Fabric (io.fabric.sdk.android), a crash-reporting SDK not served here: it keeps the
// kits it was started with; no report leaves this machine.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class Fabric {
    private static List<Kit> kits;

    public static void with(Context context, Kit... started) {
        kits = Arrays.asList(started);
    }
}
