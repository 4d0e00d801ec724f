/*
 * Holds one decoded control message: parse treats the first byte as the id and copies the
 * remaining bytes into the payload.
 */
package app.valtebex.protocol;

import it.cybenex.controldevicelibrary.controlProtocol.exception.ParsePacketException;

import java.util.Arrays;

public class ControlPacket {
    public byte  mId;
    public byte[] mValue;

    public ControlPacket(byte id, byte[] value) {
        mId = id;
        mValue = value;
    }

    public static ControlPacket parse(byte[] value) throws ParsePacketException {
        try {
            byte id = value[0];
            int length = value.length - 1;
            // Example: {5, 1, 2} gives id 5 and payload {1, 2}; a single byte {5} gives a null
            // payload; an empty or null array throws inside the try and becomes
            // ParsePacketException.
            if (length > 0) {
                byte[] payload = new byte[length];
                System.arraycopy(value, 1, payload, 0, length);
                return new ControlPacket(id, payload);
            } else {
                return new ControlPacket(id, null);
            }
        } catch (Exception e) {
            throw new ParsePacketException();
        }
    }

    public byte[] getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "ControlPacket{" +
                "mId=" + mId +
                ", mValue=" + Arrays.toString(mValue) +
                '}';
    }
}
