/*
 * Lets a page ask other screens to reload a section by sending a broadcast chosen by TYPE: "0" for
 * the donut chart and "1" for the schedule. No response is ever sent back to the page.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷新某一分页
 */
public class RefreshPagePlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "goBackRefresh";

    public RefreshPagePlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    /**
     * @param json     {"TYPE":"0"}
     * @param callback
     */
    @Override
    public void execute(String json, WVJBResponseCallback callback) {

        try {
            JSONObject jsonObject = new JSONObject(json);

            // A missing TYPE gives an empty string, and any value other than "0" or "1" sends
            // nothing. For {"TYPE":"1"}, only the schedule broadcast goes out.
            String type = jsonObject.optString("TYPE");
            if (StringUtil.isNotEmpty(type)) {
                if (type.equals("0")) {
                    /*甜甜圈图表*/
                    activity.sendBroadcast(new Intent("com.brinevik.ydyx.jrzl.action_refresh_donut"));
                } else if (type.equals("1")){
                    /*日程安排*/
                    activity.sendBroadcast(new Intent("com.brinevik.ydyx.jrzl.action_refresh_schedule"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String pluginName() {
        return PLUGIN_NAME;
    }

}
