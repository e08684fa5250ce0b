/*
 * Plays a video full screen. It reads url from the page's JSON request and starts
 * IjkFullscreenActivity with that value under the "url" extra. The plugin registers under the name
 * showMonthReport and sends nothing back.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.activity.IjkFullscreenActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全屏播放视频
 */
public class GotoVideoPlugin extends YTBasePlugin {
	private final String PLUGIN_NAME = "showMonthReport";

	public GotoVideoPlugin(Activity activity, WebViewJavascriptBridgeClient jsBridge) {
		super(activity, jsBridge);
	}

	@Override
	public void execute(String data, WVJBResponseCallback responseCallback) {
		try {
			JSONObject object = new JSONObject(data);
			// When url is missing, optString returns a default instead of throwing, so the
			// activity still starts.
			String url = object.optString("url");
			Intent intent = new Intent(activity, IjkFullscreenActivity.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		} catch (JSONException e) {
			// Malformed JSON is logged, and no activity starts.
			e.printStackTrace();
		}
	}

	@Override
	public String pluginName() {
		return PLUGIN_NAME;
	}

}
