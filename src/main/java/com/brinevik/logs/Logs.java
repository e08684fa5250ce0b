package com.brinevik.logs;

import android.util.Log;

/**
 * Global switchable wrapper over android.util.Log. Logging is on until {@link #closeLogs()}.
 */
public class Logs {

    /**
     * Volatile, so a switch made on any thread is seen by all. Nothing in this class turns logging
     * back on once it is closed.
     */
    private static volatile boolean enabled = true;

    /** Switches all logging off (release builds). */
    public static void closeLogs() {
        enabled = false;
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    /** Debug log with a {@link String#format} pattern. */
    public static void d(String tag, String fmt, Object... args) {
        if (enabled) Log.d(tag, format(fmt, args));
    }

    public static void i(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (enabled) Log.e(tag, String.valueOf(msg), tr);
    }

    /** The message of a pattern log call (also used by H5CacheLog and OfflineLog). */
    public static String format(String fmt, Object... args) {
        if (fmt == null) return "null";
        // Without args the pattern is returned untouched, so a stray "%" cannot throw.
        if (args == null || args.length == 0) return fmt;
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            // A bad pattern must never break the caller: print it raw.
            return fmt;
        }
    }
}
