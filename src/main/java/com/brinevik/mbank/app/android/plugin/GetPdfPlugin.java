/*
 * Opens PDFActivity for a PDF sent by the web page. execute URL-decodes the "pdf" value as UTF-8
 * and stores the collection flags, message id, type and title in fields. goToWeb then copies those
 * fields into extras, so execute must fill them before goToWeb runs. Missing keys become empty
 * strings, and nothing is returned through the callback.
 */
package com.brinevik.mbank.app.android.plugin;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.activity.PDFActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PDF查看
 */


public class GetPdfPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "getPdf";
    /**
     * Hold the values from the most recent execute call only; each call overwrites them before
     * goToWeb reads them.
     */
    private String needCollect;
    private String isCollected;
    private String msgId;
    private String msgType;
    private String title;

    public GetPdfPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        JSONObject object;

        try {
            object = new JSONObject(data);
            String url = object.optString("pdf");
            needCollect = object.optString("needCollect");
            isCollected = object.optString("isCollected");

            msgId = object.optString("msgId");
            msgType = object.optString("msgType");
            title = object.optString("title");

            // A percent-encoded value is decoded before launch, for example "docs%2Fa.pdf" becomes
            // "docs/a.pdf".
            String urls = URLDecoder.decode(url, "UTF-8");
            // The emptiness test uses the raw value, while the decoded one is what PDFActivity
            // receives.
            if (null != url && !url.equals("")) {
                goToWeb(urls);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void goToWeb(String url) {
        Intent intent = new Intent(activity, PDFActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("needCollect", needCollect);
        intent.putExtra("isCollected", isCollected);

        intent.putExtra("msgId", msgId);
        intent.putExtra("msgType", msgType);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
