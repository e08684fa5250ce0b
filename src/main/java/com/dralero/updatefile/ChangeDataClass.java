package com.dralero.updatefile;

/**
 * Hex rendering for the update log and the acknowledgment check.
 */
public class ChangeDataClass {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Upper-case hex characters of the whole array, e.g. {02, AA, 03} gives "02AA03". */
    public static char[] bytesToHexString(byte[] src) {
        if (src == null) {
            return new char[0];
        }
        char[] out = new char[src.length * 2];
        for (int i = 0; i < src.length; i++) {
            // Bytes are signed, so the shift sign-extends: 0xAA >> 4 is -6 and the mask brings it
            // back to 10, 'A'.
            out[2 * i] = HEX[(src[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX[src[i] & 0x0F];
        }
        return out;
    }
}
