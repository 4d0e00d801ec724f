/*
 * Turns devices that carry coordinates into 700-metre circular geofences keyed by device address
 * and registers them with the Play services geofencing client. Each registration delivers events
 * through one shared broadcast PendingIntent aimed at GeofenceBroadcastReceiver, which hands them
 * to GeofenceService. The collected fence list is instance state, rebuilt on every registerDevices
 * call. The result of each add request comes back to onComplete, which only logs it.
 */
package it.cybenex.app.and.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.logging.Logger;

import it.cybenex.app.and.model.ControlDevice;

import java.util.ArrayList;
import java.util.List;

public class GeofenceManager implements OnCompleteListener {

    private static final String TAG = "GeofenceManager";
    private Context context;
    private PendingIntent pendingIntent;

    private GeofencingClient client;
    private List<Geofence> geofences = new ArrayList<>();

    public GeofenceManager(Context context) {
        this.context = context.getApplicationContext();
        client = LocationServices.getGeofencingClient(this.context);
    }

    /**
     * The PendingIntent is built once and reused; request code 0 with FLAG_UPDATE_CURRENT always
     * yields the same broadcast to the receiver. It is mutable, since geofencing adds the event to
     * it.
     */
    private PendingIntent getPendingIntent() {
        if ( pendingIntent != null ) {
            return pendingIntent;
        }

        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        return pendingIntent;
    }

    protected GeofencingRequest buildRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER makes the service fire an enter event at once when the phone is
        // already inside a fence at registration time.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);
        return builder.build();
    }

    public synchronized void registerDevices(List<ControlDevice> devices) {
        // The list is rebuilt from the given devices only, so fences gathered by earlier calls on
        // this instance are left out of later requests.
        geofences.clear();

        for( ControlDevice device: devices ) {
            // Devices without an address are skipped because the address becomes the geofence
            // request ID that GeofenceService reads back.
            if (device == null || device.getAddress() == null)
                continue;
            if( !device.hasLocation() )
                continue;
            double latitude = device.getLatitude();
            double longitude = device.getLongitude();
            Logger.d(TAG, "Found a device with geo information associated (" + latitude + "," + longitude + ")");

            Geofence fence = new Geofence.Builder()
                    .setCircularRegion(
                            latitude,
                            longitude,
                            700
                    )
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setRequestId(device.getAddress())
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build();
            geofences.add(fence);

            try {

                // Without fine location permission the whole method returns, so devices after this
                // one are neither added nor registered.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED  ) {
                    Logger.e(TAG, "No Access Location permission ");
                    return;
                }

                // A request is sent once per device with a location, and each carries every fence
                // collected so far; with devices A then B, the first request holds A and the
                // second holds A and B.
                client.addGeofences(buildRequest(), getPendingIntent())
                        .addOnCompleteListener(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onComplete(@NonNull Task task) {
        if (!task.isSuccessful()) {
            Logger.e(TAG, "oncomplete geofence error: " + task.getException());
        } else {
            Logger.d(TAG, "oncomplete geofence ");
        }
    }
}
