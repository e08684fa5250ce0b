/*
 * Reads a phone number from the page's JSON request and hands it to PhoneCallTool to show the call
 * dialog over the host activity. No reply is sent through the callback.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.widget.PhoneCallTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拨打电话插件
 */
public class CallPhonePlugin extends YTBasePlugin {
	private final String PLUGIN_NAME = "callPhone";

	public CallPhonePlugin(Activity activity, WebViewJavascriptBridgeClient jsBridge) {
		super(activity, jsBridge);
	}

	// void callPhone (string phoneNo)
	@Override
	public void execute(String data, WVJBResponseCallback responseCallback) {
		try {
			JSONObject object = new JSONObject(data);
			// When phoneNo is missing, optString returns a default instead of throwing, so the
			// dialog is still requested.
			String phoneNo = object.optString("phoneNo");
			PhoneCallTool.showCallDialog(activity, phoneNo);
		}  catch (JSONException e) {
			// Malformed JSON is only logged, and no dialog opens.
			e.printStackTrace();
		}
	}

	@Override
	public String pluginName() {
		return PLUGIN_NAME;
	}

}
