package com.brinevik.http;

import android.util.Log;

/**
 * Logger of the HTTP client, switched by {@link AsyncHttpClient#setLoggingEnabled(boolean)}.
 */
public class AsyncLogUtil {

    /**
     * Volatile so that a switch from any thread takes effect for all callers. Logging is on by
     * default.
     */
    private static volatile boolean loggingEnabled = true;

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (loggingEnabled) Log.d(tag, String.valueOf(msg));
    }
}
