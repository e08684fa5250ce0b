/*
 * Opens an image viewer for a URL sent by the web page. execute reads "imagUrl"; goToWeb passes it
 * through ServiceUrlManager.getServiceAbsUrl and starts WebviewImagActivity with the result under
 * the "url" extra. An empty or missing value only shows a short toast.
 */
package com.brinevik.mbank.app.android.plugin;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.h5container.WebviewImagActivity;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.utils.ToastTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开图片页面
 */

public class GetImagPath extends YTBasePlugin {
    private final String PLUGIN_NAME = "GetImagPath";

    public GetImagPath(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        JSONObject object;
        try {
            object = new JSONObject(data);
            String imagUrl = object.optString("imagUrl");
            // optString gives an empty string, not null, for a missing key, so the empty-string
            // test is what sends a request without "imagUrl" to the toast.
            if (null != imagUrl && !imagUrl.equals("")) {
                goToWeb(imagUrl);
            } else {
                ToastTools.showShort(activity, "错误信息：url为空");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goToWeb(String url) {
        Intent intent = new Intent(activity, WebviewImagActivity.class);
        intent.putExtra("url", ServiceUrlManager.getServiceAbsUrl(url));
        activity.startActivity(intent);
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
