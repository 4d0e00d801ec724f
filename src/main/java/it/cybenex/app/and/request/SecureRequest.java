/*
 * Base for device requests that travel encrypted. A subclass builds its request by calling
 * sendCommand, which remembers the command id and payload, encrypts them with the current device's
 * security data and stores the device again. parse later decrypts the reply with that device's
 * data, checks that it answers the same command, and passes the leading response code and the
 * remaining bytes to the subclass's parseResult. A 0xcc code instead re-encrypts the remembered
 * command and puts this request back at the front of the connection queue.
 */
package it.cybenex.app.and.request;

import app.valtebex.protocol.BaseRequest;
import app.valtebex.protocol.ControlPacket;
import app.logging.Logger;

import it.cybenex.app.and.DeviceConnector;
import it.cybenex.app.and.db.DeviceStore;
import it.cybenex.app.and.helper.SecurityHelper;
import it.cybenex.app.and.model.ControlDevice;
import it.cybenex.controldevicelibrary.sinapsi.ConnectionManager;
import it.cybenex.controldevicelibrary.sinapsi.exception.ParseResponseException;

public abstract class SecureRequest<T> extends BaseRequest<T> {
    protected static final String TAG = "SecureRequest";
    protected byte command;
    protected byte[] payload;

    @Override
    public T parse(byte[] response) throws ParseResponseException {
        try {
            // a two-byte reply ending in 0xce or 0xcd means the device has to be paired
            if(response.length==2){
                if((response[1]==(byte)0xce)||(response[1]==(byte)0xcd)){
                    Logger.e(TAG, "error need pairing");
                    throw new NeedPairingException();
                }
            }

            ControlPacket packet = null;
            try {
                ControlDevice device = DeviceConnector.getInstance().getDevice();
                byte[] plain = SecurityHelper.getInstance().decryptMessage(response, device.getSecurityData());
                packet = ControlPacket.parse(plain);
                DeviceStore.get().addOrUpdate(null, device);
                Logger.d(TAG, "packet plain: " + packet.toString());
            }catch(Exception ex){
                ex.printStackTrace();
                throw new ParseResponseException();
            }

            // A reply whose packet id differs from the last command sent is rejected.
            if(packet.mId != command) throw new ParseResponseException();

            // kept in the response code field inherited from BaseRequest
            mResponseCode = packet.getValue()[0];
            if(mResponseCode == (byte) 0xcc) { // response is wrong cc!
                Logger.e(TAG, "wrong CC sent!");
                this.sendCommand(command, payload); // encrypt the request again and queue it first
                ConnectionManager.getInstance().addPriorityRequest(this);
                // This attempt yields null, and parseResult is not called for it.
                return null;
            }

            // Example: a value of {0x00, 0x05, 0x06} gives code 0x00 and data {0x05, 0x06}. A
            // value of just {0x00} reaches parseResult with null data. An empty value fails at
            // index 0 and ends as a ParseResponseException.
            int packetSize = packet.getValue().length - 1;
            if(packetSize > 0) {
                byte[] data = new byte[packetSize];
                System.arraycopy(packet.getValue(), 1, data, 0, data.length);
                return parseResult(mResponseCode, data);
            }

            return parseResult(mResponseCode, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Every other failure is narrowed to a plain ParseResponseException, but its subtypes,
            // such as NeedPairingException, keep their type so callers can tell them apart.
            if(e instanceof ParseResponseException){
                throw (ParseResponseException) e;
            }
            throw new ParseResponseException();
        }
    }

    public abstract T parseResult(byte responseCode, byte[] data) throws ParseResponseException;

    /**
     * This must run before parse, which compares against the stored command and reuses the payload
     * on a 0xcc retry.
     */
    public void sendCommand(byte id, byte[] data) {
        this.command = id;
        this.payload = data;
        ControlDevice device = DeviceConnector.getInstance().getDevice();
        byte[] packet = SecurityHelper.getInstance().encryptMessage(id, data, device.getSecurityData());
        setData(packet);
        DeviceStore.get().addOrUpdate(null, device);
    }
}
