/*
 * Shows the bridge's wait panel when a page asks, ignoring the request data and sending no answer.
 */
package com.brinevik.mbank.app.android.plugin.common;

import android.app.Activity;

import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.h5container.YTWebViewJsbridgeClient;

public class WaitPanelOpenPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "openWaitPanel";

    public WaitPanelOpenPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    /**
     * bridge must be a YTWebViewJsbridgeClient; the cast is unchecked and throws
     * ClassCastException otherwise.
     */
    @Override
    public void execute(String data, WVJBResponseCallback callback) {
        ((YTWebViewJsbridgeClient) bridge).showWaitPanel();
    }

    public String pluginName() {
        return PLUGIN_NAME;
    }
}
