/*
 * Handles the page's back request. Inside MainActivity it calls popBack on that activity's own
 * stack; in any other host activity it finishes the activity. The request data and callback go
 * unused.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.activity.MainActivity;

/**
 * 关闭当前界面并回到上一页
 */
public class GotoBackPlugin extends YTBasePlugin {
	private final String PLUGIN_NAME = "gotoBack";

	public GotoBackPlugin(Activity activity, WebViewJavascriptBridgeClient jsBridge) {
		super(activity, jsBridge);
	}

	@Override
	public void execute(String data, WVJBResponseCallback responseCallback) {
		// MainActivity is not finished here, so a back request there stays within the activity.
		if (activity instanceof MainActivity) {
			MainActivity activity = (MainActivity) this.activity;
			activity.popBack();
		} else {
			this.activity.finish();
		}
	}

	@Override
	public String pluginName() {
		return PLUGIN_NAME;
	}

}
