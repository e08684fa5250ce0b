/*
 * Opens cache files as streams, either from app assets through AssetFileInputStream or from disk
 * through SecurityFileInputStream and SecurityFileOutputStream, and computes MD5 hex digests of
 * them. It also has a helper that empties a directory tree. The three open methods swallow any
 * construction exception and return null. The two MD5 methods depend on that: fileStreamMd5 throws
 * on a null stream, and their own catch blocks turn that into a null result. Callers must close
 * streams from the open methods, while the MD5 methods close the ones they open.
 */
package com.brinevik.h5cache.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brinevik.mbank.util.security.HexUtil;
import com.brinevik.mbank.util.security.SafeCloseUtils;
import com.brinevik.safe.io.AssetFileInputStream;
import com.brinevik.safe.io.SecurityFileInputStream;
import com.brinevik.safe.io.SecurityFileOutputStream;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class H5CacheFileTool {
    static final boolean gFileEncrypt = true;

    /**
     * Returns null instead of throwing when the asset stream can't be built, so every caller must
     * check for null.
     */
    public static InputStream assetsCacheFileInputStream(Context context, String path) {
        InputStream cacheInputStream = null;
        try {
            cacheInputStream = new AssetFileInputStream(context, path);
        } catch (Exception e) {
        }
        return cacheInputStream;
    }

    /**
     * A null cacheFile throws NullPointerException at getAbsolutePath, which is caught, so the
     * result is null as for any other failure.
     */
    public static InputStream cacheFileInputStream(File cacheFile) {
        InputStream cacheInputStream = null;
        try {
            cacheInputStream = new SecurityFileInputStream(cacheFile.getAbsolutePath());
        } catch (Exception e) {
        }
        return cacheInputStream;
    }

    public static OutputStream cacheFileOutputStream(File cacheFile) {
        OutputStream cacheOutputStream = null;
        try {
            cacheOutputStream = new SecurityFileOutputStream(cacheFile.getAbsolutePath());
        } catch (Exception e) {
        }
        return cacheOutputStream;
    }

    /**
     * Returns null for a null, missing or non-regular file, and also when opening or reading
     * fails, since a null stream from cacheFileInputStream makes fileStreamMd5 throw into the
     * catch below.
     */
    public static String cacheFileMd5(File cacheFile) {
        String fileMd5 = null;
        InputStream cacheInputStream = null;
        try {
            if (cacheFile != null && cacheFile.exists() && cacheFile.isFile()) {
                cacheInputStream = cacheFileInputStream(cacheFile);
                fileMd5 = fileStreamMd5(cacheInputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SafeCloseUtils.close(cacheInputStream);
        }
        return fileMd5;
    }

    /**
     * A null or empty asset path returns null without opening anything.
     */
    public static String cacheAssetFileMd5(Context context, String assetPath) {
        String fileMd5 = null;
        InputStream cacheInputStream = null;
        try {
            if (!TextUtils.isEmpty(assetPath)) {
                cacheInputStream = assetsCacheFileInputStream(context, assetPath);
                fileMd5 = fileStreamMd5(cacheInputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SafeCloseUtils.close(cacheInputStream);
        }
        return fileMd5;
    }

    /**
     * Reads up to 10240 bytes at a time until read returns -1, feeding each chunk into the digest,
     * then passes the 16-byte MD5 to HexUtil.encode. The stream is left open for the caller.
     */
    public static String fileStreamMd5(InputStream fileStream) throws Exception {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[10240];
        for (int len = 0; (len = fileStream.read(buffer)) > 0; ) {
            messageDigest.update(buffer, 0, len);
        }
        String encodedMd5 = HexUtil.encode(messageDigest.digest());
        messageDigest.reset();
        return encodedMd5;
    }

    /**
     * Deletes only the contents: subdirectories are emptied but not removed, and the given
     * directory stays. Stops with false at the first file at this level that cannot be deleted,
     * and ignores the results of nested calls. Returns true for a missing path or a plain file.
     */
    public static boolean deleteDirectory(String path) {
        File directory = new File(path);
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (File file : files) {
                if (file.exists()) {
                    if (file.isFile()) {
                        if (!file.delete()) {
                            return false;
                        }
                    } else {
                        deleteDirectory(file.getAbsolutePath());
                    }
                }
            }
        }
        return true;
    }
}
