/*
 * Tests the encrypted frame between phone and controller using two separate SecurityData copies of
 * the same keys, one per side, so each side's last counter moves on its own. Encrypting raises the
 * sender's counter. Decrypting accepts a frame only if its counter is above the receiver's last
 * one, then adopts that counter. The last test runs BooleanCommandRequest and a custom
 * SecureRequest against answers made by the controller; it needs DeviceConnector and DeviceStore
 * set up and reads ConnectionManager's queue by reflection.
 */
package it.cybenex.app.and;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.cybenex.app.and.db.DeviceStore;
import it.cybenex.app.and.helper.SecurityHelper;
import it.cybenex.app.and.model.DeviceType;
import it.cybenex.app.and.model.DeviceValtebex;
import it.cybenex.app.and.model.SecurityData;
import it.cybenex.app.and.request.BooleanCommandRequest;
import it.cybenex.app.and.request.NeedPairingException;
import it.cybenex.app.and.request.ResponseCodeException;
import it.cybenex.app.and.request.SecureRequest;
import it.cybenex.controldevicelibrary.sinapsi.exception.ParseResponseException;
import it.cybenex.controldevicelibrary.sinapsi.ConnectionManager;
import it.cybenex.controldevicelibrary.sinapsi.util.HexFormatter;

import java.lang.reflect.Field;
import java.util.List;

/** The encrypted frame between phone and controller, and SecureRequest's reading of the answers. */
@RunWith(RobolectricTestRunner.class)
public class SecureFrameTest {
    private SecurityData phone;
    private SecurityData controller;

    /**
     * Both sides get the same long-term key, session ID, user and serial; these tests rely only on
     * the two sides matching.
     */
    private static SecurityData keys() {
        SecurityData keys = new SecurityData();
        keys.setLtk(HexFormatter.decode("000102030405060708090A0B0C0D0E0F"));
        keys.setSessionID(HexFormatter.decode("A1A2A3A4A5A6A7A8"));
        keys.setUserID(5);
        keys.setDeviceSerial("305419896");
        return keys;
    }

    @Before
    public void pair() {
        phone = keys();
        controller = keys();
    }

    @Test
    public void aFrameDecryptsOnceAndItsReplayIsRefused() throws Exception {
        byte[] frame = SecurityHelper.getInstance().encryptMessage((byte) 0x21, new byte[]{1, 0}, phone);
        // The counter starts at 0, and the first encrypt takes it to 1.
        assertEquals(1, phone.getLastCC());

        // The decrypted result is the command byte followed by the payload.
        assertArrayEquals(new byte[]{0x21, 1, 0}, SecurityHelper.getInstance().decryptMessage(frame, controller));
        assertEquals(1, controller.getLastCC());
        // Replaying the frame sends counter 1 again, which is not above the controller's 1, so it
        // is refused.
        assertThrows(SecurityHelper.WrongCCException.class, () -> SecurityHelper.getInstance().decryptMessage(frame, controller));
        assertFalse("keys without a serial belong to no device", controller.equals(new SecurityData()));
    }

    @Test
    public void aTamperedFrameIsRefusedAndLeavesTheCounter() {
        byte[] frame = SecurityHelper.getInstance().encryptMessage((byte) 0x21, new byte[]{1, 0}, phone);
        // Flipping one bit of byte 2 makes the frame fail, and the failure surfaces as the same
        // WrongCCException a replay gets.
        frame[2] ^= 1;
        assertThrows(SecurityHelper.WrongCCException.class, () -> SecurityHelper.getInstance().decryptMessage(frame, controller));
        // A refused frame leaves the receiver's counter at 0.
        assertEquals(0, controller.getLastCC());
    }

    @Test
    public void theRequestReadsPairingWrongCounterAndResultAnswers() throws Exception {
        DeviceConnector.init(RuntimeEnvironment.getApplication());
        DeviceStore.init(RuntimeEnvironment.getApplication());
        DeviceValtebex device = new DeviceValtebex(DeviceType.Valtebex, "305419896");
        device.setSecurityData(phone);
        DeviceConnector.getInstance().setDevice(device);
        BooleanCommandRequest request = new BooleanCommandRequest(0);

        // An unencrypted 0xCE answer means the controller asks for pairing.
        assertThrows(NeedPairingException.class, () -> request.parse(new byte[]{0x21, (byte) 0xCE}));

        // The controller's 50 plus one gives its answer counter 51. The 0xCC wrong-counter answer
        // makes parse return null; the phone adopts 51, resends with 52, and puts the same request
        // back at the head of the queue.
        controller.setLastCC(50);
        assertNull(request.parse(SecurityHelper.getInstance().encryptMessage((byte) 0x21, new byte[]{(byte) 0xCC}, controller)));
        assertEquals("resent with the next counter", 52, phone.getLastCC());
        assertSame(request, queue().get(0));

        // Decrypting the resent frame moves the controller to 52, so its next answers carry
        // counters the phone accepts.
        SecurityHelper.getInstance().decryptMessage(request.getData(), controller);
        // Result byte 0x00 reads as true and 0x01 as false.
        assertTrue(request.parse(SecurityHelper.getInstance().encryptMessage((byte) 0x21, new byte[]{0x00}, controller)));
        assertEquals(false, request.parse(SecurityHelper.getInstance().encryptMessage((byte) 0x21, new byte[]{0x01}, controller)));

        SecureRequest<Boolean> refused = new SecureRequest<Boolean>() {
            @Override
            public Boolean parseResult(byte responseCode, byte[] data) throws ParseResponseException {
                throw new ResponseCodeException();
            }
        };
        // sendCommand encrypts the request, and the controller decrypts it to stay in step before
        // it answers.
        refused.sendCommand((byte) 0x21, new byte[]{1, 0});
        SecurityHelper.getInstance().decryptMessage(refused.getData(), controller);
        // An exception thrown by parseResult reaches the caller of parse unchanged.
        assertThrows(ResponseCodeException.class, () -> refused.parse(SecurityHelper.getInstance().encryptMessage((byte) 0x21, new byte[]{0x05}, controller)));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> queue() throws Exception {
        // Reads the private queue field to see what ConnectionManager will send next.
        Field field = ConnectionManager.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        return (List<Object>) field.get(ConnectionManager.getInstance());
    }
}
