package com.brinevik.android.activity;

import android.os.Bundle;

/**
 * Base of the single screens. onCreate sets {@link #activity}, sets the layout from
 * {@link #getContentLayout()}, then runs initGui, initAction and initData in that order
 * (screens read their intent extras in initAction and use them in initData).
 * The content draws under a transparent status bar; pass the screen's top bar to
 * {@link #resetTopBar(android.view.View)} to keep it clear of the status bar.
 */
public abstract class YTBaseActivity extends ScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before initGui looks up views. super.onCreate has already set
        // activity and the status bar.
        setContentView(getContentLayout());
        initGui();
        // Runs before initData, which uses the extras read here.
        initAction();
        initData();
    }

    /** Layout resource of the screen. */
    protected abstract int getContentLayout();

    /** Looks up the views. */
    protected abstract void initGui();

    /** Fills the views with data. */
    protected abstract void initData();

    /** Sets the listeners. */
    protected abstract void initAction();
}
