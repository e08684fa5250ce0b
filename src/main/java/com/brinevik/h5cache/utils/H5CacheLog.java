/*
 * Gates Android debug and error logging behind one static flag. The flag starts true, and only
 * closeLogs changes it, to false. The format overloads call Logs.format only while logging is on.
 */
package com.brinevik.h5cache.utils;

import android.util.Log;

import com.brinevik.logs.Logs;

/**
 * Logger of the H5 resource cache; on until {@link #closeLogs()}.
 */
public class H5CacheLog {

    /**
     * Volatile, so a close made on one thread is seen by loggers running on other threads.
     */
    private static volatile boolean enabled = true;

    public static void closeLogs() {
        enabled = false;
    }

    public static void d(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String fmt, Object... args) {
        if (enabled) Log.d(tag, Logs.format(fmt, args));
    }

    public static void e(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String fmt, Object... args) {
        if (enabled) Log.e(tag, Logs.format(fmt, args));
    }
}
