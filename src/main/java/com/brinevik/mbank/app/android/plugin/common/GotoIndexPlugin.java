/*
 * Returns to the home page. When hosted by MainActivity it calls clearPopBackStack; otherwise it
 * starts MainActivity with the action "GotoIndex". No reply is sent to the page.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.activity.MainActivity;

/**
 * 返回首页
 */
public class GotoIndexPlugin extends YTBasePlugin {
	private final String PLUGIN_NAME = "gotoIndex";

	public GotoIndexPlugin(Activity activity, WebViewJavascriptBridgeClient jsBridge) {
		super(activity, jsBridge);
	}

	@Override
	public void execute(String data, WVJBResponseCallback responseCallback) {
		if (activity instanceof MainActivity) {
			MainActivity activity = (MainActivity) this.activity;
			activity.clearPopBackStack();
		} else {
			Intent intent = new Intent(this.activity, MainActivity.class);
			// The action is the only data the intent carries besides its target class.
			intent.setAction("GotoIndex");
			this.activity.startActivity(intent);
		}
	}

	@Override
	public String pluginName() {
		return PLUGIN_NAME;
	}

}
