/*
 * Holds state shared by the keyboard plugins: each instance's own keyboard and show counter, plus
 * one static reference to the last keyboard shown by any subclass. Every subclass hides that last
 * keyboard before opening its own.
 */
package com.brinevik.mbank.app.android.plugin.keyboard;

import android.app.Activity;

import com.brinevik.android.widget.keyboard.YTSafeKeyboard;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;

/**
 * Des: 键盘插件基类</br>
 */
public abstract class BaseKeyboardPlugin extends YTBasePlugin {
    // 当原生打开键盘(大于1个)时，需要维护一个数字，当键盘隐藏时，保证只调用最后一个键盘的隐藏回调
    protected int mShowKeyboardNumber = 0;

    /**
     * Replaced by a new keyboard on each successful execute.
     */
    protected YTSafeKeyboard keyboard;

    // 最后一个显示的键盘
    protected static YTSafeKeyboard gLastShowKeyboard;

    public BaseKeyboardPlugin(Activity activity, WebViewJavascriptBridgeClient bridgeClient) {
        super(activity, bridgeClient);
    }
}
