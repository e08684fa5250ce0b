package com.brinevik.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stack of the live activities, in creation order (the top is the newest). It fills itself
 * through the application's activity lifecycle callbacks.
 */
public class YTActivityStackMgr implements Application.ActivityLifecycleCallbacks {

    /**
     * Every access holds the lock on this list. finish() is always called outside it.
     */
    private final LinkedList<Activity> stack = new LinkedList<Activity>();

    public YTActivityStackMgr(Application application) {
        // It only sees activities created after this registration.
        application.registerActivityLifecycleCallbacks(this);
    }

    /** The newest live activity, or null when there is none. */
    public Activity getTopActivity() {
        synchronized (stack) {
            return stack.isEmpty() ? null : stack.getLast();
        }
    }

    /** Removes the activity from the stack and finishes it. */
    public void popActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (stack) {
            // Removed before finish(), so the later onActivityDestroyed remove finds nothing.
            stack.remove(activity);
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes every activity on the stack and empties it. */
    public void clear() {
        List<Activity> all;
        synchronized (stack) {
            // Copied and emptied under the lock, then finished outside it.
            all = new ArrayList<Activity>(stack);
            stack.clear();
        }
        // Newest first, from the top of the stack down.
        for (int i = all.size() - 1; i >= 0; i--) {
            Activity activity = all.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (stack) {
            // Removing first keeps an activity reported twice from appearing twice; it ends up
            // once, at the top.
            stack.remove(activity);
            stack.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (stack) {
            stack.remove(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
