/*
 * Opens asset and file streams, choosing either the safe-io encrypting classes or plain
 * Android/java.io ones from one process-wide flag that defaults to true. Each method swallows
 * exceptions and returns null when the stream cannot be opened.
 */
package com.brinevik.mobile.h5core.offline.utils;

import android.content.Context;

import com.brinevik.safe.io.AssetFileInputStream;
import com.brinevik.safe.io.SecurityFileInputStream;
import com.brinevik.safe.io.SecurityFileOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamWrap {
    /**
     * Static and unsynchronized, and read each time a stream is opened, so changing it affects
     * every later open in the process.
     */
    private static boolean gFileEncrypt = true;

    public static void setStreamEncrypt(boolean encrypt) {
        gFileEncrypt = encrypt;
    }

    public static InputStream assetsInputStream(Context context, String filepath) {
        InputStream stream = null;
        try {
            // With encryption off, the asset is opened through the AssetManager.
            stream = gFileEncrypt ? new AssetFileInputStream(context,
                    filepath) : context.getAssets().open(filepath);
        } catch (Exception e) {
        }
        return stream;
    }

    public static InputStream fileInputStream(File file) {
        InputStream stream = null;
        try {
            stream = gFileEncrypt ? new SecurityFileInputStream(
                    file.getAbsolutePath()) : new FileInputStream(file);
        } catch (Exception e) {
        }
        return stream;
    }

    public static OutputStream fileOutputStream(File file) {
        OutputStream stream = null;
        try {
            // FileOutputStream replaces any existing content rather than appending to it.
            stream = gFileEncrypt ? new SecurityFileOutputStream(
                    file.getAbsolutePath()) : new FileOutputStream(file);
        } catch (Exception e) {
        }
        return stream;
    }
}
