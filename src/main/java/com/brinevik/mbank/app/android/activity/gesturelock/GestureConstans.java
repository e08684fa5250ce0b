package com.brinevik.mbank.app.android.activity.gesturelock;

import android.content.Context;

import com.brinevik.utils.sputil.SharedPreferenceUtil;

/**
 * Gesture-login state of the remembered account: pref "<account>GestureLoginIsOpened", the key
 * SettingActivity and LockSettingActivity write.
 */
public class GestureConstans {

    /** Key of the remembered account. */
    public static final String NAME_MEMORY_ACC = "name_memory_acc";

    private GestureConstans() {
    }

    /** True when the remembered account has a gesture set. */
    public static boolean isGestureExsit(Context context) {
        String acc = SharedPreferenceUtil.getInfoFromShared(NAME_MEMORY_ACC);
        // Reads the same per-account key that gestureLockClean() sets to false.
        return SharedPreferenceUtil.getInfoFromShared(acc + SharedPreferenceUtil.GESTURE_LOGIN_STATUS, false);
    }

    /** Forgets the remembered account's gesture (turns gesture login off locally). */
    public static void gestureLockClean(Context context) {
        String acc = SharedPreferenceUtil.getInfoFromShared(NAME_MEMORY_ACC);
        // Also resets the account's wrong-attempt count to 0, so a later gesture starts with a
        // fresh count.
        SharedPreferenceUtil.setInfoToShared(acc + SharedPreferenceUtil.GESTURE_LOGIN_STATUS, false);
        SharedPreferenceUtil.setInfoToShared(acc + SharedPreferenceUtil.GESTURE_WRONG_TIMES, 0);
    }
}
