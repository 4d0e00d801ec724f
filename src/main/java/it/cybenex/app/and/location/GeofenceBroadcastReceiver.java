/*
 * Forwards each geofence broadcast it receives, unchanged, to GeofenceService as queued background
 * work.
 */
package it.cybenex.app.and.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceService.enqueueGeofenceWork(context, intent);
    }
}
