// Stand-in for Google Play services (com.google.android.gms.location): how often fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    long interval;
    long fastestInterval;
    int priority;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /**
     * Play services uses priority to choose accuracy; LocationServices here never passes it on.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
