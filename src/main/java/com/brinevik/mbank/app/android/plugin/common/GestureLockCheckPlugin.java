/*
 * Asks the user to verify the gesture lock and reports the outcome to the page. execute registers
 * this plugin with the default EventBus, stores the callback and the JS function name in fields,
 * then starts LockShowActivity. The result arrives later as a GestureLockCheckEvent, whose handler
 * sends status "1" on success or "0" otherwise and then unregisters. Each execute overwrites the
 * fields, so only the latest request gets the result.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.activity.gesturelock.GestureLockCheckEvent;
import com.brinevik.mbank.app.android.activity.gesturelock.LockShowActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手势密码
 */
public class GestureLockCheckPlugin extends YTBasePlugin {
	private final String PLUGIN_NAME = "checkGesture";
	private String calllbackFunc;
	private WVJBResponseCallback responseCallback;

	public GestureLockCheckPlugin(Activity activity, WebViewJavascriptBridgeClient jsBridge) {
		super(activity, jsBridge);
	}

	@Override
	public void execute(String data, WVJBResponseCallback responseCallback) {
		try {
			// EventBus throws when a subscriber registers twice, so a repeat call during a pending
			// check skips registration.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
			this.responseCallback = responseCallback;
			JSONObject object = new JSONObject(data);
			calllbackFunc = object.optString("callback");
			Intent intent = new Intent(activity, LockShowActivity.class);
			activity.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String pluginName() {
		return PLUGIN_NAME;
	}

	// 接收手势密码验证结果的 EventBus 通知
	@Subscribe
	public void onGestureLockCheckEvent(GestureLockCheckEvent gestureLockCheckEvent) {
		JSONObject json = new JSONObject();
		try {
			if (gestureLockCheckEvent.isSuccess) {
				json.put("status", "1");
			} else {
				json.put("status", "0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		responseCallback.onCallback(calllbackFunc, json);
		// After this, further check events are ignored until execute registers again.
		EventBus.getDefault().unregister(this);
	}
}
