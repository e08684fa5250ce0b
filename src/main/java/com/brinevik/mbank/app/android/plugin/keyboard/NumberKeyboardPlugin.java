/*
 * Opens a NUMBER-type keyboard for a web input field and sends the field's full text to the page
 * after every key. execute hides whatever keyboard any keyboard plugin last showed, records the
 * field id and callback name from the request, and builds and shows a new keyboard. The hide
 * listener calls the page's _hideKeyboard only once this instance's show counter comes back to
 * zero.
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
import com.brinevik.logs.Logs;
import com.brinevik.utils.StringTools;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberKeyboardPlugin extends BaseKeyboardPlugin {
    private static final String TAG = "NumberKeyboardPlugin";
    private final String PLUGIN_NAME= "showNumberKeyboard";

    String inputId;
    String inputCallback;
    WVJBResponseCallback responseCallback;

    public NumberKeyboardPlugin(Activity activity, WebViewJavascriptBridgeClient bridgeClient) {
        super(activity, bridgeClient);
    }

    @Override
    public void execute(String data, WVJBResponseCallback responseCallback) {
        try{

            //如果输入键盘已经显示，则不再重复调用
            if(keyboard!=null && keyboard.isShowing()){
                // Returning here leaves the counter and the stored callback unchanged, so the
                // repeat request has no effect.
                return;
            }
            // Only one keyboard across all keyboard plugins stays visible: the shared last
            // keyboard is hidden if showing, and its reference is cleared.
            if (gLastShowKeyboard != null) {
                if (gLastShowKeyboard.isShowing()) {
                    gLastShowKeyboard.hideKeyboard();
                }
                gLastShowKeyboard = null;
            }
            // Counts this show before parsing. Each hide lowers it, and reaching 0 triggers
            // _hideKeyboard: one show then one hide goes 1 → 0.
            mShowKeyboardNumber++;

            // Stored because the listeners reply through it after execute has returned.
            this.responseCallback = responseCallback;

            JSONObject jsonObject = new JSONObject(data);
            String defaultText = jsonObject.optString("text");
            // getInt throws for a missing or non-numeric len, which skips building the keyboard
            // through the catch.
            int maxLength = jsonObject.getInt("len");
            this.inputId = jsonObject.optString("id");
            this.inputCallback = jsonObject.optString("callback");

            // A new keyboard replaces the field on each request, and the old one is not reused.
            keyboard = new YTSafeKeyboard(activity, KeyboardType.NUMBER, false,maxLength,null);
            keyboard.setKeyRandom(false);
            keyboard.setKeyPressTip(1);
            // Only a non-empty text value is copied into the keyboard, together with its length.
            if(!StringTools.isEmpty(defaultText)){
                keyboard.setInputText(defaultText, defaultText.length());
            }

            // These listener fields are shared by every keyboard this instance builds, and they
            // use the latest inputId and inputCallback.
            keyboard.setKeyboardInputListener(normalInputListener);
            keyboard.setKeyboardStateListener(normalStateListener);
            keyboard.showKeyboard();

            // Set last, so the next keyboard request of any type can hide this one.
            gLastShowKeyboard=keyboard;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

    private KeyboardStateListener normalStateListener = new KeyboardStateListener() {
        @Override
        public void onShowKeyboard(YTSafeKeyboard keyboard) {
        }

        @Override
        public void onHideKeyboard(YTSafeKeyboard keyboard, KeyboardHideState hideState) {
            // Hides lower the count, and only the hide that reaches zero tells the page. Earlier
            // hides send nothing.
            mShowKeyboardNumber--;
            if (mShowKeyboardNumber == 0) {
                WVJBResponseCallback.isLoadJs = true;
                // The field id sits between single quotes, so the id "num" yields
                // _hideKeyboard('num').
                String coreAlgorithm = "_hideKeyboard('" + inputId + "')";
                bridge.evaluateJavascript(coreAlgorithm);
            }
        }
    };
    private KeyboardInputListener normalInputListener = new KeyboardInputListener() {
        @Override
        public void afterKeyInput(YTSafeKeyboard keyboard, String inputText, int keyCount) {
            WVJBResponseCallback.isLoadJs = true;
            Logs.d(TAG,"afterKeyInput-normalInputListener");
            // After every key, the page's callback receives the keyboard's entire current text.
            responseCallback.onCallback(inputCallback,inputText);
        }
    };



}
