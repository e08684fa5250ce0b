/*
 * Opens the device's SMS app addressed to the request's phoneNo value and sends nothing back to
 * the page.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 跳转到手机自带的短信应用
 */
public class SendSmsPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "sendSms";

    public SendSmsPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }


    @Override
    public void execute(String data, final WVJBResponseCallback responseCallback) {
        try {
            JSONObject object = new JSONObject(data);
            // A missing phoneNo gives an empty string, so the URI is just "smsto:". Only
            // JSONException is caught, so a failure to start the activity is not handled here.
            String phoneNo = object.optString("phoneNo");
            
        	Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNo));
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String pluginName() {
        return PLUGIN_NAME;
    }

}
