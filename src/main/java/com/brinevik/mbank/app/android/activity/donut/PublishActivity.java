/*
 * Activity that only sets activity_publish as its content layout; it leaves its GUI, action and
 * data hooks empty.
 */
package com.brinevik.mbank.app.android.activity.donut;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.mbank.app.R;

public class PublishActivity extends YTBaseActivity {
    @Override
    protected int getContentLayout() {
        return R.layout.activity_publish;
    }

    @Override
    protected void initGui() {

    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initData() {

    }

}
