package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' fused location client (stubs/): each request listens to Android's
 * GPS provider and hands every fix on as a LocationResult.
 */
public class FusedLocationProviderClient {
    private final Context context;
    private final Map<LocationCallback, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The request and looper are ignored, so fixes arrive on the main thread whatever looper is
     * passed, whereas Play services calls back on the given looper.
     */
    public synchronized Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        try {
            removeLocationUpdates(callback);
            android.location.LocationListener listener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
            };
            PlatformLocation.listen(context, listener);
            listeners.put(callback, listener);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            PlatformLocation.stop(context, listener);
        }
        return Tasks.forResult(null);
    }

    /**
     * The last fix when there is one, else the next one.
     */
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        final TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            // A cached fix is returned when there is one, and the priority and token are ignored;
            // Play services computes a current fix and honours cancellation.
            Location last = PlatformLocation.last(context);
            if (last != null) {
                source.setResult(last);
            } else {
                PlatformLocation.listen(context, new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        PlatformLocation.stop(context, this);
                        source.trySetResult(location);
                    }
                });
            }
        } catch (Exception e) {
            source.trySetException(e);
        }
        return source.getTask();
    }
}
