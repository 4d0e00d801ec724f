/*
 * Manages the single Bluetooth LE link to a Valtebex device: it scans for nearby devices, connects
 * to one at a time and sends boolean commands over the connection. init must run before
 * getInstance returns anything other than null. The constructor wires the scanner, the unsolicited
 * TLV handler and the disconnect broadcast into ConnectionManager. connect blocks the calling
 * thread on a latch until ConnectCallback or RetryCallback reports, so connectAndRequest runs it,
 * and the command that follows, on a new thread. The connecting flag and the current device are
 * shared with those callbacks.
 */
package it.cybenex.app.and;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import app.logging.Logger;
import app.device.DeviceScanner;

import app.valtebex.protocol.BaseRequest;
import app.valtebex.protocol.ControlPacket;

import it.cybenex.app.and.helper.SecurityHelper;
import it.cybenex.app.and.model.ControlDevice;
import it.cybenex.app.and.model.DeviceValtebexUserData;
import it.cybenex.app.and.model.DeviceType;
import it.cybenex.app.and.model.SecurityData;
import it.cybenex.app.and.request.BooleanCommandRequest;
import it.cybenex.app.and.request.NeedPairingException;
import it.cybenex.controldevicelibrary.sinapsi.ConnectionManager;
import it.cybenex.controldevicelibrary.sinapsi.SinapsiRequest;
import it.cybenex.controldevicelibrary.sinapsi.Tlv;
import it.cybenex.controldevicelibrary.sinapsi.ble.BleManager;
import it.cybenex.controldevicelibrary.sinapsi.ble.DeviceAddress;
import it.cybenex.controldevicelibrary.sinapsi.exception.ParseResponseException;
import it.cybenex.controldevicelibrary.sinapsi.exception.RequestException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceConnector {

    protected static final String TAG = "DeviceConnector";

    protected static DeviceConnector instance;
    protected ControlDevice        device;
    protected DeviceEventListener  listener;

    /**
     * Set by connect, cleared by the connect callbacks and cleared again when connect returns;
     * isConnecting reports it.
     */
    protected boolean   connecting;

    protected DeviceScanner soloClient;

    public interface ResultCallback {
        void onPairingNeeded();
        void onFailure();
        void onError();
        void onSuccess();
        void onRetry();
    }
    /**
     * Returns null if init has not been called.
     */
    public static DeviceConnector getInstance() {
        return instance;
    }

    /**
     * Creates the connector once, so an open in progress keeps its device across later calls.
     */
    public static void init(Context context) {
        // ConnectionManager.getInstance is called on every init, even when the connector already
        // exists.
        ConnectionManager.getInstance();
        if (instance == null) {
            instance = new DeviceConnector(context);
        }
    }

    /**
     * Scans only for Valtebex devices and forwards range events to the current listener, which may
     * be null.
     */
    private DeviceConnector(final Context context) {
        BleManager.getInstance().initialize(context);

        // Range events are forwarded only while a DeviceEventListener is set; the serial number is
        // passed on as decimal text.
        soloClient = new DeviceScanner(new DeviceScanner.DeviceListener() {
            @Override
            public void onDeviceLost(String address) {
                Logger.d(TAG, "Solo out of range");
                if (listener != null) listener.onOutOfRange(address);
            }

            @Override
            public void onDeviceData(int deviceType, String address, String name, int rssi, int serial,
                                        boolean isUnderAlarm, boolean isPoweredOn, boolean isCharging, boolean isMoving, int systemHealth) {
                Logger.d(TAG, "Device " + deviceType + " " + name + " in range, rssi: " + rssi + "dBm");


                if (listener != null) listener.onDeviceInRange(deviceType, address, rssi, name, Integer.toString(serial), isUnderAlarm, isPoweredOn, isCharging, isMoving, systemHealth);
            }
        });

        List<Integer> deviceTypes = new ArrayList<>();
        deviceTypes.add(DeviceType.Valtebex.getType());

        soloClient.setFilter(deviceTypes);

        //Decrypt and parse unsolicited TLVs from the device
        ConnectionManager.getInstance().setUnsolicitedListener(new ConnectionManager.UnsolicitedTlvListener() {
            @Override
            public void onTlv(Tlv tlv) {
                // Uses the security data of the current device to decrypt each TLV value. The
                // parsed packet is discarded, and any failure, including having no current device,
                // is only printed.
                try {
                    SecurityData securityData = getDevice().getSecurityData();
                    byte[] resaData = SecurityHelper.getInstance().decryptMessage(tlv.getValue(), securityData);

                    ControlPacket.parse(resaData);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        //Broadcast device disconnected
        ConnectionManager.getInstance().setDisconnectListener(new ConnectionManager.DisconnectListener() {
            @Override
            public void onDisconnected() {
                // Sends a broadcast with this action and no extras each time the link drops, so
                // other components can react.
                Intent intent = new Intent();
                intent.setAction("it.cybenex.app.valtebex.and.device_disconnected");
                context.sendBroadcast(intent);
            }
        });
    }

    public void requestBluetooth(Activity activity) {
         Intent  intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
         // The user's answer arrives in the activity's onActivityResult with request code 233.
         activity.startActivityForResult(intent,233) ;
    }

    /**
     * Returns true only if a callback or the already-connected shortcut set the flag; an exception
     * in the sequence leaves the result at its initial false.
     */
    protected boolean connect(Context context, final ControlDevice device) {
        Logger.d(TAG, "connect");
        final AtomicBoolean result = new AtomicBoolean();
        connecting = true;
        boolean disconnectBefore = false;

        try {
            // When connected to a different address, the old link is dropped first and noted, so
            // the already-connected shortcut below is not taken for the old link.
            if (ConnectionManager.getInstance().isConnected() && getDevice() != null && !getDevice().getAddress().equals(device.getAddress())) {
                Logger.d(TAG, "connected to another device, disconnecting...");
                disconnect();
                disconnectBefore = true;
            }

            // The device is set before connecting so that disconnect and the TLV handler already
            // refer to the new device.
            setDevice(device);

            final CountDownLatch latch = new CountDownLatch(1);

            // If the same device is still connected, this succeeds immediately without a new
            // connection attempt.
            if (!disconnectBefore && ConnectionManager.getInstance().isConnected()) {
                Logger.d(TAG, "already connected");
                result.set(true);
                latch.countDown();
            } else {
                final long startTime = System.currentTimeMillis();
                connectDirectly(context, device.getAddress(), new ConnectCallback(this, device, result, latch, startTime, context));
            }

            // Blocks the calling thread until ConnectCallback or RetryCallback counts the latch
            // down.
            latch.await();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is cleared here too because the shortcut path above never runs a callback.
        connecting = false;

        return result.get();
    }

    public void connectDirectly(Context context, final String address, final ConnectListener listener) {
        Logger.d(TAG, "connectDirectly");
        // Scanning is stopped before each connection attempt, including the retry.
        stopDiscovery();

        DeviceAddress deviceAddress = new DeviceAddress(address);

        ConnectionManager.getInstance().connect(context, deviceAddress, new ConnectionManager.ConnectResultListener() {
            @Override
            public void onFailure() {
                listener.onConnectError();
            }

            @Override
            public void onSuccess() {
                listener.onConnected();
            }
        });
    }

    public void disconnect() {
        // Records the time for the current device before dropping the link; with no device set it
        // only disconnects.
        if (device != null) {
            //update last connected date
            long currentTime = System.currentTimeMillis();

            saveLastConnected(device.getAddress(), currentTime);
        }

        ConnectionManager.getInstance().disconnect();
    }

    public ControlDevice getDevice() {
        return device;
    }

    public boolean isConnected() {
        // Reads BleManager readiness, whereas connect checks ConnectionManager.isConnected.
        return BleManager.getInstance().isReady();
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void connectAndRequest(final Context context, final DeviceValtebexUserData data, final int command, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // connect blocks, which is why this runs on its own thread; a failed
                    // connection reports onError and sends no command.
                    if (!connect(context, data.getDevice())) {
                        callback.onError();
                    } else {
                        BaseRequest<Boolean> request = new BooleanCommandRequest(command);

                        // Every error path disconnects before calling back, and only a
                        // NeedPairingException parse error is reported as onPairingNeeded.
                        request.setListener(new BaseRequest.ResponseListener() {
                            @Override
                            public void onResponse(SinapsiRequest request, byte[] response, ParseResponseException error) {
                                disconnect();
                                if (error instanceof NeedPairingException)
                                    callback.onPairingNeeded();
                                else
                                    callback.onError();
                            }

                            @Override
                            public void onRequestError(SinapsiRequest request, RequestException error) {
                                disconnect();
                                callback.onError();
                            }

                            @Override
                            public void onTimeout(SinapsiRequest request) {
                                disconnect();
                                callback.onError();
                            }
                        });

                        request.setValueCallback(new BaseRequest.ValueCallback<Boolean>() {
                            @Override
                            public void onValue(Boolean value, byte reason) {
                                // The log names response code 7 as the device date not being set,
                                // and the caller gets onRetry instead of a result. Otherwise the
                                // boolean picks onSuccess or onFailure, and the link stays open.
                                if (reason == 7) {
                                    Logger.d(TAG, "date not set on device");
                                    callback.onRetry();
                                }
                                else if (value)
                                    callback.onSuccess();
                                else
                                    callback.onFailure();
                            }
                        });

                        // The request is queued with ConnectionManager and this thread ends; the
                        // outcome arrives later through the listeners above.
                        ConnectionManager.getInstance().addRequest(request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception on this thread, including one from connect or from building
                    // the request, reports onError.
                    callback.onError();
                }
            }
        }).start();
    }

    public void setDevice(ControlDevice device) {
        this.device = device;
    }

    public void saveLastConnected(String address, long milliseconds) {
        Logger.d(TAG, "last time connected for " + address + "  " + milliseconds + "ms");

        // Only logs and passes the time on to the scanner through touchDevice.
        soloClient.touchDevice(address, milliseconds);
    }

    public interface ConnectListener {
        void onConnected();
        void onConnectError();
    }

    public interface DeviceEventListener {
        void onOutOfRange(String address);
        void onDeviceInRange(int deviceType, String address, int rssi, String name, String serial, boolean isUnderAlarm, boolean isPoweredOn, boolean isCharging, boolean isMoving, int systemHealth);
    }

    public void setListener(DeviceEventListener listener) {
        this.listener = listener;
    }

    public void startDiscovery() {
        Logger.d(TAG, "starting discovery now");
        soloClient.start();
    }

    public void stopDiscovery() {
        Logger.d(TAG, "stopping discovery");
        soloClient.stop();
    }
}
