/*
 * Carries encoded TLV messages over a BLE GATT link through the shared BleManager singleton.
 * connect opens the link, discovers services, resolves the write and notify characteristics from
 * the UUIDs given at construction and enables notifications before reporting success, so send and
 * the reading methods depend on a successful connect first. Outgoing TLVs are encoded and written
 * synchronously under a timeout. Each incoming notification is parsed into at most one TLV and
 * handed to the registered TlvReceiver.
 */
package it.cybenex.controldevicelibrary.sinapsi.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import app.logging.Logger;
import it.cybenex.controldevicelibrary.sinapsi.ConnectionCallback;
import it.cybenex.controldevicelibrary.sinapsi.DeviceNameProvider;
import it.cybenex.controldevicelibrary.sinapsi.DisconnectCallback;
import it.cybenex.controldevicelibrary.sinapsi.PacketBuffer;
import it.cybenex.controldevicelibrary.sinapsi.SinapsiConnection;
import it.cybenex.controldevicelibrary.sinapsi.Tlv;
import it.cybenex.controldevicelibrary.sinapsi.TlvEncoder;
import it.cybenex.controldevicelibrary.sinapsi.TlvReceiver;
import it.cybenex.controldevicelibrary.sinapsi.util.HexFormatter;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class BleConnection implements SinapsiConnection {
    protected static final String TAG = "BleConnection";

    protected String serviceUuid;
    protected String writeUuid;
    protected String notifyUuid;
    /**
     * Resolved by connect after service discovery and null before it; send, startReading and
     * stopReading use them.
     */
    protected BluetoothGattCharacteristic writeCharacteristic;
    protected BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Cleared on every notification, so each TLV must arrive whole within a single notification.
     */
    protected PacketBuffer tlvParser;
    protected TlvEncoder encoder;
    protected TlvReceiver tlvListener;

    public BleConnection(PacketBuffer tlvParser, TlvEncoder encoder, String serviceUuid, String writeUuid, String notifyUuid) {
        this.serviceUuid = serviceUuid;
        this.writeUuid = writeUuid;
        this.notifyUuid = notifyUuid;
        this.tlvParser = tlvParser;
        this.encoder = encoder;
    }

    /**
     * Encodes and writes the TLV, blocking until the write callback or an 1800 ms watchdog
     * releases the latch; returns true only on a reported success, and synchronized keeps one
     * write in flight at a time.
     */
    @Override
    public synchronized boolean send(final Tlv tlv) {
		try{
			Logger.d(TAG, "sending TLV: " + tlv.toString());
			// Shared by the watchdog thread and the write callback, which may run on other
			// threads.
			final AtomicBoolean success = new AtomicBoolean(false);

			byte[] data = encoder.encode(tlv);
			Logger.d(TAG, "sending data: " + HexFormatter.toHexString(data));
			final CountDownLatch latch = new CountDownLatch(1);
            // releases the latch as failed if the write does not complete in time
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1800);
                        // Leaves the result alone when the write callback has already released the
                        // latch.
                        if (latch.getCount() > 0) {
                            Logger.d(TAG, "characteristic write timeout");
                            success.set(false);
                            latch.countDown();
                        }
                    } catch (InterruptedException ex) {
                    }
                }
            }).start();

            BleManager.getInstance().write(writeCharacteristic, data, new BleManager.WriteCallback() {
                @Override
                public void onFailure() {
                    Logger.d(TAG, "Error sending TLV: " + tlv.toString());
                    success.set(false);
                    latch.countDown();
                }

                @Override
                public void onSuccess() {
                    Logger.d(TAG, "TLV sent: " + tlv.toString());
                    success.set(true);
                    latch.countDown();
                }
            });

            // No limit of its own: if no callback arrives, the watchdog's countDown ends the wait.
            latch.await();
            return success.get();
		}catch(Exception e) {
			e.printStackTrace();
			return false;
		}
    }

    @Override
    public void setTlvReceiver(TlvReceiver receiver) {
        this.tlvListener = receiver;
    }

    @Override
    public void initialize(Context ctx) {
        BleManager.getInstance().initialize(ctx);
    }

    @Override
    public void setDisconnectCallback(final DisconnectCallback callback) {
        // Adapts the library callback; connection events are ignored, and a null callback makes
        // disconnects silent.
        BleManager.getInstance().setDisconnectCallback(new BleManager.DisconnectCallback() {
            @Override
            public void onDisconnected() {
                if(callback != null)
                    callback.onDisconnected();
            }

            @Override
            public void onConnected() {

            }
        });
    }

    @Override
    public void disconnect() {
        Logger.d(TAG, "disconnect");
        stopReading();
        BleManager.getInstance().disconnect();
    }

    /**
     * Connect, discover services, resolve both characteristics and enable notifications, in that
     * order; each failure on the way disconnects before calling onFailure, and success is reported
     * only once notifications are on.
     */
    @Override
    public void connect(Context ctx, DeviceNameProvider bleNameProvider, final ConnectionCallback callback) {
        Logger.d(TAG, "connect");
        BleManager.getInstance().connect(ctx, bleNameProvider.getDeviceName(), new BleManager.ConnectCallback() {
            @Override
            public void onConnected() {
                BleManager.getInstance().discoverServices(new BleManager.ServiceDiscoveryCallback() {
                    @Override
                    public void onServicesDiscovered() {
                        // A missing service leaves this null, so the next line throws and the
                        // catch reports failure.
                        final BluetoothGattService service = BleManager.getInstance().getService(UUID.fromString(serviceUuid));
						try {
                            writeCharacteristic = service.getCharacteristic(UUID.fromString(writeUuid));
                            notifyCharacteristic = service.getCharacteristic(UUID.fromString(notifyUuid));
							// Throws IOException if the link dropped meanwhile, which also lands
							// in the catch.
							startReading();
                        } catch (Exception e) {
                            e.printStackTrace();
                            disconnect();
							callback.onFailure();
							return;
                        }

                        // A 200 ms pause follows enabling notifications before success is
                        // reported; an interrupt just ends it early.
                        try{
                            Thread.sleep(200);
                        }catch(Exception e){
                        }
						callback.onSuccess();
                    }

                    @Override
                    public void onServicesDiscoveryFailed() {
                        disconnect();
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onConnectionFailed() {
                disconnect();
                callback.onFailure();
            }
        });
    }

    /**
     * Feeds one notification into the cleared parser byte by byte; when parse returns null no TLV
     * is dispatched and those bytes are discarded at the next notification.
     */
    protected void onDataReceived(final byte[] data) {
        tlvParser.clear();
        Logger.d(TAG, "Data received: " + HexFormatter.toHexString(data));
        for(int i = 0; i < data.length; i++)
            tlvParser.append(data[i]);
        final Tlv tlv = tlvParser.parse();
        if(tlv != null) {
            Logger.d(TAG, "TLV received: " + tlv.toString());
            dispatchTlv(tlv);
        }
    }

    /**
     * TLVs arriving before setTlvReceiver, or while the receiver is null, are discarded.
     */
    protected void dispatchTlv(Tlv tlv) {
        if(tlvListener != null)
            tlvListener.onTlv(tlv);
    }

    /**
     * Requires a live link, throwing IOException otherwise, and routes every notification on
     * notifyCharacteristic to onDataReceived.
     */
    public void startReading() throws IOException {
        Logger.d(TAG, "startReading");
        if(!BleManager.getInstance().isConnected())
            throw new IOException();

        BleManager.getInstance().enableNotifications(notifyCharacteristic, new BleManager.NotifyCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGattCharacteristic c, byte[] data) {
                onDataReceived(data);
            }
        });
    }


    public void stopReading() {
        Logger.d(TAG, "stopReading");
        BleManager.getInstance().disableNotifications(notifyCharacteristic);
    }

    @Override
    public boolean isConnected() {
        return BleManager.getInstance().isConnected();
    }
}
