/*
 * Holds one custom permission name as a string constant.
 */
package com.brinevik.mbank.app;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.jfl.ydyx.mojp.permission.JPUSH_MESSAGE"; // 极光推送
    }
}
