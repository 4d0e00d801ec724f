/*
 * Checks the packet layer end to end. Packets from DefaultTlvEncoder are fed byte by byte into
 * ArrayPacketBuffer and parsed back, incomplete input is tested, and PacketFragmenter's output is
 * rejoined by TlvDefragmenter even when it arrives out of order or repeated.
 */
package it.cybenex.controldevicelibrary.sinapsi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TlvTest {

    /**
     * Feeds the encoded bytes one at a time into the buffer, as a receiver would, and returns
     * whatever the parse yields.
     */
    private static Tlv wireRoundTrip(Tlv tlv) {
        ArrayPacketBuffer buffer = new ArrayPacketBuffer();
        for (byte b : new DefaultTlvEncoder().encode(tlv)) {
            buffer.append(b);
        }
        return buffer.parse();
    }

    @Test
    public void aSimplePacketSurvivesEncodingAndParsing() throws Exception {
        byte[] value = {0x21, 0x01, 0x00, (byte) 0xFF};
        Tlv parsed = wireRoundTrip(Tlv.createSimplePacket((byte) 3, value));
        assertEquals(Tlv.TlvType.SimplePacket, parsed.getTlvType());
        assertEquals(3, parsed.getSequence());
        assertArrayEquals(value, parsed.getValue());
        assertFalse(parsed.isFragmented());

        // A 200-byte value must also come back at full length.
        assertEquals(200, wireRoundTrip(Tlv.createSimplePacket((byte) 0, new byte[200])).getValue().length);
    }

    @Test
    public void aTruncatedPacketDoesNotParse() throws Exception {
        ArrayPacketBuffer buffer = new ArrayPacketBuffer();
        byte[] wire = new DefaultTlvEncoder().encode(Tlv.createSimplePacket((byte) 0, new byte[]{1, 2, 3}));
        // Every byte but the last is appended, so the buffer holds an incomplete packet and the
        // parse gives null.
        for (int i = 0; i < wire.length - 1; i++) {
            buffer.append(wire[i]);
        }
        assertNull(buffer.parse());

        // An emptied buffer and one holding a single byte must both parse to null.
        buffer.clear();
        assertNull(buffer.parse());
        buffer.append(wire[0]);
        assertNull(buffer.parse());
    }

    @Test
    public void fragmentsRejoinInTheirIndexOrder() throws Exception {
        // The payload follows a pattern of i × 7, so a fragment placed out of order would change
        // the rebuilt bytes.
        byte[] payload = new byte[41];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (i * 7);
        }
        List<FragmentedTlv> fragments = new PacketFragmenter().fragment(payload, (byte) 18, (byte) 0);
        assertEquals(3, fragments.size());

        TlvDefragmenter defragmenter = new TlvDefragmenter();
        // The fragments are fed in reverse, last one first, so the rejoin must follow their index
        // and not their arrival order.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Tlv onWire = wireRoundTrip(fragments.get(i));
            assertTrue(onWire.isFragmented());
            assertTrue(defragmenter.addFragment(new FragmentedTlv(onWire)));
        }
        // Fragment 0 sent a second time is refused with false and does not change the result.
        assertFalse("a repeated index is ignored", defragmenter.addFragment(new FragmentedTlv(wireRoundTrip(fragments.get(0)))));
        assertTrue(defragmenter.isComplete());
        assertArrayEquals(payload, defragmenter.buildTlv().getValue());

        defragmenter.reset();
        // After reset, two fragments built by hand make the defragmenter report complete, but
        // neither is fragment 0, so buildTlv returns null.
        defragmenter.addFragment(new FragmentedTlv(Tlv.TlvType.FragmentedPacket, (byte) 0, (byte) 3, new byte[]{2, 1, 9}));
        defragmenter.addFragment(new FragmentedTlv(Tlv.TlvType.FragmentedPacket, (byte) 0, (byte) 3, new byte[]{2, 2, 9}));
        assertTrue(defragmenter.isComplete());
        assertNull("no fragment 0", defragmenter.buildTlv());
    }
}
