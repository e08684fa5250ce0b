/*
 * Saves the sessData object sent by the web page as a JSON string under the WEB_SESSION preference
 * key, which the getSession plugin later returns.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSessionSetPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME= "setSession";

    public WebSessionSetPlugin(Activity activity, WebViewJavascriptBridgeClient bridgeClient) {
        super(activity, bridgeClient);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getJSONObject throws when sessData is missing or is not an object, so nothing is
            // stored in that case. Whether storing succeeds or fails, the response callback is not
            // invoked.
            JSONObject obj = jsonObject.getJSONObject("sessData");
            SharedPreferenceUtil.setInfoToShared("WEB_SESSION", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
