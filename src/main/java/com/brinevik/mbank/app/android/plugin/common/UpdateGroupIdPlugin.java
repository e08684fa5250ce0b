/*
 * Lets a page add a menu group filter to DynamicMenuManage by sending its FUNC_GR_ID, but only
 * while user info is present. No answer is sent back to the page.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.menu.DynamicMenuManage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态设置页面是否显示
 */
public class UpdateGroupIdPlugin extends YTBasePlugin {

	private final String PLUGIN_NAME = "updateGroupId";

	public UpdateGroupIdPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
		super(activity, bridge);
	}

	@Override
	public void execute(String data, WVJBResponseCallback callback) {
		try {

			JSONObject object = new JSONObject(data);
			// A missing FUNC_GR_ID gives an empty string, which is passed to the filter unchanged.
			String groupId = object.optString("FUNC_GR_ID");
			object.optString("IS_IDTFY_VERIFY");

			// When there is no user info, the request is ignored.
			if (UserManager.getInstance().getUserInfo() != null) {
				// 动态设置页面是否隐藏
				DynamicMenuManage.sharedDynamicMenuManage(activity).addMenuGroupFilter(groupId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String pluginName() {
		return PLUGIN_NAME;
	}

}
