/*
 * Replaces the user info held by UserManager with an object that Gson builds from the bridge
 * payload. No reply is sent back to the page.
 */
package com.brinevik.mbank.app.android.plugin.extra;

import android.app.Activity;

import com.google.gson.Gson;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.utils.UserManager;

public class BackSessionPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME="backSession";

    public BackSessionPlugin(Activity activity, WebViewJavascriptBridgeClient bridgeClient) {
        super(activity, bridgeClient);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        Gson gson = new Gson();
        // 强制性替换
        UserInfoVo userInfoVo = gson.fromJson(data, UserInfoVo.class);
        // The parsed object replaces the stored one outright rather than merging with it. For an
        // empty payload, Gson returns null, and that null is what setUserInfo receives.
        UserManager.getInstance().setUserInfo(userInfoVo);
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
