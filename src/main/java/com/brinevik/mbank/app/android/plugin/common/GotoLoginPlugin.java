/*
 * Opens the login screen, or logs the user out first, depending on the host activity and
 * UserManager's login state. In MainActivity it opens GoLoginActivity only when no user is logged
 * in and does nothing otherwise. In any other activity it always opens GoLoginActivity, calling
 * setLogin(false) first when a user is logged in.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.android.activity.MainActivity;
import com.brinevik.mbank.app.utils.UserManager;

/**
 * 跳转到登录页面/退出登录
 */
public class GotoLoginPlugin extends YTBasePlugin {
	private final String PLUGIN_NAME = "gotoLogin";

	public GotoLoginPlugin(Activity activity, WebViewJavascriptBridgeClient jsBridge) {
		super(activity, jsBridge);
	}

	@Override
	public void execute(String data, WVJBResponseCallback responseCallback) {
		boolean isMainActivity = activity instanceof MainActivity;
		if (isMainActivity) {
			// 判断是否是登录状态
			if (!UserManager.getInstance().isLogin()) {
				// No flags are set on this launch, unlike the two launches below.
				activity.startActivity(new Intent(activity, GoLoginActivity.class));
			}
		} else {
			// 判断是否是登录状态
			if (!UserManager.getInstance().isLogin()) {
				Intent intent = new Intent(activity, GoLoginActivity.class);
				// The same flag value is used on both non-MainActivity paths, so logout launches
				// login exactly as the logged-out path does.
				intent.setFlags(272);
				activity.startActivity(intent);
			} else {
				// 退出登录
				UserManager.getInstance().setLogin(false);
				Intent intent = new Intent(activity, GoLoginActivity.class);
				intent.setFlags(272);
				activity.startActivity(intent);
			}
		}
	}

	@Override
	public String pluginName() {
		return PLUGIN_NAME;
	}

}
