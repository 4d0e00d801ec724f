package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play services' geofencing (stubs/): it watches Android's GPS provider and, when a
 * fix crosses a registered fence, sends the app's PendingIntent with the event's extras.
 */
public class GeofencingClient {
    private final Context context;
    private final Map<String, Geofence> fences = new HashMap<>();
    private final Map<String, Boolean> inside = new HashMap<>();
    private PendingIntent pendingIntent;
    private int initialTrigger;
    private android.location.LocationListener listener;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each call replaces the PendingIntent and initial trigger for every fence already added,
     * while Play services ties them to each request.
     */
    public synchronized Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        try {
            for (Geofence fence : request.geofences) {
                fences.put(fence.requestId, fence);
                inside.remove(fence.requestId);
            }
            pendingIntent = intent;
            initialTrigger = request.initialTrigger;
            if (listener == null) {
                listener = new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        check(location);
                    }
                };
                PlatformLocation.listen(context, listener);
            }
            Location last = PlatformLocation.last(context);
            if (last != null) {
                check(last);
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    synchronized void check(Location location) {
        List<String> entered = new ArrayList<>();
        List<String> exited = new ArrayList<>();
        for (Geofence fence : fences.values()) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.latitude, fence.longitude, distance);
            boolean now = distance[0] <= fence.radius;
            Boolean before = inside.put(fence.requestId, now);
            if (before == null) {
                // Only an initial enter is reported, and dwell is never handled, unlike Play
                // services, which also offers dwell and initial exit triggers.
                if (now && (initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                    entered.add(fence.requestId);
                }
            } else if (before != now) {
                (now ? entered : exited).add(fence.requestId);
            }
        }
        send(Geofence.GEOFENCE_TRANSITION_ENTER, entered, location);
        send(Geofence.GEOFENCE_TRANSITION_EXIT, exited, location);
    }

    private void send(int transition, List<String> ids, Location location) {
        List<String> wanted = new ArrayList<>();
        for (String id : ids) {
            if ((fences.get(id).transitions & transition) != 0) {
                wanted.add(id);
            }
        }
        if (wanted.isEmpty() || pendingIntent == null) {
            return;
        }
        Intent fill = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_IDS, wanted.toArray(new String[0]))
                .putExtra(GeofencingEvent.EXTRA_LOCATION, location);
        try {
            pendingIntent.send(context, 0, fill);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
