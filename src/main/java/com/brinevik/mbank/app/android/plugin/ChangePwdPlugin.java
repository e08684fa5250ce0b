/*
 * Handles the web page's report that the login password was changed. When the JSON "flag" equals
 * "1", it clears the logged-in state, opens the login screen and closes the current activity; any
 * other value does nothing. pluginName supplies the name the bridge uses to route calls here.
 */
package com.brinevik.mbank.app.android.plugin;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.activity.GoLoginActivity;
import com.brinevik.mbank.app.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 修改登录密码成功过后退出登录界面
 */

public class ChangePwdPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "changePwdPlugin";

    public ChangePwdPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
            // A missing "flag" key throws JSONException, which is caught below, so the user stays
            // logged in and the activity stays open.
            String flag = jsonObject.getString("flag");
            if (null != flag && flag.equals("1")) {
                // The login state is cleared before the login screen starts.
                UserManager.getInstance().setLogin(false);
                Intent intent = new Intent(activity, GoLoginActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
