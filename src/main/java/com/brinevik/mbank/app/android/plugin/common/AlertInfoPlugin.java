/*
 * Shows a one-button dialog built from the web page's title, msg and ok_text. When the button is
 * pressed, the dialog closes and, if "ok_func" is not empty, that function name is invoked through
 * responseCallback after WVJBResponseCallback.isLoadJs is set. The builder field holds only the
 * builder from the latest call.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;
import android.content.DialogInterface;

import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.utils.StringTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 提示信息
 */


public class AlertInfoPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "alertinfo";
    private CommentPointDialog.Builder builder;


    public AlertInfoPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, final WVJBResponseCallback responseCallback) {
        try {
            JSONObject object = new JSONObject(data);

            String title = object.optString("title");
            String msg = object.optString("msg");
            String ok_text = object.optString("ok_text");
            // Declared final so the click listener can capture it. The page function runs only
            // when the button is pressed, not when execute returns.
            final String strOkFunc = object.optString("ok_func");

           builder = new CommentPointDialog.Builder(activity);
            builder.setTitle(title);
            builder.setContent(msg);
            builder.setPositiveButton(ok_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                if (!StringTools.isEmpty(strOkFunc)) {
                                    // The static flag is set right before calling into the page,
                                    // as the calendar pickers also do.
                                    WVJBResponseCallback.isLoadJs = true;
                                    responseCallback.onCallback(strOkFunc);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builder.create();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
