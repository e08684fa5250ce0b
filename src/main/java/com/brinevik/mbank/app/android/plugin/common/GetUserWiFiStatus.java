/*
 * Tells the page whether the device is on Wi-Fi by answering the request's callback function with
 * the string "YES" or "NO".
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.utils.AndroidUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户的WiFi状态插件 getUserWiFiStatus
 */
public class GetUserWiFiStatus extends YTBasePlugin {

	private final String PLUGIN_NAME = "getUserWiFiStatus";
	private String callbackFunc;

	public GetUserWiFiStatus(Activity activity, WebViewJavascriptBridgeClient jsBridge) {
		super(activity, jsBridge);
	}

	@Override
	public void execute(String data, WVJBResponseCallback responseCallback) {
		try {
			JSONObject object = new JSONObject(data);
			callbackFunc = object.optString("callback");
			String network = AndroidUtil.getNetworkType(activity);
			// Only an exact "WIFI" gives "YES"; any other type, such as "UNKNOWN", gives "NO".
			if (network.equals("WIFI")) {
				responseCallback.onStringTypeCallback(callbackFunc, "YES");
			} else {
				responseCallback.onStringTypeCallback(callbackFunc, "NO");
			}

		} catch (JSONException e) {
			// Malformed JSON is logged, and the page receives no answer.
			e.printStackTrace();
		}
	}

	@Override
	public String pluginName() {
		return PLUGIN_NAME;
	}
}
