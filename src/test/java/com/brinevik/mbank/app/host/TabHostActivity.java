package com.brinevik.mbank.app.host;

import com.brinevik.android.activity.YTFragmentActivity;
import com.brinevik.mbank.app.R;

/** Test screen that hosts one tab fragment in the default container, as MainActivity does. */
public class TabHostActivity extends YTFragmentActivity {

    @Override
    protected int getContentLayout() {
        // The init hooks stay empty; this screen only holds the fragment a test shows.
        return R.layout.webview_contain;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initAction() {
    }
}
