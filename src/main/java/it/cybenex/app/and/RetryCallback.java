/*
 * Handles the single retry that ConnectCallback starts, using that callback's connector, device,
 * result flag and latch. Success finishes the same way ConnectCallback does. An error ends the
 * attempt with false at once, with no time check and no further retry, so either outcome releases
 * the latch that connect waits on.
 */
package it.cybenex.app.and;

import app.logging.Logger;

//RETRY CALLBACK
class RetryCallback implements DeviceConnector.ConnectListener {
    final ConnectCallback callback;

    RetryCallback(ConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConnected() {
        Logger.d(DeviceConnector.TAG, "connection success on retry");

        callback.connector.connecting = false;
        callback.connector.saveLastConnected(callback.device.getAddress(), System.currentTimeMillis());
        callback.result.set(true);
        callback.latch.countDown();
    }

    @Override
    public void onConnectError() {
        Logger.d(DeviceConnector.TAG, "connection error on retry");

        callback.connector.connecting = false;
        callback.connector.disconnect();
        callback.result.set(false);
        callback.latch.countDown();
    }
}
