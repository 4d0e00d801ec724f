/*
 * Receives the result of the first connection attempt started by DeviceConnector.connect and
 * completes it through the shared result flag and latch that connect waits on. On success it
 * records the device's last-connected time and releases the latch with true. On error it
 * disconnects, then retries once through RetryCallback if no more than 8000 ms have passed since
 * startTime, and otherwise releases the latch with false.
 */
package it.cybenex.app.and;

import android.content.Context;

import app.logging.Logger;

import it.cybenex.app.and.model.ControlDevice;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

//CONNECT CALLBACK
class ConnectCallback implements DeviceConnector.ConnectListener {
    final DeviceConnector connector;
    final ControlDevice  device;
    final AtomicBoolean result;
    final CountDownLatch latch;
    final long           startTime;
    final Context        context;

    ConnectCallback(DeviceConnector connector, ControlDevice device, AtomicBoolean result, CountDownLatch latch, long startTime, Context context) {
        this.connector = connector;
        this.device = device;
        this.result = result;
        this.latch = latch;
        this.startTime = startTime;
        this.context = context;
    }

    @Override
    public void onConnected() {
        Logger.d(DeviceConnector.TAG, "connection success");

        connector.connecting = false;
        connector.saveLastConnected(device.getAddress(), System.currentTimeMillis());
        result.set(true);
        latch.countDown();
    }

    @Override
    public void onConnectError() {
        Logger.d(DeviceConnector.TAG, "connection error");
        connector.disconnect();

        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - startTime;

        Logger.d(DeviceConnector.TAG, "connection elapsedTime: " + elapsedTime + "ms");
        // Example: an error 3000 ms after startTime starts the retry; one at 9000 ms ends the
        // attempt with false.
        if (elapsedTime > 8000) {
            Logger.d(DeviceConnector.TAG, "connection no retry");

            connector.connecting = false;
            result.set(false);
            latch.countDown();
        } else {
            Logger.d(DeviceConnector.TAG, "connection retrying");
            connector.connectDirectly(context, device.getAddress(), new RetryCallback(this));
        }
    }
}
