/*
 * Builds a code message from a template and opens ShowBarcodeActivity with it. The request body
 * must parse as JSON or nothing is shown, and no response is sent to the page.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;

import com.brinevik.common.zxing.ShowBarcodeActivity;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成二维码
 */
public class QRCodeCreatePlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "geneQRC";
    /**
     * The words "MOBILE", "type" and "cardId" are joined by the 0x1D control character, and
     * execute replaces the two placeholder words.
     */
    private static char ER_SPLIT_CHAR = 0x1D;
    private static String ER_CODE_MESSAGE = "MOBILE"+ER_SPLIT_CHAR+"type"+ER_SPLIT_CHAR
            +"cardId";

    public QRCodeCreatePlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, final WVJBResponseCallback responseCallback) {
        try {
            new JSONObject(data);
            String type = "1";
            String cardNo = "111111111";
            // With type 1 and the number above, the message becomes MOBILE, 1 and 111111111,
            // separated by that character.
            String message = ER_CODE_MESSAGE.replace("type",type)
                    .replace("cardId",cardNo);
            ShowBarcodeActivity.open(activity, message, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String pluginName() {
        return PLUGIN_NAME;
    }

}
