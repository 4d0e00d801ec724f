package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (stubs/): the location stand-ins in this
 * folder are always there, so it answers SUCCESS.
 */
public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
