/*
 * Adds a second receiver to the base close behaviour, for a device-level close action, and reads
 * the device the activity works on from its starting intent. A broadcast of that action finishes
 * every registered subclass instance. The base action still finishes them too, because super
 * registers its own receiver.
 */
package it.cybenex.app.and.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import it.cybenex.app.and.model.ControlDevice;

public abstract class DeviceActivity extends BaseCloseActivity {
    public static String ARG_CONTROL_DEVICE = "arg_control_device";

    protected BroadcastReceiver closeDeviceReceiver;
    protected ControlDevice device;

    protected ControlDevice getDevice() {
        return device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSerializableExtra gives null when the intent has no such extra, so getDevice can
        // return null.
        device = (ControlDevice) getIntent().getSerializableExtra(ARG_CONTROL_DEVICE);

        closeDeviceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Removes this level's receiver first, then super removes the base one; the catch covers
     * destruction before onResume.
     */
    @Override
    protected void onDestroy()
    {
        try {
            unregisterReceiver(closeDeviceReceiver);
        } catch (Exception ex) {
            //genera eccezione perchè non ci sono receiver
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(closeDeviceReceiver, new IntentFilter("it.cybenex.close_device_act"));
    }
}
