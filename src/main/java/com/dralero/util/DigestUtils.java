/*
 * Computes MD5 hashes of whole byte arrays, array slices and input streams through
 * java.security.MessageDigest. The public updateDigest overloads feed data into a digest the
 * caller supplies and return that same digest so calls can be chained. The private digest helpers
 * call them and then finish the hash. getDigest turns a missing algorithm into an unchecked
 * exception.
 */
package com.dralero.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    private static byte[] digest(MessageDigest digest, InputStream data) throws IOException {
        updateDigest(digest, data);
        // MessageDigest.digest() returns the hash and resets the digest, so it can be reused
        // afterwards.
        return digest.digest();
    }

    private static byte[] digest(MessageDigest digest, byte[] data, int dataOffset, int dataLen) {
        updateDigest(digest, data, dataOffset, dataLen);
        return digest.digest();
    }

    public static MessageDigest getDigest(String digestName) {
        try {
            return MessageDigest.getInstance(digestName);
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is wrapped so callers of the md5 methods need not declare it.
            throw new IllegalArgumentException(e);
        }
    }

    public static MessageDigest getMd5Digest() {
        return getDigest("MD5");
    }

    public static byte[] md5(byte[] data) {
        return getMd5Digest().digest(data);
    }

    public static byte[] md5(byte[] data, int dataOffset, int dataLen) {
        return digest(getMd5Digest(), data, dataOffset, dataLen);
    }

    public static byte[] md5(InputStream data) throws IOException {
        return digest(getMd5Digest(), data);
    }

    public static MessageDigest updateDigest(MessageDigest digest,
            byte[] data) {
        digest.update(data);
        return digest;
    }

    public static MessageDigest updateDigest(MessageDigest digest,
            InputStream data) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at end of stream; the stream is left open for the caller to close.
        while ((read = data.read(buffer, 0, buffer.length)) > -1) {
            digest.update(buffer, 0, read);
        }
        return digest;
    }

    public static MessageDigest updateDigest(MessageDigest digest, byte[] data, int dataOffset,
            int dataLen) {
        int offset = dataOffset;
        int len = dataLen;
        // feed the digest in chunks of at most 1024 bytes
        while (len > 0) {
            // Example: offset 0 and length 2500 give chunks of 1024, 1024 and 452 bytes, and a
            // length of zero or less feeds nothing.
            int nextWindowChunk = len < 1024 ? len : 1024;
            digest.update(data, offset, nextWindowChunk);
            offset += nextWindowChunk;
            len -= nextWindowChunk;
        }
        return digest;
    }

}
