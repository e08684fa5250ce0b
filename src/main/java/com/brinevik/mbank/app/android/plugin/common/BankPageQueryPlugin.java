/*
 * Answers a web page request with the first line of the bundled asset "bankPageQuery.txt". execute
 * reads the page's "callback" name, gets the text from readBankInfo and replies right away. A read
 * failure still sends a reply, with an empty string.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.safe.io.AssetFileInputStream;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 读取本地银行页面查询信息并返回给H5
 */


public class BankPageQueryPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "bankPageQueryPlugin";

    public BankPageQueryPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        try {
            JSONObject object = new JSONObject(data);
            String callback = object.optString("callback");
            // The asset is read on the calling thread before replying.
            String result = readBankInfo();
            responseCallback.onCallback(callback, result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String readBankInfo() {
        // Stays empty if opening or reading throws, because the exception is printed and the
        // default is returned.
        String result = "";
        try {
            AssetFileInputStream inputStream = new AssetFileInputStream(activity, "bankPageQuery.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // Only the first line is read, so all of the data must sit on line one. If the file is
            // empty, readLine returns null, and null is what gets sent.
            result = bufferedReader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
