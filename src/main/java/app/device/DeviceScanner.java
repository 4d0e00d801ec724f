/*
 * Tracks nearby BLE devices from scan advertisements and reports their decoded data, and their
 * disappearance, to a DeviceListener. Each advertisement first registers its MAC in the shared
 * devices list. The matching entry is then updated by handleAdvertisement, which averages the
 * signal strength, applies the optional id filter and calls onDeviceData. A background thread
 * started by startScanning removes entries that have not been refreshed within 13 seconds and
 * reports each one through onDeviceLost. stop ends both that thread and the scan.
 */
package app.device;

import it.cybenex.controldevicelibrary.sinapsi.ble.BleScanner;
import it.cybenex.controldevicelibrary.sinapsi.util.HexFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceScanner {

    /**
     * Created once in the constructor; its callback feeds every advertisement into registerDevice
     * and then handleAdvertisement.
     */
    protected BleScanner scanner;
    protected DeviceListener listener;
    protected List<DeviceEntry> devices = new ArrayList<>();
    /**
     * Guards devices in registerDevice, touchDevice, the advertisement handling and the expiry
     * thread.
     */
    protected Object lock = new Object();
    /**
     * When true, unknown MACs are not registered, so only devices already in the list keep being
     * updated.
     */
    protected boolean paused;
    /**
     * Setting it to true ends the expiry thread that holds this flag instance.
     */
    protected AtomicBoolean stopRequested = new AtomicBoolean();
    /**
     * Device ids accepted by handleAdvertisement; null accepts every id.
     */
    protected List<Integer> allowedIds;

    public DeviceScanner(DeviceListener listener) {
        this.listener = listener;

        this.scanner = new BleScanner(new BleScanner.ScanListener() {
            @Override
            public void onDeviceFound(String mac, String name, int rssi, byte[] data) {
                // Registration is skipped while paused, but the loop below still updates devices
                // that are already known.
                if (!paused) {
                    registerDevice(mac);
                }

                // MACs are matched case-insensitively; only the first match is handled. The lock
                // keeps the expiry thread from removing entries meanwhile.
                synchronized (lock) {
                    for (int i = 0; i < devices.size(); i++) {
                        DeviceEntry entry = devices.get(i);
                        if (entry.address.equalsIgnoreCase(mac)) {
                            handleAdvertisement(entry, mac, name, rssi, data);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onScanStarted() {

            }

            @Override
            public void onScanStopped() {

            }
        });
    }

    /**
     * Adds an entry only if no existing address matches, ignoring case, so repeated advertisements
     * never duplicate a device. New entries start with rssi -100 and lastSeen 0, so an entry that
     * is never refreshed counts as expired on the next expiry pass.
     */
    public void registerDevice(String mac) {
        synchronized (lock) {
            boolean found = false;
            for (DeviceEntry device : devices) {
                if (device.getAddress().equalsIgnoreCase(mac)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                devices.add(new DeviceEntry(mac, -100));
            }
        }
    }

    /**
     * An entry is recent if it was refreshed less than 13000 ms ago by the wall clock: 12999 ms
     * counts as recent, 13000 ms does not. An entry whose lastSeen is still 0 is never recent.
     */
    protected boolean isRecent(DeviceEntry device) {
        return System.currentTimeMillis() - device.getLastSeen() < 13000L;
    }

    /**
     * Keeps the list reference itself, so later changes to that list change the filtering; passing
     * null turns filtering off.
     */
    public void setFilter(List<Integer> ids) {
        this.allowedIds = ids;
    }

    /**
     * Lets callers refresh an entry's timestamp from outside so that it survives expiry. Only the
     * first case-insensitive match is touched, and unknown addresses are ignored.
     */
    public void touchDevice(String dev, long millis) {
        synchronized (lock) {
            for (DeviceEntry entry : devices) {
                if (entry.address.equalsIgnoreCase(dev)) {
                    entry.setLastSeen(millis);
                    break;
                }
            }
        }
    }

    /**
     * Starts a normal scan, without pairing mode.
     */
    public void start() {
        startScanning(false);
    }

    public void startScanning(boolean withPairingMode) {
        // Does nothing if already scanning. An earlier expiry thread is stopped, and the new one
        // gets its own flag, so that an earlier stop() does not end it at once.
        if (!scanner.isScanning()) {

            stopRequested.set(true);
            final AtomicBoolean stopFlag = stopRequested = new AtomicBoolean();
            // On each pass, stale entries are collected only while the scanner reports that it is
            // scanning. onDeviceLost is called for each of them while lock is still held. They are
            // removed after the loop, because removing inside the for-each would throw
            // ConcurrentModificationException.
            Thread lifeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!stopFlag.get()) {
                        synchronized (lock) {
                            List<DeviceEntry> deprecated = new ArrayList<>();
                            for (DeviceEntry device : devices) {
                                if (scanner.isScanning()) {
                                    if (!isRecent(device)) {
                                        deprecated.add(device);
                                        listener.onDeviceLost(device.address);
                                    }
                                }
                            }
                            for (DeviceEntry lost : deprecated) {
                                devices.remove(lost);
                            }
                        }
                        // Waits about 300 ms between passes, as six 50 ms sleeps, so a stop is
                        // noticed within about 50 ms. An interrupt only cuts the wait short; the
                        // outer loop then runs another pass.
                        for (int i = 0; i < 6; i++) {
                            try {
                                Thread.sleep(50);
                                if (stopFlag.get()) {
                                    return;
                                }
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                }
            });
            lifeThread.start();
            scanner.startScan(withPairingMode);
        }
    }

    /**
     * Sets the current expiry thread's flag and cancels the scan. The device list is kept, so a
     * later start resumes with the same entries.
     */
    public void stop() {
        stopRequested.set(true);
        scanner.cancelScan();
    }

    /**
     * Called under lock from the scan callback. Only advertisements whose first byte is 28 are
     * used; any other advertisement leaves the entry untouched. A data array that is too short
     * throws an index exception, which the catch below prints and drops.
     */
    protected void handleAdvertisement(DeviceEntry device, String mac, String name, int rssi, byte[] data) {
        try {
            if ((data[0] & 0xFF) == 28) {

                // rssi is a running average that weights the old value 3 to 1: for example, a
                // stored -100 and a new -60 give (-300 - 60) / 4 = -90. Because new entries start
                // at -100, the zero branch applies only if the average reaches exactly 0.
                if (device.rssi == 0) {
                    device.rssi = rssi;
                } else {
                    device.rssi = (int) ((device.rssi * 3 + rssi) / 4.0f);
                }

                // At -97 or weaker the data is not reported, but the timestamp below is still
                // refreshed, so weak devices are kept without being reported.
                if (device.rssi > -97) {
                    int rssiMax = -100;
                    // The maximum is taken over all entries, before the id filter, and starts at
                    // -100, so it never drops below that even when every entry is weaker.
                    for (int i = 0; i < devices.size(); i++) {
                        DeviceEntry current = devices.get(i);
                        if (current.rssi > rssiMax) {
                            rssiMax = current.rssi;
                        }
                    }
                    // The id comes from byte 1 and ranges from 0 to 255. When it is not in
                    // allowedIds the method returns before the timestamp update, so filtered
                    // devices expire after 13 seconds and produce an onDeviceLost.
                    int id = data[1] & 0xFF;
                    if (allowedIds != null) {
                        boolean valid = false;
                        for (int i = 0; i < allowedIds.size(); i++) {
                            if (id == allowedIds.get(i)) {
                                valid = true;
                                break;
                            }
                        }
                        if (!valid) {
                            return;
                        }
                    }

                    byte[] serialData = new byte[4];
                    // Bytes 2 to 5 hold the serial number.
                    System.arraycopy(data, 2, serialData, 0, 4);
                    int serial = HexFormatter.bytesToInt(serialData);

                    // Byte 6 is read unsigned, from 0 to 255; in the status byte 7, bits 0, 1 and
                    // 2 give the three flags below.
                    int protection = data[6] & 0xFF;
                    byte status = data[7];

                    boolean txErrorLast = (status & 0x01) != 0;
                    boolean rxCongestion = (status & 0x02) != 0;
                    boolean txCongestion = (status & 0x04) != 0;
                    boolean canb2Degraded = (status & 0x800000) != 0;
                    // Reports the strongest averaged RSSI among the known devices
                    listener.onDeviceData(id, mac, name, rssiMax, serial, txErrorLast, rxCongestion, txCongestion, canb2Degraded, protection);
                }
                // Refreshes the entry for every type-28 advertisement that passes the filter,
                // whether or not the signal was strong enough to report.
                device.setLastSeen(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-device state kept in devices: the MAC address, the averaged rssi, and lastSeen in epoch
     * milliseconds.
     */
    public class DeviceEntry {
        String address;
        int rssi;

        public DeviceEntry(String address, int rssi) {
            this.address = address;
            this.rssi = rssi;
        }

        public String getAddress() {
            return address;
        }

        public long getLastSeen() {
            return lastSeen;
        }

        public void setLastSeen(long lastSeen) {
            this.lastSeen = lastSeen;
        }

        /**
         * Stays 0 until it is set by handleAdvertisement or touchDevice.
         */
        long lastSeen;
    }

    /**
     * Both callbacks are made while lock is held, so a slow callback holds up advertisement
     * handling and expiry.
     */
    public interface DeviceListener {
        void onDeviceData(int id, String address, String name, int rssi,
                          int serial, boolean txError, boolean rxCongestion,
                          boolean txCongestion, boolean canb2Degraded, int usbProtectionStatus);

        void onDeviceLost(String address);
    }
}
