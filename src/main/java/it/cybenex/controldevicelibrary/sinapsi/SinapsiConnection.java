/*
 * Transport contract the manager drives: initialize, then connect with a callback; send returns
 * whether a Tlv went out; received Tlvs and link loss are reported through the registered receiver
 * and callback.
 */
package it.cybenex.controldevicelibrary.sinapsi;

import android.content.Context;

public interface SinapsiConnection {
    void connect(Context context, DeviceNameProvider deviceNameProvider, ConnectionCallback connectionCallback);

    void disconnect();

    void initialize(Context context);

    boolean isConnected();

    boolean send(Tlv tlv);

    void setDisconnectCallback(DisconnectCallback disconnectCallback);

    void setTlvReceiver(TlvReceiver tlvReceiver);
}
