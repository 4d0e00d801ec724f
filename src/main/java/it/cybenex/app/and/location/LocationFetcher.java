/*
 * Obtains a single current position and hands it to a PositionCallback. It uses the Play services
 * fused provider when that was available at construction, and the platform LocationManager
 * otherwise. Each requestPosition call creates its own listener and a 30-second timer; the
 * listener filters incoming fixes by age and accuracy, and the first accepted fix stops updates,
 * disconnects the client and cancels the timer before onLocation is called. The finished and
 * gotLocation flags, read under the listener's lock, keep the timeout from reporting after a fix
 * or a connection failure, and keep a late fix from being reported after a timeout.
 */
package it.cybenex.app.and.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationFetcher {

    private static final String TAG = "LocationFetcher";

    /**
     * One instance per request, serving as both the fused and the platform listener; each callback
     * that changes its state locks on itself because the timer fires on its own thread.
     */
    private class LocationUpdateListener implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,
            com.google.android.gms.location.LocationListener,
            android.location.LocationListener {

        private int sampleCount;
        /**
         * Set once the request has reported an error, by timeout or by connection failure.
         */
        private boolean finished;
        private PositionCallback callback;
        private List<Double> accuracyHistory = new ArrayList<>();
        private boolean gotLocation;
        /**
         * This request's own client and timer, so a later request on the same fetcher does not
         * replace them.
         */
        private GoogleApiClient client;
        private Timer timer;

        public LocationUpdateListener(PositionCallback callback) {
            this.callback = callback;
            sampleCount = 0;
            finished = false;
            gotLocation = false;
        }

        /**
         * Accepts a fix whose accuracy is within 10% of the rejected one three entries back, and
         * an accuracy of 0 passes before that. With history 150, 200, 180 and accuracy 190,
         * |190-150|/190 is about 0.21, so it is rejected; had the third-last been 185, 5/190 is
         * about 0.03 and it passes. Fewer than three entries always rejects.
         */
        private boolean isAccuracyAcceptable(float accuracy) {
            if( accuracy == 0 )
                return true;
            if( accuracyHistory.size() < 3 )
                return false;
            // Accept it if the current accuracy is not too different from the one three samples back
            return Math.abs(accuracy-(float) accuracyHistory.get(accuracyHistory.size()-3).doubleValue()) / accuracy < 0.1f;
        }

        /**
         * Uses the platform manager when the fetcher has one, which is set only on the non-Play
         * path; otherwise removes fused updates from this request's own client.
         */
        private void removeUpdates() {
            if( locationManager != null)
                locationManager.removeUpdates(this);
            else
                LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
        }

        /**
         * Ends this request: its updates, its client and its timer.
         */
        private void stop() {
            removeUpdates();
            if( client != null )
                client.disconnect();
            timer.cancel();
        }

        public void onTimeout() {
            synchronized (this) {
                if( !gotLocation && !finished ) {
                    finished = true;
                    // No fix may come later, so the updates stop here.
                    stop();
                    // Error code 1 means no acceptable fix arrived within the 30-second window.
                    if( callback != null )
                        callback.onError(1);
                }
            }
        }

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, (com.google.android.gms.location.LocationListener) this);
        }

        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            synchronized (this) {
                // Finished, so the timeout reports nothing more for this request.
                finished = true;
                timer.cancel();
                // Error code 0 reports that the Play services connection failed.
                if( callback != null )
                    callback.onError(0);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            boolean accepted = false;
            synchronized (this) {
                float accuracy = location.getAccuracy();
                Logger.d(TAG,"Location has changed " + location.getLatitude() + "," + location.getLongitude() + "(" + accuracy + ")");
                long gpsLocationTime = location.getTime();
                long currentTimeMillis = System.currentTimeMillis();
                long msGap = currentTimeMillis-gpsLocationTime;
                // Fixes whose timestamp is more than 1,000,000 ms (about 16.7 minutes) behind the
                // device clock are dropped without counting as samples.
                if( msGap>1000000) {
                    Logger.d( TAG,"This location is too old, ignore it");
                    return;
                }
                Logger.d( TAG,"This location is " + msGap + " msecs old");
                // A fix under 100 metres is accepted at once; coarser ones need the history check
                // or more than 20 earlier rejections, so at the latest the 22nd coarse fix in a
                // row is accepted.
                if( (accuracy < 100) || (accuracy == 0) ||
                 isAccuracyAcceptable(accuracy) ||
                 sampleCount > 20 ) {
                    accepted = true;
                } else {
                    sampleCount++;
                    accuracyHistory.add((double)accuracy);
                }
                // A fix arriving after the request has already reported an error is not passed on;
                // updates are only removed.
                if( finished ) {
                    // Already timed out: just stop listening
                    gotLocation = true;
                    removeUpdates();
                } else if( accepted ) {
                    gotLocation = true;
                    // Fine, this is location
                    stop();
                    if( callback != null )
                        callback.onLocation(location);
                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    }

    /**
     * Before KitKat, any non-empty allowed-providers string counts as enabled. From KitKat on, a
     * missing LOCATION_MODE setting leaves mode at 0, which is LOCATION_MODE_OFF, so it counts as
     * disabled. Any other exception also yields false.
     */
    public static boolean isLocationEnabled(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                return !TextUtils.isEmpty(locationProviders);
            } else {
                int mode = 0;
                try {
                    mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                } catch (Settings.SettingNotFoundException ex) {

                }
                return mode != Settings.Secure.LOCATION_MODE_OFF;
            }
        }
        catch (Exception ex) {
            return false;
        }
    }

    private class TimeoutTask extends TimerTask {
        private LocationUpdateListener listener;
        public TimeoutTask(LocationUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.onTimeout();
        }
    }

    private boolean isPlayServicesAvailable() {
        int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return ret == ConnectionResult.SUCCESS;
    }

    private Context context;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;

    private LocationManager locationManager;
    private String provider;

    private boolean usePlayServices;

    public LocationFetcher(Context context) {
        this.context = context;
        this.usePlayServices = isPlayServicesAvailable();
    }

    public void requestPosition(PositionCallback callback) {
        if(!isLocationEnabled(this.context)) {
            if(null != callback) {
                callback.onError(2);
            }
        } else {

            LocationUpdateListener listener = new LocationUpdateListener(callback);
            TimeoutTask to = new TimeoutTask(listener);
            Timer timer = new Timer();
            listener.timer = timer;
            // The timer is attached to the listener before it is scheduled, so onTimeout and stop
            // can always cancel it.
            timer.schedule(to, 30000);
            if (this.usePlayServices) {

                // apiClient and locationRequest are fetcher fields rebuilt on each call, so the
                // listener keeps its own reference to the client.
                apiClient = new GoogleApiClient.Builder(this.context)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(listener)
                        .addOnConnectionFailedListener(listener)
                        .build();
                listener.client = apiClient;

                locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(3000); // Milliseconds
                locationRequest.setFastestInterval(1000); // Milliseconds

                apiClient.connect();

            } else {

                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                Criteria criteria = new Criteria();
                // enabledOnly is false, so the best provider is chosen even if disabled; the
                // isLocationEnabled check above has already run.
                provider = locationManager.getBestProvider(criteria, false);
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without either location permission no updates are requested, and the timer
                    // already scheduled reports error 1 after 30 seconds.
                    return;
                }
                // Platform updates come at least 500 ms apart, with no minimum distance.
                locationManager.requestLocationUpdates(provider, 500, 0, listener);
            }
        }
    }

}
