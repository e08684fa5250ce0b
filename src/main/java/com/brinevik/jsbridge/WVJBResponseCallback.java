package com.brinevik.jsbridge;

import org.json.JSONObject;

/**
 * Answers the page: each form calls the named page function, through the bridge, with the
 * given data.
 */
public class WVJBResponseCallback {

    /**
     * Set true by callers before a callback into the page and false when a page starts loading;
     * while true the page's progress bar stays hidden (YTWebViewManage).
     */
    public static boolean isLoadJs = false;

    /**
     * Every form only builds a WVJBResponseMessage. Queueing it and delivering it to the page is
     * left to this bridge.
     */
    private final WebViewJavascriptBridgeBase bridgeBase;

    public WVJBResponseCallback(WebViewJavascriptBridgeBase bridgeBase) {
        this.bridgeBase = bridgeBase;
    }

    /** Calls jsFunc() (or jsFunc as given when it already ends with its call). */
    public void onCallback(String jsFunc) {
        send(WVJBResponseMessage.call(jsFunc));
    }

    /** Calls jsFunc({...}) when data is JSON object/array text, else jsFunc("data"). */
    public void onCallback(String jsFunc, String data) {
        // E.g. {"a":1} gives jsFunc({"a":1}), while ok or 42 give jsFunc("ok") and jsFunc("42").
        send(WVJBResponseMessage.callWithJson(jsFunc, data));
    }

    /** Calls jsFunc({...}) with the object. */
    public void onCallback(String jsFunc, JSONObject data) {
        // A null object gives jsFunc(""), the same as empty text.
        send(WVJBResponseMessage.callWithJson(jsFunc, data == null ? null : data.toString()));
    }

    /** Calls jsFunc("data"), always as a string (also JSON text). */
    public void onStringTypeCallback(String jsFunc, String data) {
        send(WVJBResponseMessage.callWithString(jsFunc, data));
    }

    /** Calls jsFunc(json) with the JSON text as an object/array literal (other text as a string). */
    public void onJsonTypeCallback(String jsFunc, String json) {
        send(WVJBResponseMessage.callWithJson(jsFunc, json));
    }

    private void send(WVJBResponseMessage msg) {
        // Every form passes through here, so each call queues exactly one message.
        bridgeBase.queueMessage(msg);
    }
}
