/*
 * Opens a CHARACTER-type keyboard for a password field. While the user types, the page receives
 * only a mask. The real text leaves only when the keyboard hides, passed through
 * CryptoUtil.sm2Encrypt and sent with a mask of matching length. Showing, hiding the previous
 * keyboard and the counter-gated _hideKeyboard call work as in the other keyboard plugins.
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

public class LPwdKeyboardPlugin extends BaseKeyboardPlugin {
    private static final String TAG = "LPwdKeyboardPlugin";
    private final String PLUGIN_NAME = "showLPwdKeyboard";
    String inputId;
    String inputCallback;
    /**
     * Read from the request's random field, and used here only as one of the three values checked
     * on hide.
     */
    String inputRandomKey;

    WVJBResponseCallback responseCallback;

    public LPwdKeyboardPlugin(Activity activity, WebViewJavascriptBridgeClient bridgeClient) {
        super(activity, bridgeClient);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        try {

            // A repeat request while this keyboard is visible returns without touching the counter
            // or the stored values.
            if(keyboard!=null && keyboard.isShowing()){
                return;
            }
            // Hides the last keyboard any keyboard plugin showed, then clears the shared
            // reference.
            if (gLastShowKeyboard != null) {
                if (gLastShowKeyboard.isShowing()) {
                    gLastShowKeyboard.hideKeyboard();
                }
                gLastShowKeyboard = null;
            }
            // Raised before parsing, and lowered again in the hide listener.
            mShowKeyboardNumber++;

            this.responseCallback = responseCallback;

            JSONObject jsonObject = new JSONObject(data);

            // A missing or non-numeric len throws, so no keyboard is built.
            int maxLength = jsonObject.getInt("len");
            this.inputId = jsonObject.optString("id");
            this.inputCallback = jsonObject.optString("callback");
            this.inputRandomKey = jsonObject.optString("random");

            // Unlike the other keyboard plugins, this one reads no text prefill, so the field
            // always starts empty.
            keyboard = new YTSafeKeyboard(activity, KeyboardType.CHARACTER, true, maxLength, null);
            keyboard.setKeyRandom(false);
            keyboard.setKeyPressTip(1);
            keyboard.setKeyboardInputListener(encryptInputListener);
            keyboard.setKeyboardStateListener(encryptStateListener);
            keyboard.showKeyboard();
            // Recorded so the next keyboard request can hide this one.
            gLastShowKeyboard = keyboard;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

    private KeyboardInputListener encryptInputListener = new KeyboardInputListener() {
        @Override
        public void afterKeyInput(YTSafeKeyboard keyboard, String inputText, int keyCount) {
            String mSendDataStar = "";

            // While typing, the page gets passVal "1" and one * per counted key. For example,
            // keyCount 3 gives showVal "***". The typed text itself is not sent from this
            // listener.
            for (int i = 0; i < keyCount; i++) {
                mSendDataStar += "*";
            }

            JSONObject json = new JSONObject();
            try {
                json = new JSONObject();
                json.put("passVal", "1");
                json.put("showVal", mSendDataStar);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            WVJBResponseCallback.isLoadJs = true;
            responseCallback.onCallback(inputCallback, json.toString());
        }
    };

    private KeyboardStateListener encryptStateListener = new KeyboardStateListener() {
        @Override
        public void onShowKeyboard(YTSafeKeyboard keyboard) {
        }

        @Override
        public void onHideKeyboard(YTSafeKeyboard keyboard, KeyboardHideState hideState) {
            // All three request values are cleared at the end of this method. A second hide for
            // the same request therefore returns here before touching the counter or replying
            // again.
            if (StringTools.isEmpty(inputId) && StringTools.isEmpty(inputCallback) && StringTools.isEmpty(inputRandomKey)) {
                return;
            }

            // At zero, the page's _hideKeyboard runs with the field id, for example
            // _hideKeyboard('pwd') for the id "pwd".
            mShowKeyboardNumber--;
            if (mShowKeyboardNumber == 0) {

                WVJBResponseCallback.isLoadJs = true;
                String coreAlgorithm = "_hideKeyboard('" + inputId + "')";

                bridge.evaluateJavascript(coreAlgorithm);

            }

            String passValue = "";
            String showValue = "";
            // The text is read from the keyboard passed into the listener, which is the one being
            // hidden.
            String inputText = keyboard.getInputText();

            // Empty input leaves both values as empty strings. Otherwise, for example, "abc12"
            // gives showVal "*****" and a passVal that is the sm2Encrypt result of the text.
            if (!StringTools.isEmpty(inputText)) {
                passValue = CryptoUtil.sm2Encrypt(MyApplication.getInstance(), inputText);
                for (int i = 0; i < inputText.length(); i++) {
                    showValue += "*";
                }
            }
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject();
                json.put("passVal", passValue);
                json.put("showVal", showValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            WVJBResponseCallback.isLoadJs = true;
            // This final reply is sent on every hide that passes the guard, even when the counter
            // has not reached zero.
            responseCallback.onCallback(inputCallback, json.toString());

            // Clearing these values arms the guard at the top of this method for the next hide.
            inputId = "";
            inputCallback = "";
            inputRandomKey = "";
        }
    };
}
