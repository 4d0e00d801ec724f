/*
 * Reacts to geofence transitions and to two app signals by working out which stored devices lie
 * within 700 metres of a position, then updating device notifications. onHandleWork picks one of
 * three paths by the intent: a clear request wipes the saved position and notification, a
 * device-store update re-runs the proximity check at the last saved position, and anything else is
 * parsed as a geofencing event whose triggering location is checked. The last position that had
 * nearby devices is kept in the private GeofencePreferences file as float Latitude and Longitude.
 * onCreate opens that file before any work is handled.
 */
package it.cybenex.app.and.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import app.logging.Logger;

import it.cybenex.app.and.db.DeviceStore;
import it.cybenex.app.and.helper.NotificationHelper;
import it.cybenex.app.and.model.ControlDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeofenceService extends JobIntentService {

    private SharedPreferences prefs;

    /**
     * Removes the saved position and cancels the notification, so a later store update has nothing
     * to re-check; commit writes synchronously before the notification is cancelled.
     */
    private void resetPosition() {
        try {

            SharedPreferences.Editor edit = prefs.edit();
            edit.remove("Latitude");
            edit.remove("Longitude");
            edit.commit();
            NotificationHelper.cancelNotification(getApplicationContext());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void enqueueGeofenceWork(Context context, Intent intent) {
        // Every enqueue of this service uses the same fixed job ID 573.
        enqueueWork(context, GeofenceService.class, 573, intent);
    }

    private String transitionName(int transitionType) {
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "GEOFENCE_TRANSITION_ENTER";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "GEOFENCE_TRANSITION_EXIT";
            default:
                return "GEOFENCE_TRANSITION_UNKNOWN";
        }
    }

    /**
     * Builds a log line such as "GEOFENCE_TRANSITION_ENTER: addrA, addrB", where each ID is the
     * device address that GeofenceManager set as the request ID.
     */
    private String buildTransitionMessage(int transitionType, List<Geofence> triggeringGeofences) {
        String triggerMessage = transitionName(transitionType);

        // Get the IDs of each geofence that was triggered
        ArrayList<String> triggerList = new ArrayList<>();
        for (Geofence geofence : triggeringGeofences) {
            triggerList.add(geofence.getRequestId());
        }

        String triggerIDs = TextUtils.join(", ", triggerList);

        return triggerMessage + ": " + triggerIDs;
    }

    /**
     * Collects devices within 700 metres of the point, the same radius GeofenceManager gives each
     * fence, and sorts them nearest first. A non-empty result refreshes the device notifications
     * and saves the point; an empty result clears both through resetPosition.
     */
    private void notifyNearbyDevices(final double latitude, final double longitude) {
        try {

            DeviceStore.init(getApplicationContext());

            List<ControlDevice> tmpDevices = DeviceStore.get().getDevices();
            final List<ControlDevice> devices = new ArrayList<>();
            for (int i = 0; i < tmpDevices.size(); ++i) {
                ControlDevice controlDevice = tmpDevices.get(i);
                if (controlDevice != null && controlDevice.hasLocation()) {

                    float[] results = new float[1];

                    // distance in meters
                    Location.distanceBetween(latitude, longitude, controlDevice.getLatitude(), controlDevice.getLongitude(), results);
                    // Strictly under 700 metres: a device at exactly 700 metres is left out.
                    if (results[0] < 700) {
                        devices.add(controlDevice);
                    }
                }
            }

            // Distances are recomputed on every comparison rather than cached; ties compare as 0,
            // and since Collections.sort is stable they keep their order from the filtered list.
            Collections.sort(devices, new Comparator<ControlDevice>() {
                public int compare(ControlDevice o1, ControlDevice o2) {

                    float[] results1 = new float[1];
                    float[] results2 = new float[1];

                    // distance in meters
                    Location.distanceBetween(latitude, longitude, o1.getLatitude(), o1.getLongitude(), results1);
                    Location.distanceBetween(latitude, longitude, o2.getLatitude(), o2.getLongitude(), results2);

                    if (results1[0] < results2[0]) {
                        return -1;
                    } else if (results1[0] > results2[0]) {
                        return 1;
                    }
                    return 0;
                }
            });

            if (devices.size() > 0) {
                NotificationHelper.updateDeviceNotifications(getApplicationContext(), devices);

                SharedPreferences.Editor edit = prefs.edit();
                // Stored as floats, so the reload in onHandleWork reads back float-rounded
                // coordinates.
                edit.putFloat("Latitude", (float)latitude);
                edit.putFloat("Longitude", (float)longitude);
                edit.commit();
            } else {
                resetPosition();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("GeofencePreferences", MODE_PRIVATE);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        try {
            // Checked before the other flag, so an intent carrying both extras only clears.
            if (intent.hasExtra("ClearNofitifcation")) {
                Logger.d("GeofenceTransitionsIS", "Clearing notification");
                resetPosition();
            }
            else if (intent.hasExtra("DeviceStoreUpdated")) {
                Logger.d("GeofenceTransitionsIS", "device store updated");

                // Without a saved position there is nothing to re-check, so a store update is
                // ignored.
                if (prefs.contains("Longitude") && prefs.contains("Latitude")) {
                    double glatitude = prefs.getFloat("Latitude", 0);
                    double glongitude = prefs.getFloat("Longitude", 0);

                    // A saved coordinate of exactly 0 is treated as absent, so a point on the
                    // equator or the prime meridian is never re-checked.
                    if(glatitude != 0 && glongitude != 0) {
                        try {
                            // Clearing first means a rerun that finds no nearby devices leaves no
                            // position or notification behind, while one that finds devices writes
                            // the position back.
                            resetPosition();

                            notifyNearbyDevices(glatitude, glongitude);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            else {
                GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

                // Test that there are no errors.
                if (geofencingEvent.hasError()) {
                    int errorCode = geofencingEvent.getErrorCode();
                    // Log the error
                    Logger.e("GeofenceTransitionsIS", "geofence error: " + errorCode);
                } else {
                    // Test that the reported transition was of interest.
                    // Get the transition type.
                    int geofenceTransition = geofencingEvent.getGeofenceTransition();
                    // Enter and exit are handled alike: both re-evaluate nearby devices from the
                    // triggering location rather than from which fence fired.
                    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

                        Logger.d("GeofenceTransitionsIS", "Geofence intent");
                        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

                        // Get the transition details as a String.
                        String geofenceTransitionDetails = buildTransitionMessage(geofenceTransition, triggeringGeofences);

                        notifyNearbyDevices(geofencingEvent.getTriggeringLocation().getLatitude(), geofencingEvent.getTriggeringLocation().getLongitude());

                        Logger.i("GeofenceTransitionsIS", geofenceTransitionDetails);
                    } else {
                        // Log the error.
                        Logger.e("GeofenceTransitionsIS", "geofence error: invalid transition type");
                    }
                }
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
