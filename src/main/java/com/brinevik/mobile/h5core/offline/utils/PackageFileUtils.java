/*
 * Static helpers for offline package files: an MD5 hash of a cache file or an asset, recursive
 * directory deletion, and reading a file into a string. Every read goes through StreamWrap, so
 * results follow its global encryption switch. Failures are logged and reported as null, except in
 * deleteDirectory, which returns a boolean.
 */
package com.brinevik.mobile.h5core.offline.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brinevik.logs.Logs;
import com.brinevik.mbank.util.security.HexUtil;
import com.brinevik.mbank.util.security.SafeCloseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class PackageFileUtils {

    /**
     * 计算文件MD5值
     *
     * @param file file
     * @return md5
     */
    public static String cacheFileMd5(File file) {
        // Returns null for a null, missing or non-regular file, or when hashing fails.
        String md5 = null;
        if (file != null && file.exists() && file.isFile()) {
            InputStream fis = null;
            try {
                // If StreamWrap returns null, fileStreamMd5 throws on the first read; the catch
                // below logs it and null is returned.
                fis = StreamWrap.fileInputStream(file);
                md5 = fileStreamMd5(fis);
            } catch (Exception e) {
                Logs.e("Exception", e.getMessage(), e);
            } finally {
                SafeCloseUtils.close(fis);
            }
        }
        return md5;
    }

    public static String assetFileMd5(Context context, String filename) {
        // A null or empty name returns null without touching the assets.
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        String md5 = null;
        InputStream fis = null;
        try {
            fis = StreamWrap.assetsInputStream(context, filename);
            md5 = fileStreamMd5(fis);
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
        } finally {
            SafeCloseUtils.close(fis);
        }
        return md5;
    }

    /**
     * The caller owns the stream and closes it; reading stops at the first read that returns zero
     * or less.
     */
    public static String fileStreamMd5(InputStream fis) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buf = new byte[1024 * 10];
        int length = -1;
        while ((length = fis.read(buf)) > 0) {
            md.update(buf, 0, length);
        }
        String md5 = HexUtil.encode(md.digest());
        md.reset();
        return md5;
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     */
    public static boolean deleteDirectory(File dir) {
        // A missing path or a non-directory returns true with nothing deleted.
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.exists()) {
                    if (file.isFile()) {
                        // The first file that cannot be deleted stops the walk and returns false.
                        // The results of the recursive calls and of dir.delete are not checked.
                        if (!file.delete()) {
                            return false;
                        }
                    } else {
                        deleteDirectory(file);
                    }
                }
            }
            dir.delete();
        }
        return true;
    }

    /**
     * Returns null if the stream cannot be opened or a read fails. Bytes are decoded with the
     * platform default charset.
     */
    public static String getFileContent(File file) {
        try {
            InputStream instream = StreamWrap.fileInputStream(file);
            if (instream == null) {
                return null;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = instream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            instream.close();
            outputStream.close();
            return new String(outputStream.toByteArray());
        } catch (FileNotFoundException e) {
            Logs.e("Exception", e.getMessage(), e);
        } catch (IOException e) {
            Logs.e("Exception", e.getMessage(), e);
        }
        return null;
    }
}
