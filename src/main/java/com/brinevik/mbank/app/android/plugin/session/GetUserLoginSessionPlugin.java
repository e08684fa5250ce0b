/*
 * Answers a web page's bridge request for the logged-in user's session: when UserManager reports a
 * login, it reads the callback name from the request JSON and returns the user info, serialized by
 * Gson, to that callback; with no login it sends nothing back.
 */
package com.brinevik.mbank.app.android.plugin.session;

import android.app.Activity;

import com.google.gson.Gson;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取是否已经登录的
 */

public class GetUserLoginSessionPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "getUserLoginSession";

    public GetUserLoginSessionPlugin(Activity activity, WebViewJavascriptBridgeClient javascriptBridgeClient) {
        super(activity, javascriptBridgeClient);

    }

    @Override
    public void execute(String jsonObject, WVJBResponseCallback responseCallback) {
        // Set before the login check, so it is raised even when no response follows.
        WVJBResponseCallback.isLoadJs = true;
        try {
            if (UserManager.getInstance().isLogin()) {
                JSONObject jsobject = new JSONObject(jsonObject);
                // optString yields an empty string when the request has no callback key; a
                // malformed request is only logged and gets no answer.
                String callbackFunc = jsobject.optString("callback");
                responseCallback.onStringTypeCallback(callbackFunc, new Gson().toJson(UserManager.getInstance().getUserInfo()));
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
