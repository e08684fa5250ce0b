/*
 * Receives the device-binding outcome from the web page, announces it by broadcast and closes the
 * hosting activity. Only a "result" of "0" counts as success; any other value, including an empty
 * string, sends the failure broadcast. A missing "result" throws JSONException, which is caught,
 * so no broadcast is sent and the activity stays open.
 */
package com.brinevik.mbank.app.android.plugin;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页版得到设备绑定结果
 */
public class GetBindResultPlugin extends YTBasePlugin{
    private final String PLUGIN_NAME = "getBindResult";

    public GetBindResultPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        JSONObject jsonObject1 = null;
        try {
            jsonObject1 = new JSONObject(data);
            String   result = jsonObject1.getString("result");
            if(result != null) {
                if (result.equals("0")) {  // 绑定成功
                    // Listeners for the action strings learn the outcome by broadcast, since this
                    // activity finishes right after sending it.
                    Intent intent = new Intent("com.brinevik.ydyx.jszl.device_binding_success");
                    activity.sendBroadcast(intent);//广播通知绑定成功
                    activity.finish();
                } else {                    //绑定失败
                    Intent intent = new Intent("com.brinevik.ydyx.jszl.device_binding_failure");
                    activity.sendBroadcast(intent);//广播通知绑定失败
                    activity.finish();
                }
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
