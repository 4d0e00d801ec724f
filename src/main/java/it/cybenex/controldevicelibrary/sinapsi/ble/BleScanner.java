/*
 * Scans for BLE advertisers through the default BluetoothAdapter, using the ScanCallback API on
 * API level 23 and above and LeScanCallback below it, and reports each one carrying manufacturer
 * data to a ScanListener. Sightings weaker than -95 dBm are dropped. The first accepted address is
 * tracked, and each sighting of it re-arms a 4500 ms restart timer on the Handler; if that device
 * goes quiet the scan is stopped and resumed, while cancelScan stops it without a resume. lock
 * guards the tracked address and the restart sequence.
 */
package it.cybenex.controldevicelibrary.sinapsi.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;

import app.logging.Logger;

public class BleScanner {

    protected static final String TAG = "BleScanner";

    /**
     * True from startScan until stopScan, and reset when the LE scanner is unavailable.
     */
    protected boolean scanning;
    /**
     * When non-null, results under other device names are dropped on the API 23+ path.
     */
    protected String deviceName;
    protected BluetoothAdapter.LeScanCallback leScanCallback;
    protected ScanCallback scanCallback;
    protected BluetoothAdapter adapter;
    protected ScanListener listener;
    protected android.os.Handler handler;
    protected Runnable restartTask;
    protected final Object lock = new Object();
    /**
     * Address currently tracked for the restart timer; guarded by lock.
     */
    protected String deviceAddress;
    /**
     * Set true by cancelScan and false by startScan; the restart task resumes scanning only while
     * it is false.
     */
    protected boolean autoRestart;

    public BleScanner(ScanListener l) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        listener = l;
        // A Handler bound to the constructing thread's Looper, so the constructor must run on a
        // Looper thread; the timers and the restart run there.
        handler = new Handler();
        // Fires 4500 ms after the last sighting of the tracked device: clears it, stops scanning,
        // then resumes in balanced mode 650 ms later unless cancelScan ran meanwhile.
        restartTask = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    deviceAddress = null;
                    stopScan(autoRestart);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!autoRestart)
                                resumeScan();
                        }
                    }, 650);
                }
            }
        };
    }

    private static byte[] copyRange(byte[] scanRecord, int position, int len) {
        byte[] data = new byte[len];
        System.arraycopy(scanRecord, position, data, 0, len);
        return data;
    }

    /**
     * Walks the advertising record's length-type-value structures; for type 0xFF (manufacturer
     * specific) it returns the value after the two company id bytes, e.g. length 6 gives 6 - 3 = 3
     * bytes. A zero length ends the record, and no match or an out-of-range read returns null.
     */
    protected byte[] parseManufacturerData(byte[] scanRecord) {
        if(scanRecord == null)
            return null;
        try{
            int currentPos = 0;
            while (currentPos < scanRecord.length) {
                int length = scanRecord[currentPos++] & 0xFF;
                if (length == 0) {
                    break;
                }

                int fieldName = scanRecord[currentPos++] & 0xFF;
                if (fieldName == 0xFF) {
                    // skip the two company id bytes
                    currentPos += 2;
                    int valueCount = length - 3;
                    return copyRange(scanRecord,currentPos, valueCount);
                } else {
                    // The type byte is already consumed, so length - 1 bytes remain in this
                    // structure.
                    currentPos += length - 1;
                }
            }
        }catch(Exception e){
        }

        return null;
    }

    public boolean isScanning() {
        return scanning;
    }

    protected void onDeviceFound(final android.bluetooth.BluetoothDevice device, final int rssi, final byte[] recordBytes) {
        Logger.d(TAG, "onScanResult: " + device.getAddress() + " " + device.getName());

        // Weak signals are neither tracked nor reported.
        if(rssi < -95) {
            Logger.d(TAG, "rssi to low");
            return;
        }

        synchronized (lock) {
            // Only the first device seen, or later sightings of that same address, re-arm the
            // timer; other devices are still reported but leave it running.
            if(deviceAddress == null || deviceAddress != null && deviceAddress.equalsIgnoreCase(device.getAddress())) {
                scheduleScanTimeout();
                deviceAddress = device.getAddress();
            }
        }

        if(listener != null)
            listener.onDeviceFound(device.getAddress(), device.getName(), rssi, recordBytes);
    }

    public void resumeScan() {
        startScan(false);
    }

    /**
     * lowPower picks low-power mode with few matches; otherwise balanced mode with the maximum
     * number of matches.
     */
    @SuppressLint("deprecated")
	public void startScan(boolean lowPower) {
        Logger.d(TAG, "start discovery");

        autoRestart = false;
        scanning = true;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            android.bluetooth.le.ScanSettings.Builder scanSettingsBuilder = new android.bluetooth.le.ScanSettings.Builder();
            if(lowPower) {
                scanSettingsBuilder.setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_POWER);
                scanSettingsBuilder.setCallbackType(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                scanSettingsBuilder.setNumOfMatches(android.bluetooth.le.ScanSettings.MATCH_NUM_FEW_ADVERTISEMENT);
            }else{
                scanSettingsBuilder.setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_BALANCED);
                scanSettingsBuilder.setCallbackType(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                scanSettingsBuilder.setNumOfMatches(android.bluetooth.le.ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
            }

            final android.bluetooth.le.ScanSettings scanSettings = scanSettingsBuilder.build();
            // Callbacks are built once and reused, so stopScan can stop the scan with the same
            // instance.
            if (scanCallback == null)
                scanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                        super.onScanResult(callbackType, result);
                        try{
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (deviceName != null && !deviceName.equals(result.getDevice().getName()))
                                    return;
                                if (result.getScanRecord() != null) {
                                    SparseArray<byte[]> manufacturerDataArray = result.getScanRecord().getManufacturerSpecificData();
                                    // Only the first manufacturer entry is passed on; Android
                                    // already strips the company id, matching the output of
                                    // parseManufacturerData.
                                    if (manufacturerDataArray != null && manufacturerDataArray.size() > 0)
                                        onDeviceFound(result.getDevice(), result.getRssi(), manufacturerDataArray.valueAt(0));
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                };

            try{
                // Null filters mean every advertiser is delivered; getBluetoothLeScanner returns
                // null when Bluetooth is off, which the catch handles.
                adapter.getBluetoothLeScanner().startScan(null, scanSettings, scanCallback);
            }catch(Exception e){
                e.printStackTrace();
                // No LE scanner, as with Bluetooth off: nothing is scanning.
                scanning = false;
                return;
            }
        } else {
            if (leScanCallback == null)
                leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(android.bluetooth.BluetoothDevice device, int rssi, byte[] scanRecord) {
                        try{
                            byte[] data = parseManufacturerData(scanRecord);
                            if (data != null)
                                onDeviceFound(device, rssi, data);
                        }catch(Exception e){
                        }
                    }
                };
            adapter.startLeScan(leScanCallback);
        }

        // Listener notices run on a fresh thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onScanStarted();
            }
        }).start();
    }

    protected void scheduleScanTimeout() {
        // Removing first keeps a single pending restart, so each sighting pushes the deadline back
        // to a full 4500 ms.
        cancelScanTimeout();
        handler.postDelayed(restartTask, 4500);
    }

    public void cancelScan() {
        // Cancelling the timer first keeps a pending restart from undoing the stop.
        cancelScanTimeout();
        stopScan(true);
    }

    protected void stopScan(boolean autoRestart) {
        Logger.d(TAG, "cancel discovery");

        this.autoRestart = autoRestart;
        scanning = false;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The scanner is null while Bluetooth is off; the stop is then skipped.
            if(scanCallback != null && adapter != null && adapter.getBluetoothLeScanner() != null)
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
        } else {
            if(leScanCallback != null && adapter != null)
                adapter.stopLeScan(leScanCallback);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onScanStopped();
            }
        }).start();
    }

    protected void cancelScanTimeout() {
        try{
            handler.removeCallbacks(restartTask);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public interface ScanListener {

        /**
         * manufacturerBytes excludes the company id on both API paths.
         */
        void onDeviceFound(String deviceAddress, String deviceName, int rssi, byte[] manufacturerBytes);
        void onScanStarted();
        void onScanStopped();
    }
}
