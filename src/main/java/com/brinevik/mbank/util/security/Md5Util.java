package com.brinevik.mbank.util.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex, matching the server's values.
 */
public class Md5Util {

    /** Hex MD5 of the UTF-8 bytes of the text; null for null. */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        MessageDigest md = newDigest();
        // UTF-8 is given explicitly, so the digest does not depend on the platform's default
        // charset.
        return HexUtil.encode(md.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Hex MD5 of the file's content; null when the file can't be read. */
    public static String fileMd5(File file) {
        // Directories and missing files give null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest md = newDigest();
            byte[] buf = new byte[8192];
            int n;
            // Reading in 8 KiB chunks keeps large files out of memory.
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return HexUtil.encode(md.digest());
        } catch (IOException e) {
            // A read error midway gives null, never a partial digest.
            return null;
        } finally {
            SafeCloseUtils.close(in);
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
