/*
 * Lazily created single holder of the private LOCATION_PREFS file, built from the application
 * context; notifications count as enabled until NOTIFICATIONS_ENABLED is stored as false.
 */
package it.cybenex.app.and.location;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationPreferences {

    private SharedPreferences prefs;

    private static LocationPreferences instance;

    private LocationPreferences(Context context) {
        this.prefs = context.getSharedPreferences("LOCATION_PREFS", Context.MODE_PRIVATE);
    }

    public static LocationPreferences getInstance(Context context) {
        if( instance == null) {
            instance = new LocationPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public boolean areNotificationsEnabled() {
        return prefs.getBoolean("NOTIFICATIONS_ENABLED", true);
    }
}
