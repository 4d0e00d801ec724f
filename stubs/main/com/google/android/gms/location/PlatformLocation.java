package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Part of the location stand-ins (stubs/): they take every fix of Android's own GPS provider.
 */
@SuppressLint("MissingPermission")
final class PlatformLocation {
    private PlatformLocation() {
    }

    static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static void listen(Context context, android.location.LocationListener listener) {
        // Play services instead fuses GPS with network and sensor sources when choosing fixes.
        manager(context).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
    }

    static void stop(Context context, android.location.LocationListener listener) {
        manager(context).removeUpdates(listener);
    }

    static Location last(Context context) {
        return manager(context).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
