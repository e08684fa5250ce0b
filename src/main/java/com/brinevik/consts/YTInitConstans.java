/*
 * Holds one process-wide flag recording whether app initialization has completed; it starts false.
 */
package com.brinevik.consts;

public class YTInitConstans {
    private static boolean gIsAppInit = false;

    public static boolean isAppInit() {
        return gIsAppInit;
    }

    public static void setAppInit(boolean appInit) {
        gIsAppInit = appInit;
    }
}
