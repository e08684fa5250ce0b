/*
 * Converts bytes to lower-case hex text, two characters per byte, with the high nibble first.
 */
package com.brinevik.mbank.util.security;

/**
 * Lower-case hex encoding (the case the server's MD5 values use).
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits that shifting a negative byte brings in; for example,
            // byte 0xA5 gives 'a' and then '5'.
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }
}
