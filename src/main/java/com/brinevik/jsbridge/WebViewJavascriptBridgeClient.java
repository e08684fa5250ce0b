/*
 * Plugs the bridge into a web view's navigation: each URL load is offered to the bridge first, and
 * the client itself serves as the delegate that runs the bridge's scripts in the web view.
 */
package com.brinevik.jsbridge;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewJavascriptBridgeClient extends WebViewClient implements WebViewJavascriptBridgeBase.WebViewJavascriptBridgeBaseDelegate {
    protected WebViewJavascriptBridgeBase bridgeBase;
    protected WebView webView;

    public WebViewJavascriptBridgeClient(WebView webView) {
        this.webView = webView;
        // Registering itself as the delegate here lets the bridge evaluate script as soon as it is
        // built.
        this.bridgeBase = new WebViewJavascriptBridgeBase(webView.getContext());
        this.bridgeBase.setBridgeDelegate(this);
    }

    /**
     * A null handler is ignored, and a second handler under the same name replaces the first.
     */
    public void registerHandler(String handlerName, WVJBHandler handler) {
        if (handler != null) {
            this.bridgeBase.messageHandlers.put(handlerName, handler);
        }
    }

    public void removeHandler(String handlerName) {
        if (handlerName != null) {
            this.bridgeBase.messageHandlers.remove(handlerName);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (this.bridgeBase.shouldOverrideUrlLoading(url)) {
            return true;
        }
        // Non-bridge URLs are loaded in this same web view, and true is returned in both cases.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public String evaluateJavascript(String script) {
        // Before KitKat, script runs by loading a javascript: URL; later versions use
        // evaluateJavascript with no result callback, so the method always returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.webView.loadUrl("javascript:" + script);
        } else {
            this.webView.evaluateJavascript("javascript:" + script, null);
        }
        return null;
    }
}
