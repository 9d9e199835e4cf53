// Stand-in for Fabric (io.fabric.sdk.android), a crash-reporting SDK not served here.
package io.fabric.sdk.android;

public abstract class Kit {
}
