package com.brinevik.android.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;

import com.brinevik.utils.AndroidUtil;

/**
 * What the two screen bases share: {@link #activity}, the immersive status bar set in onCreate,
 * the loading view closed in onDestroy, and the screen helpers of {@link ScreenSupport}.
 * YTBaseActivity and YTFragmentActivity add their own layout and init steps.
 */
abstract class ScreenActivity extends FragmentActivity {

    /** This activity, for use inside listeners and callbacks. */
    protected Activity activity;

    /**
     * One helper per activity, so the loading dialog and the last-tap time are never shared
     * between screens.
     */
    private final ScreenSupport support = new ScreenSupport(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate, so it is available to every init step a subclass runs
        // later in onCreate.
        activity = this;
        support.immersiveStatusBar();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog is not left attached to the window of a
        // screen that is going away.
        support.dismissLoading();
        super.onDestroy();
    }

    /** Pads the top bar by the status-bar height; a null view is ignored. */
    public void resetTopBar(View topBar) {
        support.resetTopBar(topBar);
    }

    public int getStatusBarHeight() {
        return AndroidUtil.getStatusBarHeight(this);
    }

    /** Shows the modal loading view (any thread). */
    public void showLoadingView() {
        support.showLoadingView();
    }

    /** Hides the loading view if shown (any thread). */
    public void hideLoadingView() {
        support.hideLoadingView();
    }

    /** True for a tap less than a second after the previous accepted one. */
    public boolean isFastDoubleClick() {
        return support.isFastDoubleClick();
    }

    public Drawable getImage(int resId) {
        return ContextCompat.getDrawable(this, resId);
    }

    /** Root view of the given activity's content, an anchor for popups. */
    public View getRootView(Activity activity) {
        return ScreenSupport.getRootView(activity);
    }

    /** Focuses the field and opens the soft keyboard for it. */
    public void showKeyBoard(EditText editText) {
        ScreenSupport.showKeyBoard(editText);
    }

    public String getResString(int resId) {
        return getResources().getString(resId);
    }
}
