/*
 * Gives the web page a small key-value store on top of SharedPreferenceUtil. Every key is prefixed
 * with the value currently stored under "name_memory_acc", so entries are separated by that stored
 * value. "type" selects set, get or del, and each branch replies through responseCallback using
 * the page's "callback" name. An optional "totalNum" is saved on any call, before the type is
 * checked.
 */
package com.brinevik.mbank.app.android.plugin;

import android.app.Activity;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * H5暂存临时数据
 */


public class OperateClientDBPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "operateClientDB";

    public OperateClientDBPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        try {

            JSONObject object = new JSONObject(data);
            // optJSONObject returns null when "data" is absent or is not an object; only the set
            // branch reads it.
            JSONObject obj = object.optJSONObject("data");

            // A missing "type" throws JSONException and skips every branch, so no reply is sent;
            // an unknown type also gets no reply.
            String type = object.getString("type");
            String totalNum = object.optString("totalNum");
            if (totalNum != null && !totalNum.equals("")) {
                // For example, if "name_memory_acc" holds "u1", a totalNum of "5" is saved under
                // "u1PageTempNum".
                SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil.getInfoFromShared("name_memory_acc")+"PageTempNum", totalNum);
            }

            //缓存
            if (type.equals("set")) {
                // The object is stored as its JSON text, so with prefix "u1" and key "form", it is
                // written under "u1form".
                String specifydata = obj.toString();
                String key = object.optString("key");
                SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil.getInfoFromShared("name_memory_acc") + key, specifydata);

                String callback = object.optString("callback");

                responseCallback.onCallback(callback, "暂存成功");

            } else if (type.equals("get")) {
                String key = object.optString("key");
                String callback = object.optString("callback");
                String ms = SharedPreferenceUtil.getInfoFromShared(SharedPreferenceUtil.getInfoFromShared("name_memory_acc")  + key);
                // Both a null and an empty stored value are answered with an empty string, so the
                // page cannot tell a missing key from an empty one.
                if (ms != null && !ms.equals("")) {
                    responseCallback.onCallback(callback, ms);
                } else {
                    responseCallback.onCallback(callback, "");
                }

            } else if (type.equals("del")) {
                String key = object.optString("key");
                SharedPreferenceUtil.removeData(SharedPreferenceUtil.getInfoFromShared("name_memory_acc")+key);
                String callback = object.optString("callback");
                responseCallback.onCallback(callback, "删除成功");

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
