/*
 * Returns the device's current address and coordinates to the page. execute runs three gates in
 * order: network, location service, then location permission. A failing gate shows its own dialog
 * and returns without any callback. Only after all three pass is the request parsed and location
 * started through LocactionGdUtil. Success sends address, longitude and latitude to the named JS
 * function, failure sends an empty JSON-type reply, and both stop location afterwards.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;

import com.amap.api.location.AMapLocation;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.utils.PermissionHelper;
import com.brinevik.mbank.app.utils.location.LocactionGdUtil;
import com.brinevik.mbank.app.utils.location.LocationResult;
import com.brinevik.utils.AndroidUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取定位信息插件
 */
public class GetLocationPlugin extends YTBasePlugin {
	private final String PLUGIN_NAME = "getLocation";

	public GetLocationPlugin(Activity activity, WebViewJavascriptBridgeClient jsBridge) {
		super(activity, jsBridge);
	}

	@Override
	public void execute(String data, WVJBResponseCallback responseCallback) {
		try {
			if (isFastDoubleClick()) {
				return;
			}
			// 有没有网络
			if (AndroidUtil.getNetworkType(activity).equals("UNKNOWN")) {
				showDialogNoInternet();
				return;
			}
			// GPS是否可用
			if (!PermissionHelper.isLocServiceEnable(activity)) {
				showDialogOpenGPS();
				return;
			}
			// 是否进行了定位授权
			if ((1 == PermissionHelper.checkOp(activity, 2, "android:fine_location"))
					|| (1 == PermissionHelper.checkOp(activity, 1, "android:fine_location"))) {
				showDialogGoToAppSetting();
				return;
			}
			JSONObject object = new JSONObject(data);
			final String callback = object.optString("callback");
			LocactionGdUtil locactionGdUtil = LocactionGdUtil.getInstance(activity);
			locactionGdUtil.startLocation(new LocationResult() {
				@Override
				public void locateSuccess(AMapLocation location) {
					try {
						JSONObject object = new JSONObject();
						object.put("address", location.getAddress());
						object.put("longitude", location.getLongitude());
						object.put("latitude", location.getLatitude());
						responseCallback.onCallback(callback, object);
					} catch (JSONException e) {
						e.printStackTrace();
						// Falls back to the same empty reply as locateFail, so the page still gets
						// one answer.
						responseCallback.onJsonTypeCallback(callback, "");
					}
					locactionGdUtil.stopLocaiton();
				}

				@Override
				public void locateFail(int errorCode, String errorInfo) {
					responseCallback.onJsonTypeCallback(callback, "");
					locactionGdUtil.stopLocaiton();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String pluginName() {
		return PLUGIN_NAME;
	}

}
