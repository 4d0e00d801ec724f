package it.cybenex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.cybenex.app.and.gson.ByteArrayDeserializer;
import it.cybenex.app.and.helper.SecurityHelper;
import it.cybenex.app.and.model.SecurityData;
import it.cybenex.controldevicelibrary.sinapsi.ArrayPacketBuffer;
import it.cybenex.controldevicelibrary.sinapsi.DefaultTlvEncoder;
import it.cybenex.controldevicelibrary.sinapsi.FragmentedTlv;
import it.cybenex.controldevicelibrary.sinapsi.Tlv;
import it.cybenex.controldevicelibrary.sinapsi.TlvDefragmenter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a gate controller (stubs/), on Robolectric's simulated Bluetooth. It advertises its
 * serial in the manufacturer data that DeviceScanner reads, accepts a GATT connection with the
 * service and characteristics ConnectionManager names, decrypts each command with the keys the
 * server's seed gives each user for it, and answers by notification: 0x00 for an action the user
 * holds, 0x01 for another, 0xCC for a counter not above the last one, and the two-byte
 * pairing-needed answer (0xCE) for a user it does not know.
 */
public class GateDevice {
    static final UUID SERVICE = UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66");
    static final UUID WRITE = UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66");
    static final UUID NOTIFY = UUID.fromString("d973f2e2-b19e-11e2-9e96-0800200c9a66");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    private final int serial;
    private final Map<Integer, SecurityData> users = new HashMap<>();
    private final Map<Integer, Integer> actionMasks = new HashMap<>();
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final BluetoothDevice device;
    private final ArrayPacketBuffer buffer = new ArrayPacketBuffer();
    private final TlvDefragmenter defragmenter = new TlvDefragmenter();
    private volatile boolean advertising;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    /** The controller with this serial in the server's seed, and the keys of its users. */
    public GateDevice(String address, String serial) throws Exception {
        this.address = address;
        this.serial = Integer.parseInt(serial);
        Gson gson = new GsonBuilder().registerTypeAdapter(byte[].class, new ByteArrayDeserializer()).create();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(AppServer.SEED), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("codes")) {
            JsonObject code = e.getAsJsonObject();
            if (serial.equals(code.get("serial").getAsString())) {
                SecurityData keys = gson.fromJson(code.get("security"), SecurityData.class);
                users.put(keys.getUserID(), keys);
                actionMasks.put(keys.getUserID(), code.get("actionsMask").getAsInt());
            }
        }
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("VTX-" + serial);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public void forgetUser(int userId) {
        users.remove(userId);
    }

    public void setActionsMask(int userId, int mask) {
        actionMasks.put(userId, mask);
    }

    /** Moves this controller's counter for the user past the phone's. */
    public void setLastCounter(int userId, long cc) {
        users.get(userId).setLastCC(cc);
    }

    /** Advertises every 300 ms to the scans running, until stopAdvertising. */
    public void startAdvertising() {
        advertising = true;
        new Thread(() -> {
            while (advertising) {
                // The signal strength is always -60 and the time comes from System.nanoTime,
                // whereas Android stamps scan results on the elapsedRealtimeNanos clock.
                ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, System.nanoTime());
                // Every registered scan callback gets every result as an all-matches callback,
                // whatever filters or callback type the scan asked for, unlike Android, which
                // applies the scan's filters and settings before reporting a device.
                for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    public void stopAdvertising() {
        advertising = false;
    }

    /** The link drops, as when the controller goes out of reach. */
    public void dropConnection() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    /** Flags, then manufacturer data: company id, 28, device type 1, serial (4 bytes), protection, status. */
    private byte[] advertisement() {
        return new byte[]{2, 0x01, 0x06, 11, (byte) 0xFF, 0x59, 0x00, 28, 1,
                (byte) (serial >> 24), (byte) (serial >> 16), (byte) (serial >> 8), (byte) serial, 0, 0};
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(newGatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notify);
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] written = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                radio.execute(() -> receive(written));
            }
        });
        radio.execute(() -> shadowOf(newGatt).notifyConnection(address));
    }

    private void receive(byte[] written) {
        buffer.clear();
        for (byte b : written) {
            buffer.append(b);
        }
        Tlv tlv = buffer.parse();
        try {
            if (tlv.isFragmented()) {
                defragmenter.addFragment(new FragmentedTlv(tlv));
                if (!defragmenter.isComplete()) {
                    return;
                }
                tlv = defragmenter.buildTlv();
                defragmenter.reset();
            }
            byte[] answer = answer(tlv.getValue());
            app.onCharacteristicChanged(gatt, notify, new DefaultTlvEncoder().encode(Tlv.createSimplePacket((byte) 0, answer)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Frame: header | cipher | userID (2, LE) | cc (4, LE). */
    private byte[] answer(byte[] frame) throws Exception {
        byte header = frame[0];
        int userId = (frame[frame.length - 6] & 0xFF) | (frame[frame.length - 5] & 0xFF) << 8;
        SecurityData keys = users.get(userId);
        if (keys == null) {
            return new byte[]{header, (byte) 0xCE};
        }
        long cc = (frame[frame.length - 4] & 0xFFL) | (frame[frame.length - 3] & 0xFFL) << 8
                | (frame[frame.length - 2] & 0xFFL) << 16 | (frame[frame.length - 1] & 0xFFL) << 24;
        if (cc <= keys.getLastCC()) {
            return SecurityHelper.getInstance().encryptMessage(header, new byte[]{(byte) 0xCC}, keys);
        }
        byte[] plain = SecurityHelper.getInstance().decryptMessage(frame, keys);
        int action = plain[2] & 0xFF;
        byte code = (byte) (((actionMasks.get(userId) >> action) & 1) == 1 ? 0x00 : 0x01);
        return SecurityHelper.getInstance().encryptMessage(header, new byte[]{code}, keys);
    }
}
