/*
 * Wraps the fused location provider behind a lazily created shared instance. A single
 * LocationCallback keeps the latest LocationResult in lastResult, and requestCurrentLocation can
 * also fill it from a one-shot fix. requestLocation checks permissions and GPS. It then answers
 * from lastResult when that holds a location; otherwise it starts continuous updates and asks for
 * a current fix, which it reports to the listener or turns into onError. startLocationUpdates and
 * stopLocationUpdates register and remove that same callback, so one stop call ends updates
 * started by either path.
 */
package it.cybenex.app.and.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Collections;

public class LocationHelper {
    protected static final String TAG = "LocationHelper";

    /**
     * Each requestLocation call reports through one of these methods, chosen in this order:
     * permission, GPS, cached location, current fix.
     */
    public interface LocationRequestListener {
        void onLocation(Location loc);
        void onPermissionDenied();
        void onGpsDisabled();
        void onError();
    }

    private static LocationHelper instance;
    /**
     * Null until the update callback or requestCurrentLocation stores a result, and never reset in
     * this class, so once set requestLocation answers from it however old it is.
     */
    private LocationResult lastResult;
    //Provider client field
    private FusedLocationProviderClient locationClient;
    //LocationRequest object
    private LocationRequest locationRequest;

    private LocationCallback locationCallback;

    public LocationHelper(Context context) {
        locationClient = LocationServices.getFusedLocationProviderClient(context);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Uses high accuracy; updates are asked for about every 5,000 ms but are taken as often as
        // every 1,000 ms when they come sooner.
        locationRequest.setInterval(5_000);
        locationRequest.setFastestInterval(1_000);

        locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result is skipped, so lastResult keeps the previous fix.
                if (locationResult == null) {
                    return;
                }
                lastResult = locationResult;
                for (Location loc : locationResult.getLocations()) {
                    Log.d(TAG, "location obtained: " + loc);
                }
            }
        };
    }

    /**
     * Only the first caller's context builds the provider client; contexts passed later are
     * ignored.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public void requestLocation(Context context, LocationRequestListener listener) {
        // Either fine or coarse permission lets the call go on; onPermissionDenied is called only
        // when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "error permissions not granted ");
            listener.onPermissionDenied();
            return;
        }
        //Init locationManager
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Only the on/off state of the GPS provider is checked here.
        if (!isGPSEnabled) {
            Log.e(TAG, "error gps turned off ");
            listener.onGpsDisabled();
        } else {
            // Without a cached fix, updates are started and the caller gets the current location,
            // or onError when there is none.
            if (lastResult == null || lastResult.getLastLocation() == null) {
                // Starts continuous updates that keep running until stopLocationUpdates, so later
                // calls can answer from lastResult; a failure here is only logged and never
                // reaches the listener.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "requestLocationUpdates error: " + task.getException().toString());
                        }
                    }
                });
                // No cancellation token is passed, and a successful task that carries no location
                // is still reported as onError.
                locationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null).addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            listener.onLocation(task.getResult());
                        } else {
                            listener.onError();
                        }
                    }
                });
            } else {
                Log.d(TAG, "location already obtained: " + lastResult.getLastLocation());
                listener.onLocation(lastResult.getLastLocation());
            }
        }
    }

    public void stopLocationUpdates() {
        // Errors from removal are swallowed, so calling this with no active updates has no visible
        // effect for the caller.
        try {
            locationClient.removeLocationUpdates(locationCallback);
        } catch (Exception ex) {
        }
    }

    public void startLocationUpdates(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either permission it returns silently, and the caller is not told.
            return;
        }
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    public void requestCurrentLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The fix becomes the cached location that requestLocation reads.
        locationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null).addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    // The fix is wrapped as a one-location result so it reads like an update
                    // batch; a failed or empty fix leaves lastResult unchanged.
                    lastResult = LocationResult.create(Collections.singletonList(task.getResult()));
                }
            }
        });
    }

}
