/*
 * Replies to the web page with a JSON object of login details: the host IP, a fixed DEVICE_TYPE of
 * "A" and a device UUID. The reply goes to the callback name read from the request.
 */
package com.brinevik.mbank.app.android.plugin.extra;

import android.app.Activity;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.utils.AndroidUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLoginParamsPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME="getLoginParams";

    public GetLoginParamsPlugin(Activity activity, WebViewJavascriptBridgeClient bridgeClient) {
        super(activity, bridgeClient);
    }

    @Override
    public void execute(String params, WVJBResponseCallback callback) {
        try {
            JSONObject dataObject = new JSONObject(params);
            String jsCollBack = dataObject.optString("callback");
            JSONObject data = new JSONObject();
            // Because of this inner catch, a failing put does not stop the reply: the page still
            // receives whatever fields were added before the failure.
            try {
                data.put("LOGIN_IP", AndroidUtil.getHostIP(activity));
                data.put("DEVICE_TYPE", "A");
                data.put("DEVICE_ID", AndroidUtil.getDeviceUUID(activity));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSONObject itself, not its string form, is handed to onCallback.
            callback.onCallback(jsCollBack, data);

        } catch (JSONException e) {
            // Only a request that is not valid JSON ends here, and no reply is sent.
            e.printStackTrace();
        }

    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
