/*
 * Shows a numeric secure keyboard for a web page's password field and reports to the page through
 * the JS bridge. execute hides any keyboard left showing from an earlier request, reads the
 * length, id, callback name and random factor from the request, then builds and shows a keyboard
 * whose keys stay in fixed positions. Each key press sends the callback a mask of asterisks with a
 * placeholder value. On hide, the typed text is SM2-encrypted with CryptoUtil and sent with its
 * mask, and the stored request values are cleared. A counter shared with the base class decides
 * when the page's _hideKeyboard function runs.
 */
package com.brinevik.mbank.app.android.plugin.keyboard;

import android.app.Activity;

import com.brinevik.android.widget.keyboard.YTSafeKeyboard;
import com.brinevik.android.widget.keyboard.assist.KeyboardHideState;
import com.brinevik.android.widget.keyboard.assist.KeyboardType;
import com.brinevik.android.widget.keyboard.listener.KeyboardInputListener;
import com.brinevik.android.widget.keyboard.listener.KeyboardStateListener;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mbank.app.android.application.MyApplication;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.utils.StringTools;

import org.json.JSONException;
import org.json.JSONObject;

public class TPwdKeyboardPlugin extends BaseKeyboardPlugin {

    private static final String TAG = TPwdKeyboardPlugin.class.getSimpleName();
    private final String PLUGIN_NAME = "showTPwdKeyboard";

    /**
     * Saved by execute and used by both listeners, so the listeners depend on execute having run
     * first.
     */
    WVJBResponseCallback responseCallback;

    /**
     * Request values kept from execute until the hide listener runs; the hide listener treats all
     * three being empty as already reported.
     */
    String inputId;
    String inputCallback;
    String inputRandomKey;


    public TPwdKeyboardPlugin(Activity activity,
                              WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String data, WVJBResponseCallback callback) {

        try {
            // A second request while this plugin's keyboard is up is ignored rather than
            // rebuilding the keyboard.
            if (keyboard != null && keyboard.isShowing()) {
                return;
            }

            // 隐藏另一个键盘
            if (gLastShowKeyboard != null) {
                if (gLastShowKeyboard.isShowing()) {
                    gLastShowKeyboard.hideKeyboard();
                }
                // Cleared after hiding so the shared reference only points at a keyboard still in
                // use; it is set to the new keyboard once that one is shown.
                gLastShowKeyboard = null;
            }

            // Paired with the decrement in onHideKeyboard, so the page's _hideKeyboard runs only
            // when the count falls back to zero.
            mShowKeyboardNumber++;

            this.responseCallback = callback;
            JSONObject reqData = new JSONObject(data);

            //密码长度
            int maxLength = reqData.getInt("len");

            //ID、函数、随机因子
            inputId = reqData.optString("id");
            inputCallback = reqData.optString("callback");
            inputRandomKey = reqData.optString("random");

            // NUMBER layout, with maxLength as the input limit.
            keyboard = new YTSafeKeyboard(activity, KeyboardType.NUMBER,
                    true, maxLength, null);

            keyboard.setKeyRandom(false);

            keyboard.setKeyPressTip(1);

            // Both listeners are fields created with the plugin, so every new keyboard reuses
            // them, and they read the fields set above.
            keyboard.setKeyboardInputListener(encryptInputListener);

            keyboard.setKeyboardStateListener(encryptStateListener);

            // 展示键盘
            keyboard.showKeyboard();

            gLastShowKeyboard = keyboard;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //键盘输入结果回调
    private KeyboardInputListener encryptInputListener = new KeyboardInputListener() {
        @Override
        public void afterKeyInput(YTSafeKeyboard safeKeyboard, String text, int length) {

            // One asterisk per typed character, e.g. length 3 gives "***"; the typed text itself
            // is not sent on key presses.
            String showValue = "";
            for (int i = 0; i < length; ++i) {
                showValue += "*";
            }

            // 返回至JS
            JSONObject jsData = new JSONObject();
            try {
                jsData = new JSONObject();
                // passVal is only "1" here; the encrypted value is sent when the keyboard hides.
                jsData.put("passVal", "1");
                jsData.put("showVal", showValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The flag is set on the shared callback class right before every bridge reply in this
            // plugin.
            WVJBResponseCallback.isLoadJs = true;
            responseCallback.onCallback(inputCallback, jsData);
        }
    };

    //键盘状态监听
    private KeyboardStateListener encryptStateListener = new KeyboardStateListener() {
        @Override
        public void onShowKeyboard(YTSafeKeyboard keyboard) {
        }

        @Override
        public void onHideKeyboard(YTSafeKeyboard safeKeyboard, KeyboardHideState reason) {

            // The end of this method empties these fields, so a later hide event returns here
            // without changing the counter or calling JS again.
            if (StringTools.isEmpty(inputId) && StringTools.isEmpty(inputCallback) && StringTools.isEmpty(inputRandomKey)) {
                return;
            }

            mShowKeyboardNumber--;

            // The page's function receives the stored id, e.g. id "pwd" gives
            // _hideKeyboard('pwd').
            if (mShowKeyboardNumber == 0) {
                WVJBResponseCallback.isLoadJs = true;
                String js = "_hideKeyboard('" + inputId + "')";
                bridge.evaluateJavascript(js);
            }

            String passVal = "";
            String showVal = "";

            //1、获取输入内容
            String inputText = safeKeyboard.getInputText();

            // 2、获取加密秘文
            if (!StringTools.isEmpty(inputText)) {

                //国密
                passVal = CryptoUtil.sm2Encrypt(MyApplication.getInstance(), inputText);

                // 3、显示字符串(展示掩码)
                for (int i = 0; i < inputText.length(); ++i) {
                    showVal += "*";
                }
            }

            // 4、返回至JS
            JSONObject jsData = new JSONObject();
            try {
                jsData = new JSONObject();
                jsData.put("passVal", passVal);
                jsData.put("showVal", showVal);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            WVJBResponseCallback.isLoadJs = true;

            // Same callback name as the per-key updates; here passVal carries the ciphertext.
            responseCallback.onCallback(inputCallback, jsData);

            // Emptying these marks this request as reported, which the empty check at the top of
            // this method relies on.
            inputId = "";
            inputCallback = "";
            inputRandomKey = "";

        }
    };

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
