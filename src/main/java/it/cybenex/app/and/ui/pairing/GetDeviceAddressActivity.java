/*
 * Scans for nearby controllers while on screen and waits for the one whose serial equals the
 * serial in the DeviceValtebexUserData passed under EXTRA_DEVICE_DATA. On a match it writes the
 * found address into that data's device, saves the data in DevicesDataStore and finishes with
 * RESULT_OK, the data going back under EXTRA_RESULT_DATA. Scanning starts in onResume and stops in
 * onPause, so it runs only while the screen is visible.
 */
package it.cybenex.app.and.ui.pairing;

import android.content.Intent;
import android.os.Bundle;

import it.cybenex.app.and.DeviceConnector;
import it.cybenex.app.and.db.DevicesDataStore;
import it.cybenex.app.and.model.DeviceValtebexUserData;
import it.cybenex.app.and.ui.BaseCloseActivity;
import it.cybenex.app.valtebex.and.R;

/**
 * Finds the controller whose advertised serial matches the device data it was given, stores its
 * address and returns the data with it.
 */
public class GetDeviceAddressActivity extends BaseCloseActivity {

    public static final String EXTRA_DEVICE_DATA = "extra_device_data";
    public static final String EXTRA_RESULT_DATA = "extra_result_data";

    protected DeviceValtebexUserData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_device_address);
        setTitle(R.string.pairing_title);
        enableBackNavigation();
        // Null when the extra is missing; the serial check then never matches, so the screen only
        // scans until it is closed.
        data = (DeviceValtebexUserData) getIntent().getSerializableExtra(EXTRA_DEVICE_DATA);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceConnector.init(getApplicationContext());
        // Set before discovery starts so no in-range report is missed; each report's serial is
        // compared with the expected one.
        DeviceConnector.getInstance().setListener(new DeviceConnector.DeviceEventListener() {
            @Override
            public void onOutOfRange(String address) {
            }

            @Override
            public void onDeviceInRange(int deviceType, String address, int rssi, String deviceId, String serial, boolean isUnderAlarm,
                                        boolean isPoweredOn, boolean isCharging, boolean isMoving, int systemHealth) {
                if (data != null && serial.equals(data.getSerial())) {
                    found(address);
                }
            }
        });
        DeviceConnector.getInstance().startDiscovery();
    }

    @Override
    protected void onPause() {
        // Cleared before discovery stops, so a report arriving while scanning winds down no longer
        // reaches this activity.
        DeviceConnector.getInstance().setListener(null);
        DeviceConnector.getInstance().stopDiscovery();
        super.onPause();
    }

    protected void found(final String address) {
        // runOnUiThread does the work on the UI thread whichever thread reported the match.
        // Several matches may be queued; the first one finishes the activity and the isFinishing
        // check drops the rest, so the data is stored and the result set once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                data.getDevice().setAddress(address);
                DevicesDataStore.initIfNeeded(getApplicationContext());
                DevicesDataStore.get().addOrUpdate(getApplicationContext(), data);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_DATA, data));
                finish();
            }
        });
    }
}
