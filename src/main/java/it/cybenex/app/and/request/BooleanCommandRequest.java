/*
 * Sends command 0x21 with the payload {0x01, low address byte}, so address 0x1A5 gives {0x01,
 * 0xA5}; only response code 0x00 yields true.
 */
package it.cybenex.app.and.request;

public class BooleanCommandRequest extends SecureRequest<Boolean> {
    public static byte commandCode = 0x21;

    public BooleanCommandRequest(int address) {
        byte[] data = {0x01, (byte) (address & 0xFF) };
        sendCommand(commandCode, data);
    }

    @Override
    public Boolean parseResult(byte responseCode, byte[] data) {
        if(responseCode==0x00){
            return true;
        }
        return false;
    }
}
