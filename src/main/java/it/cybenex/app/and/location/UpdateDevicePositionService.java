/*
 * Looks up a stored device by the address passed in the intent and fetches the phone's current
 * position. Once a fix arrives, it saves the fix as that device's coordinates and registers a
 * geofence around it. The device field links the request made in onHandleIntent to the later
 * onLocation callback; failures along the way are only logged.
 */
package it.cybenex.app.and.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.Nullable;

import app.logging.Logger;

import it.cybenex.app.and.db.DeviceStore;
import it.cybenex.app.and.model.ControlDevice;

import java.util.ArrayList;
import java.util.List;

public class UpdateDevicePositionService extends IntentService implements PositionCallback {

    private static final String TAG = UpdateDevicePositionService.class.getSimpleName();

    private ControlDevice device = null;

    public UpdateDevicePositionService() {
        super("UpdateDevicePositionService");
    }

    @Override
    public void onLocation(Location location) {
        Logger.d(TAG, "Received location " + location.getLatitude() + "," + location.getLongitude());
        this.device.setLatitude(location.getLatitude());
        this.device.setLongitude(location.getLongitude());
        DeviceStore.get().addOrUpdate(getApplicationContext(), this.device);
        // A fresh manager clears its fence list, so the request carries only this device's
        // geofence.
        GeofenceManager gfMgr =  new GeofenceManager(getApplicationContext());
        List<ControlDevice> devices = new ArrayList<>();
        devices.add(this.device);
        gfMgr.registerDevices(devices);
    }

    @Override
    public void onError(int code) {
        Logger.e(TAG, "Cannot get current position " + code);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String deviceAddress = intent.getStringExtra("extra_device_address");
        // A missing address, an unknown device and disabled location each end the work with a log
        // line and no position request.
        if( deviceAddress == null ) {
            Logger.e(TAG,"Cannot update position: no device address provided");
            return;
        }
        DeviceStore.init(getApplicationContext());
        device = DeviceStore.get().getByAddress(deviceAddress);
        if( device == null ) {
            Logger.d(TAG,"Cannot update position: no device found for "+deviceAddress);
            return;
        }
        if( !LocationFetcher.isLocationEnabled(getApplication()) ) {
            Logger.d(TAG,"Cannot update position: geo services are disabled");
            return;
        }
        // Request the current position
        LocationFetcher fetcher = new LocationFetcher(getBaseContext());
        // This service is the callback, so the fix goes to onLocation and errors go to onError,
        // which only logs the code.
        fetcher.requestPosition(this);
    }
}
