/*
 * Restarts device discovery once the connector is no longer connecting, in response to a
 * device-disconnected broadcast. While the connector is still connecting it runs onReceive again
 * every second. Otherwise it waits 250 ms and checks again, then either starts discovery or falls
 * back to the one-second retry. All delays run on the owning activity's delayHandler.
 */
package it.cybenex.app.and.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.cybenex.app.and.DeviceConnector;

class DeviceStateReceiver extends BroadcastReceiver {

    final MainActivity activity;

    DeviceStateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The Context and Intent are final so that every delayed retry can call onReceive again
        // with the same arguments.
        if (DeviceConnector.getInstance().isConnecting()) {
            activity.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onReceive(context, intent);
                }
            }, 1000);
        } else {
            activity.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!DeviceConnector.getInstance().isConnecting()) {
                        DeviceConnector.getInstance().startDiscovery();
                    } else {
                        // is connecting

                        activity.delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onReceive(context, intent);
                            }
                        }, 1000);

                    }
                }
            }, 250);
        }
    }


}
