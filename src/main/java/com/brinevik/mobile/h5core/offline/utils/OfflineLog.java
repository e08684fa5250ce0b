package com.brinevik.mobile.h5core.offline.utils;

import android.util.Log;

import com.brinevik.logs.Logs;

/**
 * Logger of the offline-package engine. Prints messages whose android.util.Log level is at or
 * above the current level; {@link #closeLogs()} silences it.
 */
public class OfflineLog {

    /** Above Log.ASSERT: nothing is printed. */
    private static final int LEVEL_OFF = Log.ASSERT + 1;

    /**
     * volatile, so a level set on one thread is seen by the threads that log.
     */
    private static volatile int logLevel = Log.DEBUG;

    public static void closeLogs() {
        // LEVEL_OFF is above both DEBUG and ERROR, so d and e both stop printing.
        logLevel = LEVEL_OFF;
    }

    /** @param level an android.util.Log level (Log.VERBOSE … Log.ERROR) */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", which Log accepts where a null message
        // is rejected.
        if (logLevel <= Log.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String fmt, Object... args) {
        // Formatting happens only after the level check, so filtered calls cost no formatting.
        if (logLevel <= Log.DEBUG) Log.d(tag, Logs.format(fmt, args));
    }

    public static void e(String tag, String msg) {
        if (logLevel <= Log.ERROR) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String fmt, Object... args) {
        if (logLevel <= Log.ERROR) Log.e(tag, Logs.format(fmt, args));
    }
}
