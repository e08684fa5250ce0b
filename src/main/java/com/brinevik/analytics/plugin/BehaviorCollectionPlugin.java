/*
 * JavaScript bridge plugin named BehaviorCollection that forwards the data string of each call to
 * the analytics click tracker as an event with code 5.
 */
package com.brinevik.analytics.plugin;

import android.app.Activity;

import com.brinevik.analytics.YTAnalytics;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;

/**
 * 行为采集上报接口
 *
 */
public class BehaviorCollectionPlugin extends YTBasePlugin {

	private final String PLUGIN_NAME = "BehaviorCollection";

	public BehaviorCollectionPlugin(Activity activity, WebViewJavascriptBridgeClient client) {
		super(activity, client);
	}

	@Override
	public void execute(String data, WVJBResponseCallback wvjbResponseCallback) {

		// wvjbResponseCallback is never invoked here, so the page gets no reply.
		YTAnalytics.clickTracker().onEvent(activity, 5, data);
	}

	@Override
	public String pluginName() {
		return PLUGIN_NAME;
	}
}
