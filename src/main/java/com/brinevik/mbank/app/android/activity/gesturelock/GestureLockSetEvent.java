package com.brinevik.mbank.app.android.activity.gesturelock;

/**
 * EventBus event posted by LockSettingActivity when setting a gesture ends (setGesture and
 * openOrColse plugins wait for it).
 */
public class GestureLockSetEvent {

    /**
     * True when a new gesture was set.
     */
    public boolean isSuccess;

    public GestureLockSetEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
