/*
 * Encrypts and decrypts messages exchanged with a device, and converts EC keys to and from bytes
 * for storage. A frame is a header byte, then an AES-CCM ciphertext ending in a 6-byte tag, then
 * the 2-byte user ID and the 4-byte counter, both little-endian. encryptMessage and decryptMessage
 * build and check frames, the Payload methods build the nonce and associated data, and the aesCcm
 * methods run the cipher with a key from deriveSessionKey. Both directions share SecurityData's
 * lastCC: sending uses lastCC + 1, and a received counter must be greater than lastCC.
 */
package it.cybenex.app.and.helper;

import app.logging.Logger;
import it.cybenex.app.and.model.SecurityData;
import it.cybenex.controldevicelibrary.sinapsi.util.HexFormatter;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.spec.ECParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;
import org.spongycastle.math.ec.ECPoint;

public class SecurityHelper {

    protected static final String TAG = "SecurityHelper";

    protected static SecurityHelper mInstance;

    private SecurityHelper() {}

    public static SecurityHelper getInstance() {
        if (mInstance == null)
            mInstance = new SecurityHelper();

        return mInstance;
    }

    /**
     * Returns the first len bytes of the SHA-256 digest; a len above 32 or below 0 throws inside
     * the try and gives null.
     */
    public byte[] computeTruncatedHash(byte[] data, int len) {
        try{
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(data);

            byte[] trunc = new byte[len];
            System.arraycopy(digest, 0, trunc, 0, len);
            return trunc;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The nonce is 8 bytes of session ID followed by the counter in 4 little-endian bytes; the
     * associated data is the user ID (2 bytes LE), the counter (4 bytes LE) and the header, so
     * changing any of them fails the tag check. Both layouts must match encryptPayload's. Example:
     * cc 513 ends the nonce with 01 02 00 00.
     */
    public byte[] decryptPayload(SecurityData secData, byte[] cipher, byte header, long cc) {

        byte[] iv = new byte[12];
        byte[] aad = new byte[7];
        System.arraycopy(secData.getSessionID(), 0, iv, 0, 8);
        iv[8] = (byte) (cc & 0xFF);
        iv[9] = (byte) ((cc>>8) & 0xFF);
        iv[10] = (byte) ((cc>>16) & 0xFF);
        iv[11] = (byte) ((cc>>24) & 0xFF);
        Logger.d(TAG, "IV: " + HexFormatter.encode(iv));
        aad[0] = (byte)(secData.getUserID() & 0xFF);
        aad[1] = (byte)((secData.getUserID()>>8) & 0xFF);
        aad[2] = (byte) (cc & 0xFF);
        aad[3] = (byte) ((cc>>8) & 0xFF);
        aad[4] = (byte) ((cc>>16) & 0xFF);
        aad[5] = (byte) ((cc>>24) & 0xFF);
        aad[6] = (byte) (header & 0xFF);
        Logger.d(TAG, "AAD: " + HexFormatter.encode(aad));
        Logger.d(TAG, "chiper: " + HexFormatter.encode(cipher));

        byte[] sessionKey = deriveSessionKey(secData.getLtk(), secData.getSessionID());
        return aesCcmDecrypt(sessionKey, iv, cipher, aad);

    }


    /**
     * The key length picks the AES variant (the 16 bytes from deriveSessionKey give AES-128). The
     * input must end with the 6-byte tag, so the output is 6 bytes shorter; a tag mismatch or a
     * missing SC provider returns null.
     */
    public byte[] aesCcmDecrypt(byte[] data, byte[] iv, byte[] cipher, byte[] aad) {
        try {

            SecretKey key = new SecretKeySpec(data, 0, data.length, "AES");

            // 48-bit authentication tag
            GCMParameterSpec p = new GCMParameterSpec(16*3,    iv, 0,   iv.length);

            Cipher aesCcm = Cipher.getInstance("AES/CCM/NoPadding", "SC");

            aesCcm.init(Cipher.DECRYPT_MODE, key, p);
            // Associated data must be passed after init and before doFinal; it is authenticated
            // but never appears in the output.
            aesCcm.updateAAD(aad);

            if (cipher == null) {
                return aesCcm.doFinal();
            }
            else {
                return aesCcm.doFinal(cipher);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }



    /**
     * decryptMessage throws this for short frames, stale counters and failed decryption alike, not
     * only for counter errors.
     */
    public class WrongCCException extends Exception {
        public WrongCCException() {
        }
    }

    /**
     * Returns the header byte followed by the plaintext. lastCC moves forward only after
     * decryption succeeds, so a corrupt or forged frame leaves the counter unchanged.
     */
    public byte[] decryptMessage(byte[] secure, SecurityData secData) throws WrongCCException {

        // Seven bytes is the header plus the 6-byte trailer, that is, an empty ciphertext.
        if (secure == null || secure.length < 7) {
            Logger.e(TAG, "message too short");
            throw new WrongCCException();
        }

        byte header = secure[0];
        // Reads the counter little-endian from the last 4 bytes; masking after widening stops sign
        // extension, and the long mask keeps a high top byte positive. Example: trailing bytes 01
        // 02 00 00 give 513.
        long cc = (long)secure[secure.length-4] & 0xFF |
                (((long)secure[secure.length-3] << 8) & 0xFF00) |
                (((long)secure[secure.length-2] << 16) & 0xFF0000) |
                (((long)secure[secure.length-1] << 24) & 0xFF000000L);
        Logger.d(TAG, "received cc: " + cc);
        Logger.d(TAG, "last cc: " + secData.getLastCC());

        // Replay check against the last counter used in either direction, done before any
        // decryption.
        if (cc <= secData.getLastCC()) {
            //cc non valido....
            Logger.e(TAG, "cc invalid");
            throw new WrongCCException();
        }

        // The ciphertext lies between the header and the trailer; the frame's user ID bytes are
        // skipped, because the associated data uses secData's own user ID.
        byte[] cipher = new byte[secure.length-7];
        System.arraycopy(secure, 1, cipher, 0, secure.length-7);

        byte[] plain = decryptPayload(secData, cipher, header, cc);
        if (plain == null) {
            Logger.e(TAG, "decrypt failed");
            throw new WrongCCException();
        }
        secData.setLastCC(cc);

        byte[] fullPayload = new byte[plain.length + 1];
        fullPayload[0] = header;
        System.arraycopy(plain, 0, fullPayload, 1, plain.length);
        return fullPayload;
    }


    public byte[] encryptPayload(SecurityData secData, byte[] payload, byte header, long cc) {

        byte[] iv = new byte[12];
        byte[] aad = new byte[7];
        System.arraycopy(secData.getSessionID(), 0, iv, 0, 8);
        iv[8] = (byte) (cc & 0xFF);
        iv[9] = (byte) ((cc>>8) & 0xFF);
        iv[10] = (byte) ((cc>>16) & 0xFF);
        iv[11] = (byte) ((cc>>24) & 0xFF);
        Logger.d(TAG, "IV: " + HexFormatter.encode(iv));
        aad[0] = (byte)(secData.getUserID() & 0xFF);
        aad[1] = (byte)((secData.getUserID()>>8) & 0xFF);
        aad[2] = (byte) (cc & 0xFF);
        aad[3] = (byte) ((cc>>8) & 0xFF);
        aad[4] = (byte) ((cc>>16) & 0xFF);
        aad[5] = (byte) ((cc>>24) & 0xFF);
        aad[6] = (byte) (header & 0xFF);

        if (payload != null)
            Logger.d(TAG, "plain: " + HexFormatter.encode(payload));

        byte[] sessionKey = deriveSessionKey(secData.getLtk(), secData.getSessionID());
        return aesCcmEncrypt(sessionKey, iv, payload, aad);

    }


    /**
     * The output is the plaintext length plus the 6-byte tag; a null plaintext is encrypted as
     * empty, and any error returns null.
     */
    public byte[] aesCcmEncrypt(byte[] data, byte[] iv, byte[] plain, byte[] aad) {
        try {

            SecretKey key = new SecretKeySpec(data, 0, data.length, "AES");
            Logger.d(TAG, "aad: " + HexFormatter.encode(aad));
            Logger.d(TAG, "iv: " + HexFormatter.encode(iv));

            // 48-bit authentication tag
            GCMParameterSpec p = new GCMParameterSpec(16*3,    iv, 0,   iv.length);

            Cipher cipher = Cipher.getInstance("AES/CCM/NoPadding", "SC");

            cipher.init(Cipher.ENCRYPT_MODE, key, p);
            cipher.updateAAD(aad);

            if (plain == null) {
                return cipher.doFinal();
            } else {
                return cipher.doFinal(plain);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Uses counter lastCC + 1 and stores it, so successive calls use increasing counters. Example:
     * lastCC 512, user ID 0x1234 and a 3-byte payload give 1 + 9 + 6 = 16 bytes ending in 34 12 01
     * 02 00 00.
     */
    public byte[] encryptMessage(byte header, byte[] plain, SecurityData secData) {

        long cc = secData.getLastCC() + 1;
        byte[] encrypt = encryptPayload(secData, plain, header, cc);
        byte[] secMessage = new byte[encrypt.length +  7];
        secMessage[0] = (byte)(header & 0xFF);
        System.arraycopy(encrypt, 0, secMessage, 1, encrypt.length);
        secMessage[encrypt.length + 1] = (byte) (secData.getUserID() & 0xFF);
        secMessage[encrypt.length + 2] = (byte) ((secData.getUserID()>>8) & 0xFF);
        secMessage[encrypt.length + 3] = (byte) (cc & 0xFF);
        secMessage[encrypt.length + 4] = (byte) ((cc>>8) & 0xFF);
        secMessage[encrypt.length + 5] = (byte) ((cc>>16) & 0xFF);
        secMessage[encrypt.length + 6] = (byte) ((cc>>24) & 0xFF);

        Logger.d(TAG, "encrypt with cc: " + cc);
        Logger.d(TAG, "Secure data: " + HexFormatter.encode(secMessage));

        secData.setLastCC(cc);
        return secMessage;
    }


    /**
     * The key is the first 16 bytes of SHA-256 over the first 16 bytes of ltk followed by the
     * first 8 bytes of sessionID; shorter inputs throw and return null.
     */
    public byte[] deriveSessionKey(byte[] ltk, byte[] sessionID) {

        try {

            Logger.d(TAG, "sessionID: " + HexFormatter.encode(sessionID));

            byte[] key = new byte[16 + 8];
            System.arraycopy(ltk, 0, key, 0, 16);
            System.arraycopy(sessionID, 0, key, 16, 8);

            return computeTruncatedHash(key, 16);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Reads PKCS#8 EC private key bytes through the SC provider; errors are passed to the caller.
     */
    public PrivateKey decodePrivateKey(byte[] privKeyData) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
        KeyFactory kf = KeyFactory.getInstance("EC", "SC");
        PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(privKeyData);
        return kf.generatePrivate(privKeySpec);
    }

    /**
     * Expects exactly 64 bytes, X then Y, and puts 0x04 in front to form the 65-byte uncompressed
     * point encoding for secp256r1.
     */
    public PublicKey decodePublicKey(byte[] pubKeyEncoded) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
        byte[] devicePubKey = new byte[pubKeyEncoded.length + 1];
        devicePubKey[0] = 4;

        int c = 0;
        // The loop is bounded by c and copies input bytes 0..63 into positions 1..64.
        for (int i = 0; c < 64; ++i) {
            devicePubKey[++c] = pubKeyEncoded[i];
        }
        Logger.d(TAG, "devicePubKey converted: " + HexFormatter.encode(devicePubKey));

        //*** CREATE POINT FROM PUB KEY
        KeyFactory kf = KeyFactory.getInstance("EC", "SC");
        ECParameterSpec ecSpec = ECNamedCurveTable.getParameterSpec("secp256r1");
        ECPoint point = ecSpec.getCurve().decodePoint(devicePubKey);
        ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(point, ecSpec);
        return kf.generatePublic(pubKeySpec);
    }

    public byte[] encodePrivateKey(PrivateKey privateKey) {
        return privateKey.getEncoded();
    }

    /**
     * Writes X and then Y as 32-byte big-endian fields, the layout decodePublicKey reads.
     */
    public byte[] encodePublicKey(ECPublicKey pubKey) {

        byte[] pubKeyEncoded = new byte[64];
        int i = 0;

        BigInteger xw = pubKey.getW().getAffineX();
        BigInteger yw = pubKey.getW().getAffineY();

        // toByteArray gives signed bytes, so a coordinate with its top bit set comes back as 33
        // bytes with a leading zero, and starting the copy at index 1 drops that zero.
        byte[] x = xw.toByteArray();
        byte[] y = yw.toByteArray();
        if (x.length > 32) {
            //skip some byte...
            i = 1;
        }
        // shorter coordinates are left-padded with zeros
        for (int c = Math.max(0, 32 - x.length); i < x.length && c < 32; ++i, ++c) {
            pubKeyEncoded[c] = x[i];
        }
        i = 0;

        if (y.length > 32) {
            //skip some byte...
            i = 1;
        }
        for (int c = 32 + Math.max(0, 32 - y.length); i < y.length && c < 64; ++i, ++c) {
            pubKeyEncoded[c] = y[i];
        }

        return pubKeyEncoded;
    }

}
