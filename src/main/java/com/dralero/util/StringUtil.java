package com.dralero.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Byte, hex and file helpers shared by the drivers.
 */
public class StringUtil {

    /** Returned on failure; callers compare the result with "" by reference. */
    private static final String EMPTY = "";

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Reads a whole file: mode 1 gives its Base64 text (no line breaks), mode 0 its UTF-8 text.
     * Any failure gives the shared "" instance.
     */
    public static String readFileByBytes(int mode, String path) {
        // Every failure path returns the shared EMPTY instance so that the callers' reference
        // comparison holds.
        if (path == null) {
            return EMPTY;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return EMPTY;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // An empty file yields a new empty string, not EMPTY, so a reference check counts it
            // as a successful read.
            byte[] data = out.toByteArray();
            // Any mode other than 1 gives UTF-8 text.
            if (mode == 1) {
                return Base64.encodeToString(data, Base64.NO_WRAP);
            }
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return EMPTY;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Upper-case hex of the whole array ("" for null). */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return "";
        }
        return bytesToHexString(src, src.length);
    }

    /** Upper-case hex of the first len bytes. */
    public static String bytesToHexString(byte[] src, int len) {
        if (src == null || len <= 0) {
            return "";
        }
        // len is clamped to the array, so len 10 on a 4-byte array gives 8 characters.
        len = Math.min(len, src.length);
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append(HEX[(src[i] >> 4) & 0x0F]).append(HEX[src[i] & 0x0F]);
        }
        return sb.toString();
    }

    /** Text up to the first NUL byte. */
    public static String ByteToString(byte[] src) {
        if (src == null) {
            return "";
        }
        int n = 0;
        // With no NUL byte the whole array becomes text.
        while (n < src.length && src[n] != 0) {
            n++;
        }
        return new String(src, 0, n, StandardCharsets.UTF_8);
    }

    /** Hex text to bytes; an odd trailing digit is ignored, null gives an empty array. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // Only whole pairs count: "0A1" gives {0x0A}. A non-hex character counts as 0, so "G1"
        // gives 0x01.
        hex = hex.trim();
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            out[i] = (byte) (((hi < 0 ? 0 : hi) << 4) | (lo < 0 ? 0 : lo));
        }
        return out;
    }

    /** True for a non-empty string of decimal digits. */
    public static boolean isNumeric(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.isDigit also accepts non-ASCII Unicode digits, not only 0-9.
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Splits n bytes into 2n bytes, one nibble each plus 0x30, written from dst[off]. */
    public static void SplitData(byte[] src, int n, byte[] dst, int off) {
        for (int i = 0; i < n; i++) {
            // dst needs room for off + 2n bytes. Nibbles above 9 become ':' to '?', not 'A' to
            // 'F': 0x3A gives 0x33 0x3A.
            dst[off + 2 * i] = (byte) (((src[i] >> 4) & 0x0F) + 0x30);
            dst[off + 2 * i + 1] = (byte) ((src[i] & 0x0F) + 0x30);
        }
    }

    /** Inverse of SplitData: n split bytes become n/2 bytes from dst[off]. */
    public static void MergeData(byte[] src, int n, byte[] dst, int off) {
        // Only the low nibble of each byte counts, and an odd final byte is skipped. 0x33 0x3A
        // gives 0x3A.
        for (int i = 0; i + 1 < n; i += 2) {
            dst[off + i / 2] = (byte) ((((src[i] - 0x30) & 0x0F) << 4) | ((src[i + 1] - 0x30) & 0x0F));
        }
    }

    /** XOR of the first n bytes. */
    public static byte GetDataLRC(byte[] data, int n) {
        byte lrc = 0;
        // n is clamped to the array length; n of 0 gives 0.
        for (int i = 0; i < n && i < data.length; i++) {
            lrc ^= data[i];
        }
        return lrc;
    }

    /**
     * Copies the bytes between the first stx and the following etx into body; returns their
     * count, or -1 when no complete packet is found.
     */
    public static int GetPacketBody(byte stx, byte etx, byte[] in, int n, byte[] body) {
        // Only the first stx counts. If no etx follows it, -1 is returned even when a complete
        // packet comes later. For example, 02 41 42 03 gives body 41 42 and returns 2.
        n = Math.min(n, in.length);
        int start = -1;
        for (int i = 0; i < n; i++) {
            if (in[i] == stx) {
                start = i + 1;
                break;
            }
        }
        if (start < 0) {
            return -1;
        }
        for (int i = start; i < n; i++) {
            if (in[i] == etx) {
                // A body longer than the buffer is cut to fit, and the returned count is the cut
                // length.
                int len = Math.min(i - start, body.length);
                System.arraycopy(in, start, body, 0, len);
                return len;
            }
        }
        return -1;
    }

    /** Two hex characters for every byte of the array. */
    public static String HexToStringA(byte[] src) {
        return bytesToHexString(src);
    }

    /** The string's ASCII bytes. */
    public static byte[] StringToHexAscii(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.US_ASCII);
    }

    /** XOR over a chunk whose last byte is its checksum: 0 means the chunk is intact. */
    public static int getCheckSum(byte[] data, int n) {
        // The XOR includes the trailing checksum byte, so an intact chunk gives 0. The result is
        // masked to 0 to 255.
        return GetDataLRC(data, n) & 0xFF;
    }

    /** The first n bytes as ASCII text. */
    public static String AsciiToString(byte[] src, int n) {
        return new String(src, 0, Math.min(n, src.length), StandardCharsets.US_ASCII);
    }

    /** True when the first n bytes of a and b are equal. */
    public static boolean arrayCompare(byte[] a, byte[] b, int n) {
        // An n longer than either array gives false rather than a partial compare. An n of 0 gives
        // true for two non-null arrays.
        if (a == null || b == null || a.length < n || b.length < n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }
}
