package com.brinevik.nfc;

/**
 * Byte helpers for the PBOC card answers: hex text, big-endian numbers.
 */
public final class ByteUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteUtil() {
    }

    /**
     * Upper-case hex text of the bytes, two characters per byte; "" for null or empty input.
     */
    public static String bytes2HexString(byte[] bytes) {
        // Empty input gives a zero-length array and therefore "".
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // & 0xff makes the byte unsigned, so v >>> 4 is always 0 to 15.
            int v = bytes[i] & 0xff;
            out[i * 2] = HEX[v >>> 4];
            out[i * 2 + 1] = HEX[v & 0x0f];
        }
        return new String(out);
    }

    /**
     * Big-endian unsigned value of the bytes (e.g. a 4-byte balance in cents); 0 for null or empty.
     */
    public static int toInt(byte[] bytes) {
        int result = 0;
        if (bytes == null) {
            return result;
        }
        for (byte b : bytes) {
            // For example, 00 00 30 39 gives 0x3039 = 12345.
            result = (result << 8) | (b & 0xff);
        }
        return result;
    }

    /**
     * The two bytes of a short, high byte first (e.g. tag 0x9F79 -> 9F 79).
     */
    public static byte[] toBytes(short value) {
        // The casts keep the low 8 bits: 0x9F79 gives 0x9F, then 0x79.
        return new byte[] { (byte) (value >> 8), (byte) value };
    }
}
