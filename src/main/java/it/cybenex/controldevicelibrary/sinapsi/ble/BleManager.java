/*
 * Wraps a single BluetoothGatt link behind plain callbacks. Each operation stores its callback in
 * a field and starts the Android call; if the call cannot start, it reports failure at once on the
 * caller's thread. Otherwise gattCallback later takes the field, clears it and answers, so each
 * callback fires at most once per call. Only one connect, discovery or write can be pending at a
 * time, so callers wait for each answer before the next step: connect, then discoverServices, then
 * getService and write or enableNotifications.
 */
package it.cybenex.controldevicelibrary.sinapsi.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

/**
 * One GATT link at a time over android.bluetooth. Every callback runs on the GATT binder thread.
 */
@SuppressLint("MissingPermission")
public class BleManager {

    /**
     * Client Characteristic Configuration descriptor, written to turn notifications on and off.
     */
    protected static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface ConnectCallback {
        void onConnected();
        void onConnectionFailed();
    }

    public interface ServiceDiscoveryCallback {
        void onServicesDiscovered();
        void onServicesDiscoveryFailed();
    }

    public interface WriteCallback {
        void onSuccess();
        void onFailure();
    }

    public interface NotifyCallback {
        void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] data);
    }

    public interface DisconnectCallback {
        void onDisconnected();
        void onConnected();
    }

    protected static BleManager instance;

    /**
     * The application context, so the long-lived singleton holds no activity.
     */
    protected Context context;
    protected BluetoothAdapter adapter;
    /**
     * Non-null from a started connect until disconnect; each operation checks it and fails or
     * returns when it is null.
     */
    protected BluetoothGatt gatt;
    /**
     * volatile because the binder thread writes it while isConnected may read it from any thread.
     */
    protected volatile boolean connected;
    protected ConnectCallback connectCallback;
    protected ServiceDiscoveryCallback discoveryCallback;
    protected WriteCallback writeCallback;
    protected NotifyCallback notifyCallback;
    protected DisconnectCallback disconnectCallback;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * A device without Bluetooth leaves adapter null; connect calls this itself when adapter is
     * still null.
     */
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
    }

    /**
     * True when the phone has a Bluetooth adapter and it is on.
     */
    public boolean isReady() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean isConnected() {
        return connected;
    }

    public void setDisconnectCallback(DisconnectCallback callback) {
        disconnectCallback = callback;
    }

    /**
     * synchronized with disconnect so gatt is never replaced and cleared at the same time. A
     * malformed MAC makes getRemoteDevice throw IllegalArgumentException, and a still-null adapter
     * a NullPointerException; both are caught and end in onConnectionFailed on the calling thread.
     */
    public synchronized void connect(Context context, String mac, ConnectCallback callback) {
        if (adapter == null) {
            initialize(context);
        }
        connectCallback = callback;
        try {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            // autoConnect false makes one direct attempt; TRANSPORT_LE asks for a Low Energy link
            // on dual-mode devices.
            gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } catch (Exception e) {
            gatt = null;
        }
        if (gatt == null) {
            // Cleared before the callback, so a late state change cannot report the same attempt
            // again.
            connectCallback = null;
            callback.onConnectionFailed();
        }
    }

    public void discoverServices(ServiceDiscoveryCallback callback) {
        discoveryCallback = callback;
        // discoverServices returns false when the stack will not start discovery, and that is
        // reported at once.
        if (gatt == null || !gatt.discoverServices()) {
            discoveryCallback = null;
            callback.onServicesDiscoveryFailed();
        }
    }

    public BluetoothGattService getService(UUID uuid) {
        return gatt != null ? gatt.getService(uuid) : null;
    }

    /**
     * writeCallback holds a single pending write, so callers wait for this callback before
     * starting the next write.
     */
    public void write(BluetoothGattCharacteristic characteristic, byte[] data, WriteCallback callback) {
        writeCallback = callback;
        characteristic.setValue(data);
        // WRITE_TYPE_DEFAULT asks for a write with response, so the peripheral's acknowledgement
        // produces onCharacteristicWrite.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (gatt == null || !gatt.writeCharacteristic(characteristic)) {
            writeCallback = null;
            callback.onFailure();
        }
    }

    public void enableNotifications(BluetoothGattCharacteristic characteristic, NotifyCallback callback) {
        // Set before the descriptor write so the first notification after enabling is not lost.
        notifyCallback = callback;
        setNotifications(characteristic, true);
    }

    public void disableNotifications(BluetoothGattCharacteristic characteristic) {
        notifyCallback = null;
        setNotifications(characteristic, false);
    }

    /**
     * Turns notification on or off locally, then writes the CCCD so the peripheral starts or stops
     * sending; nothing reports the result of the descriptor write back to a caller.
     */
    protected void setNotifications(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (gatt == null || characteristic == null) {
            return;
        }
        gatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * A disconnect asked for here is not reported to the DisconnectCallback.
     */
    public synchronized void disconnect() {
        // connected turns false before gatt.disconnect, and close unregisters gattCallback, which
        // is why no onDisconnected follows a disconnect asked for here.
        connected = false;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    protected final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Taken and cleared first, so every state change after the first goes to
            // disconnectCallback instead.
            ConnectCallback pending = connectCallback;
            connectCallback = null;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                if (disconnectCallback != null) disconnectCallback.onConnected();
                if (pending != null) pending.onConnected();
            } else {
                boolean wasConnected = connected;
                connected = false;
                if (pending != null) {
                    pending.onConnectionFailed();
                } else if (wasConnected && disconnectCallback != null) {
                    disconnectCallback.onDisconnected();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            ServiceDiscoveryCallback pending = discoveryCallback;
            discoveryCallback = null;
            // A null pending means this discovery was not started through discoverServices, so the
            // event is dropped.
            if (pending == null) return;
            if (status == BluetoothGatt.GATT_SUCCESS) pending.onServicesDiscovered();
            else pending.onServicesDiscoveryFailed();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            WriteCallback pending = writeCallback;
            writeCallback = null;
            if (pending == null) return;
            if (status == BluetoothGatt.GATT_SUCCESS) pending.onSuccess();
            else pending.onFailure();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Copied into a local so a disableNotifications on another thread cannot null it
            // between the check and the call.
            NotifyCallback callback = notifyCallback;
            if (callback != null) callback.onCharacteristicChanged(characteristic, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The two-argument form passes the characteristic's stored value to the three-argument
            // one, so both forms reach notifyCallback the same way.
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }
    };
}
