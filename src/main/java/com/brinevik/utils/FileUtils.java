package com.brinevik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.brinevik.android.application.YTBaseApplication;
import com.brinevik.mbank.util.security.SafeCloseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Locations and IO of the app's photo and cache files.
 * <ul>
 * <li>{@link #getCachePath} / {@link #getPublicPicFile}: files in the (external) cache folder
 * that the camera and crop apps write to through the FileProvider.</li>
 * <li>{@link #getFilePath} / {@link #getCacheAbsPath}: the app's photo folder (.YT_ydyx on
 * external storage, where OpenCellPhotoActivity saves too), where plugins keep the pictures they
 * hand to the pages.</li>
 * </ul>
 */
public class FileUtils {

    private static final String IMAGE_DIR = ".YT_ydyx";

    public FileUtils() {
    }

    /** File name in the photo folder of the running application. */
    public static File getFilePath(String name) {
        // Uses the running application instance, so no context is needed.
        return getCacheAbsPath(YTBaseApplication.getInstance(), name);
    }

    /** File name in the photo folder (.YT_ydyx on external storage); the folder is created. */
    public static File getCacheAbsPath(Context context, String name) {
        // The context is not used; the folder is always on shared external storage, and a leading
        // dot hides it from plain file listings.
        File dir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    /** File name in the cache folder (external when mounted, else internal). */
    public static File getCachePath(Context context, String name) {
        return new File(cacheRoot(context), name);
    }

    /** File name in the external cache folder, which other apps reach through the FileProvider. */
    public static File getPublicPicFile(Context context, String name) {
        // Resolves exactly like getCachePath, including the fallback to internal cache.
        return new File(cacheRoot(context), name);
    }

    /** Deletes a file or a folder with its content. */
    public static boolean delete(File file) {
        return FileUtil.deleteRecursively(file);
    }

    /**
     * Same as delete.
     */
    public static boolean deleteFile(File file) {
        return FileUtil.deleteRecursively(file);
    }

    /** Writes the bitmap to path: PNG for a ".png" name, otherwise JPEG at full quality. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The extension check ignores case, so "A.PNG" is written as PNG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG ignores the quality value. A false compress result is returned even though the
            // file may already exist.
            boolean ok = bitmap.compress(format, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            return false;
        } finally {
            SafeCloseUtils.close(out);
        }
    }

    /** Writes data to {@link #getFilePath(String) getFilePath(name)}. */
    public static boolean saveFile(byte[] data, String name) {
        if (data == null || name == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // An existing file of that name is overwritten.
            out = new FileOutputStream(getFilePath(name));
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            SafeCloseUtils.close(out);
        }
    }

    /**
     * getExternalCacheDir is null when external storage is unavailable; the internal cache used
     * then is private to the app.
     */
    private static File cacheRoot(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
