/*
 * Feeds hand-built advertisements straight into DeviceScanner and records each listener callback
 * as a line of text, so a test can compare the whole sequence of reports. Each hearing registers
 * the address first and then hands the bytes to the matching entry, without any real Bluetooth
 * scan.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceScannerTest {
    private final List<String> reports = new ArrayList<>();
    private final DeviceScanner scanner = new DeviceScanner(new DeviceScanner.DeviceListener() {
        @Override
        public void onDeviceData(int id, String address, String name, int rssi, int serial, boolean txError,
                                 boolean rxCongestion, boolean txCongestion, boolean canb2Degraded, int protection) {
            // The name and the last two values are left out, so "truefalsetrue" reads as tx error,
            // rx congestion and tx congestion, in that order.
            reports.add(id + " " + address + " " + rssi + " " + serial + " " + txError + rxCongestion + txCongestion);
        }

        @Override
        public void onDeviceLost(String address) {
            reports.add("lost " + address);
        }
    });

    private static byte[] advert(int type, int serial, int status) {
        // Byte 0 is the marker the scanner checks, byte 1 the device type, bytes 2 to 5 the serial
        // big-endian, and the last byte the status bits.
        return new byte[]{28, (byte) type, (byte) (serial >> 24), (byte) (serial >> 16), (byte) (serial >> 8), (byte) serial, 0, (byte) status};
    }

    private void hear(String mac, int rssi, byte[] data) {
        scanner.registerDevice(mac);
        for (DeviceScanner.DeviceEntry entry : scanner.devices) {
            if (entry.getAddress().equals(mac)) {
                scanner.handleAdvertisement(entry, mac, "VTX", rssi, data);
            }
        }
    }

    @Test
    public void signalsAreAveragedAndTooWeakOnesAreNotReported() {
        hear("AA", -60, advert(1, 305419896, 0b101));
        hear("AA", -60, advert(1, 305419896, 0));
        // Status 0b101 gives tx error and tx congestion, so bit 0 maps to tx error and bit 2 to tx
        // congestion. Two readings of -60 are reported as -90 and then -82, so the scanner reports
        // a value built up across hearings, not the raw reading.
        assertEquals(List.of("1 AA -90 305419896 truefalsetrue", "1 AA -82 305419896 falsefalsefalse"), reports);

        // A device heard only at -95 produces no report of either kind.
        hear("BB", -95, advert(1, 7, 0));
        assertEquals(2, reports.size());
    }

    @Test
    public void theFilterAndTheMarkerByteDropAdvertisements() {
        // Only type 1 passes the filter, so the type 2 advertisement is dropped, and the type 1
        // advertisement with marker 27 instead of 28 is dropped too.
        scanner.setFilter(Collections.singletonList(1));
        hear("AA", -40, advert(2, 9, 0));
        byte[] other = advert(1, 9, 0);
        other[0] = 27;
        hear("AA", -40, other);
        assertTrue(reports.isEmpty());
    }
}
