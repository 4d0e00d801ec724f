package it.cybenex.controldevicelibrary.sinapsi.util;

/**
 * Plain hexadecimal text for byte arrays, and the big-endian integer read of advertised fields.
 */
public final class HexFormatter {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexFormatter() {
    }

    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The shift sign-extends a negative byte, and & 0x0F keeps only its high nibble, so
            // (byte) 0xF3 gives "F3" and not an index outside DIGITS.
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Reads upper or lower case; throws IllegalArgumentException on an odd length or a non-hex
     * character.
     */
    public static byte[] decode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        // Two characters make one byte, high nibble first: "0aFF" gives {0x0A, (byte) 0xFF}. An
        // empty string gives an empty array.
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * toHex and fromHex are plain aliases of encode and decode. encode throws NullPointerException
     * on null.
     */
    public static String toHex(byte[] data) {
        return encode(data);
    }

    public static byte[] fromHex(String hex) {
        return decode(hex);
    }

    /**
     * This alias goes to format, so unlike toHex it puts spaces between bytes and turns null into
     * "null".
     */
    public static String toHexString(byte[] data) {
        return format(data);
    }

    /**
     * For logs: null-safe, bytes separated by spaces.
     */
    public static String format(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(DIGITS[(data[i] >> 4) & 0x0F]).append(DIGITS[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * The first four bytes, big-endian.
     */
    public static int bytesToInt(byte[] data) {
        // Needs at least four bytes, or it throws ArrayIndexOutOfBoundsException. Bytes after the
        // fourth are ignored. {0x12, 0x34, 0x56, 0x78} gives 305419896, and a first byte of 0x80
        // or more gives a negative int.
        return ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
    }
}
