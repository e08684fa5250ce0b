/*
 * Answers a web page's request for the saved session by reading the string stored under the
 * WEB_SESSION preference key and returning it through the response callback. The reply uses the
 * callback name taken from the request. The setSession plugin writes that key.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSessionGetPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME= "getSession";

    public WebSessionGetPlugin(Activity activity, WebViewJavascriptBridgeClient bridgeClient) {
        super(activity, bridgeClient);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString gives an empty string when the page sends no callback name, so the reply
            // still goes out, under an empty name.
            String callback = jsonObject.optString("callback");

            String callbackData = SharedPreferenceUtil.getInfoFromShared("WEB_SESSION");
            responseCallback.onCallback(callback, callbackData);
        } catch (JSONException e) {
            // Malformed JSON is only logged, and no reply is sent.
            e.printStackTrace();
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
