/*
 * Lets the user set a gesture lock and reports whether it succeeded. execute registers with the
 * default EventBus, keeps the callback and JS function name in fields, and starts
 * LockSettingActivity. The GestureLockSetEvent that arrives later is answered with status "1" or
 * "0", and then the plugin unregisters. A newer execute overwrites the stored callback before the
 * event comes.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.activity.gesturelock.GestureLockSetEvent;
import com.brinevik.mbank.app.android.activity.gesturelock.LockSettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置手势密码
 */
public class GestureLockSetPlugin extends YTBasePlugin {
	private final String PLUGIN_NAME = "setGesture";

	private WVJBResponseCallback responseCallback;
	private String calllbackFunc;

	public GestureLockSetPlugin(Activity activity, WebViewJavascriptBridgeClient jsBridge) {
		super(activity, jsBridge);
	}

	@Override
	public void execute(String data, WVJBResponseCallback responseCallback) {
		try {
			// The guard avoids EventBus's exception for registering the same subscriber twice when
			// a request is still pending.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
			this.responseCallback = responseCallback;
			JSONObject object = new JSONObject(data);
			calllbackFunc = object.optString("callback");
			Intent intent = new Intent(activity, LockSettingActivity.class);
			activity.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String pluginName() {
		return PLUGIN_NAME;
	}

	@Subscribe
	public void onGestureLockSetEvent(GestureLockSetEvent gestureLockSetEvent) {
		JSONObject json = new JSONObject();
		try {
			if (gestureLockSetEvent.isSuccess) {
				json.put("status", "1");
			} else {
				json.put("status", "0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		responseCallback.onCallback(calllbackFunc, json);
		// Unregistering after one event ties each registration to a single answer, and the next
		// execute registers anew.
		EventBus.getDefault().unregister(this);
	}
}
