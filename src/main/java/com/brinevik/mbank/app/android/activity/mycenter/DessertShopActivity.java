/*
 * Screen that only shows the activity_dessert_shop layout; its GUI, data and action hooks add
 * nothing.
 */
package com.brinevik.mbank.app.android.activity.mycenter;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.mbank.app.R;

/**
 * 甜品屋
 */
public class DessertShopActivity extends YTBaseActivity {

	@Override
	protected int getContentLayout() {
		return R.layout.activity_dessert_shop;
	}

	@Override
	protected void initGui() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initAction() {

	}
}
