package com.brinevik.utils;

import com.brinevik.mbank.util.security.SafeCloseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plain file helpers.
 */
public class FileUtil {

    /** Whole content of the file; null when it is missing or can't be read. */
    public static byte[] getFileByte(File file) {
        // Folders also give null, not only missing files.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Pre-sized from the file length so the buffer rarely grows; the loop still reads to
            // end of stream, whatever the length.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, file.length()));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            SafeCloseUtils.close(in);
        }
    }

    /** Deletes the file (or folder with its content) at path. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    /** Empties the folder at dir; the folder itself stays. */
    public static void deleteFiles(String dir) {
        if (dir == null) {
            return;
        }
        // listFiles gives null when dir is not a folder or cannot be listed.
        File[] children = new File(dir).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteRecursively(child);
        }
    }

    /** True when a file or folder exists at path. */
    public static boolean isFileExist2(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty folder. A child's
     * failure is not reported; the result is only whether file itself went.
     */
    static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }
}
