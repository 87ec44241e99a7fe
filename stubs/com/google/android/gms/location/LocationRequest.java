// Stand-in for Google Play services' LocationRequest: the interval and priority of wanted fixes.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 3600000L;
    private long fastestInterval = -1;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** Without an explicit fastest interval, fixes come at most once per interval. */
    public long getFastestInterval() {
        // Unset, this returns the interval; Play services defaults it to one sixth.
        return fastestInterval < 0 ? interval : fastestInterval;
    }
}
