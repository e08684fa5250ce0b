package com.brinevik.mbank.app.android.activity.gesturelock;

/**
 * EventBus event posted by LockShowActivity when a gesture check ends (checkGesture and
 * openOrColse plugins wait for it).
 */
public class GestureLockCheckEvent {

    /**
     * True when the drawn gesture passed the check.
     */
    public boolean isSuccess;

    public GestureLockCheckEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
