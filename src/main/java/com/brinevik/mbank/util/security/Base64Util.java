package com.brinevik.mbank.util.security;

import android.util.Base64;

/**
 * Base64 on one line (no line breaks), as the text is handed to JS inside JSON.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        // Null comes back as null instead of throwing.
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
