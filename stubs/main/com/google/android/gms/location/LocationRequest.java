package com.google.android.gms.location;

/**
 * Stand-in for Play services' location request (stubs/): the stand-in clients hand on every fix,
 * so the priority and intervals are only recorded.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
