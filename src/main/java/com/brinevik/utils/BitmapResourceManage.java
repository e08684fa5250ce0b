package com.brinevik.utils;

import android.content.Context;

/**
 * Skin bitmap resources: the top bar creates one so the application context the skin images
 * are read through is known before the bar loads them.
 */
public class BitmapResourceManage {

    private static Context appContext;

    public BitmapResourceManage(Context context) {
        if (context != null) {
            // The context is held statically, so the application context is taken so that no
            // activity is kept alive; a null context keeps the previous one.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
