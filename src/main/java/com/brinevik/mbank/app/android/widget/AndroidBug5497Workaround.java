/*
 * Resizes a chosen view when the window's visible area changes, shrinking it to the visible height
 * minus a title height when about a quarter or more of the root view is covered (taken as the
 * keyboard showing) and restoring MATCH_PARENT otherwise. One shared instance holds the state;
 * addListener must be called first, as it stores the view, its layout params, the screen height
 * and the title height, and registers both listeners. A touch listener records where the last
 * touch was released, and shrinking happens only when that point lies below 40% of the screen
 * height. Each global layout pass re-measures and acts only when the visible height has changed.
 */
package com.brinevik.mbank.app.android.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.brinevik.utils.AndroidUtil;

/**
 * 键盘弹出时根据可见区域调整视图高度
 */
public class AndroidBug5497Workaround {

    /**
     * Y of the last ACTION_UP, relative to the touched view; compared against 40% of screenH to
     * decide whether to shrink.
     */
    private float actionY;
    private int screenH;
    private int titleHeight;

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always counts as a change.
     */
    private int usableHeightPrevious;
    private int usableHeightNow;
    private ViewGroup.LayoutParams frameLayoutParams;

    private static AndroidBug5497Workaround mAndroidBug5497Workaround;

    /**
     * Lazily created without synchronization; its state belongs to the view from the most recent
     * addListener call.
     */
    public static AndroidBug5497Workaround getInstance() {
        if (mAndroidBug5497Workaround == null) {
            mAndroidBug5497Workaround = new AndroidBug5497Workaround();
        }
        return mAndroidBug5497Workaround;
    }

    public void addListener(Activity act, View eventView, int titleHeight) {
        screenH = AndroidUtil.getScreenSize(act).y;

        mChildOfContent = eventView;
        mChildOfContent.setOnTouchListener(touchListener);
        mChildOfContent.getViewTreeObserver()
                .addOnGlobalLayoutListener(onGlobalLayoutListener);
        // The params object is kept and mutated in place; requestLayout later applies the new
        // height.
        frameLayoutParams = mChildOfContent.getLayoutParams();
        this.titleHeight = titleHeight;
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            possiblyResizeChildOfContent();
        }
    };

    private void possiblyResizeChildOfContent() {
        usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            int heightDifference = rootViewHeight - usableHeightNow;
            // Example: root 1920, visible 1000, difference 920 exceeds 480, so the keyboard is
            // assumed shown; if actionY exceeds 768 the height becomes 1000 minus titleHeight.
            if (heightDifference > (rootViewHeight / 4)) {
                // keyboard probably just became visible
                if (actionY > screenH * 0.4) {
                    frameLayoutParams.height = usableHeightNow - titleHeight; // 调整视图高度为可用高度
                }
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = -1; // 恢复视图可用高度为MATCH_PARENT即可
            }
            // Runs in both branches, even when the shrink was skipped because the touch was too
            // high.
            mChildOfContent.requestLayout();

            // Updated even when nothing was resized, so the same height is not processed again on
            // later layout passes.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Height of the visible part of the window frame, which shrinks when the keyboard covers
        // part of it.
        return (r.bottom - r.top);
    }

    public void removeListener() {
        // Only the layout listener is removed; the touch listener stays on the view.
        if (mChildOfContent.getViewTreeObserver() != null) {
            mChildOfContent.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }
    }


    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                actionY = event.getY();
            }
            // Returning false leaves the event for the view's own handlers.
            return false;
        }
    };
}
