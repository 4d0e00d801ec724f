/*
 * Serialises a Tlv as a header byte holding the type in the high nibble and the sequence in the
 * low nibble, then the length byte, then the value bytes, which is the layout
 * ArrayPacketBuffer.parse reads back.
 */
package it.cybenex.controldevicelibrary.sinapsi;

public class DefaultTlvEncoder implements TlvEncoder {
    @Override
    public byte[] encode(Tlv value) {
        byte[] bytes;
        int i = 2;
        if (value.getValue() != null) {
            bytes = new byte[2 + value.getValue().length];
        } else {
            bytes = new byte[2];
        }
        // Example: type 4 with sequence 2 gives header 0x42.
        bytes[0] = (byte) (value.getType() << 4 | value.getSequence());
        // The length is copied from the Tlv, not recomputed from the value.
        bytes[1] = value.getLength();
        if (value.getValue() != null) {
            for (int j = 0; j < value.getValue().length; i++, j++) {
                bytes[i] = value.getValue()[j];
            }
        }
        return bytes;
    }
}
