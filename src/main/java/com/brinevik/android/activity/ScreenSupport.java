package com.brinevik.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brinevik.utils.AndroidUtil;

/**
 * Helpers shared by the screen bases: immersive status bar, top-bar padding, modal loading
 * view, double-tap guard, keyboard and content root. One instance per activity; the keyboard
 * helper also serves the fragments.
 */
public final class ScreenSupport {

    /** Taps closer together than this are dropped by isFastDoubleClick. */
    static final long DOUBLE_CLICK_INTERVAL_MS = 1000;

    private final Activity activity;
    private Dialog loadingDialog;
    /**
     * Half of Long.MIN_VALUE, so that now - lastClickTime cannot overflow. elapsedRealtime is
     * never negative, so the first tap always gives a huge positive difference and is accepted.
     * With Long.MIN_VALUE itself, the subtraction would wrap negative and the first tap would be
     * dropped.
     */
    private long lastClickTime = Long.MIN_VALUE / 2;

    ScreenSupport(Activity activity) {
        this.activity = activity;
    }

    /** Lets the content draw under a transparent status bar; top bars are padded by resetTopBar. */
    void immersiveStatusBar() {
        // Below API 21 this does nothing and the status bar stays opaque. resetTopBar has no
        // version check of its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor only takes effect while FLAG_TRANSLUCENT_STATUS is clear and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /** Pads the top bar (and grows a fixed height) by the status-bar height. */
    void resetTopBar(View topBar) {
        if (topBar == null) {
            return;
        }
        int statusBarHeight = AndroidUtil.getStatusBarHeight(activity);
        ViewGroup.LayoutParams params = topBar.getLayoutParams();
        // Only a fixed height grows. match_parent (-1) and wrap_content (-2) are negative, so
        // those bars grow through the padding alone. Example: a 48 px bar under a 24 px status bar
        // becomes 72 px with 24 px more top padding, so its content keeps 48 px. Each call adds
        // the height again.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            topBar.setLayoutParams(params);
        }
        topBar.setPadding(topBar.getPaddingLeft(), topBar.getPaddingTop() + statusBarHeight,
                topBar.getPaddingRight(), topBar.getPaddingBottom());
    }

    void showLoadingView() {
        // Posted to the UI thread so that background callers can use it. The dialog is built once
        // and then reused.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may finish between the post and the run, and a dialog cannot be
                // shown on a window that is going away.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                    loadingDialog.setContentView(com.brinevik.basic.R.layout.load_view);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                // Repeated shows do not stack, so a single hide closes the view.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    void hideLoadingView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    /**
     * Runs on the calling thread. onDestroy calls it directly; other callers go through
     * hideLoadingView.
     */
    void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** True when the previous accepted tap was less than a second ago. */
    boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // A rejected tap does not move lastClickTime, so the second is counted from the last
        // accepted tap.
        if (now - lastClickTime < DOUBLE_CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** The root of the activity's content, an anchor for popups. */
    static View getRootView(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Before setContentView has added a child, the content frame itself is returned.
        return content.getChildCount() > 0 ? content.getChildAt(0) : content;
    }

    /** Focuses the field and opens the soft keyboard for it. */
    public static void showKeyBoard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
