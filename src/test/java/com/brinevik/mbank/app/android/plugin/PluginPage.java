package com.brinevik.mbank.app.android.plugin;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.android.h5container.BridgePage;
import com.brinevik.mbank.app.android.h5container.ConfigXmlParser;
import com.brinevik.mbank.app.android.h5container.YTPluginEntry;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the plugin tests: an H5 page in an activity, its plugins registered from
 * res/xml/config.xml by the page name as WebViewFragment.loadPluginConfig does, and the page's
 * side of the bridge (BridgePage). The WebView keeps every script native evaluated, in order.
 */
public class PluginPage {

    public final Activity activity;
    public final RecordingWebView webView;
    public final WebViewJavascriptBridgeClient bridge;
    public final BridgePage page;

    /** In a plain started activity. */
    public PluginPage() throws Exception {
        this.activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A RecordingWebView is used because it keeps every evaluated script, not just the last.
        webView = new RecordingWebView(activity);
        bridge = new WebViewJavascriptBridgeClient(webView);
        webView.setWebViewClient(bridge);
        page = new BridgePage(webView);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        for (YTPluginEntry entry : parser.getPluginEntries()) {
            // Entries without onload are skipped, just as the app skips them.
            if (!entry.onload) {
                continue;
            }
            Class<?> cls;
            try {
                cls = Class.forName(entry.pluginClass);
            } catch (ClassNotFoundException e) {
                continue; // a plugin still out of the build (the app skips it the same way)
            }
            // Each plugin class needs an (Activity, WebViewJavascriptBridgeClient) constructor;
            // without one the exception fails the test that builds this page.
            YTBasePlugin plugin = (YTBasePlugin) cls
                    .getConstructor(Activity.class, WebViewJavascriptBridgeClient.class)
                    .newInstance(activity, bridge);
            // Plugins are registered under the page name from config.xml, which is the name pages
            // call.
            bridge.registerHandler(entry.pluginName, plugin);
        }
    }

    /** The page calls the handler with its JSON; returns the script native answered with, or null. */
    public String call(String handlerName, Object data) {
        // Clearing first ties scripts() to this call alone.
        webView.scripts.clear();
        return page.callHandler(handlerName, data);
    }

    /** Scripts evaluated since the last call, the bridge's own _fetchQueue() left out. */
    public List<String> scripts() {
        // Pending main-looper work runs first, so scripts posted by clicks and dialogs are
        // recorded.
        idle();
        List<String> out = new ArrayList<String>();
        for (String s : webView.scripts) {
            // _fetchQueue is the bridge pulling the page's queue, not an answer, so it is left
            // out.
            if (!BridgePage.FETCH_QUEUE_JS.equals(s)) {
                out.add(s);
            }
        }
        return out;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A WebView that keeps every script it is given (Robolectric's shadow keeps the last only). */
    public static class RecordingWebView extends WebView {
        public final List<String> scripts = new ArrayList<String>();

        public RecordingWebView(Activity activity) {
            super(activity);
        }

        @Override
        public void evaluateJavascript(String script, android.webkit.ValueCallback<String> resultCallback) {
            // The "javascript:" prefix is stripped, so recorded scripts compare equal whichever
            // form was passed; the script still goes on unchanged.
            scripts.add(script.startsWith("javascript:") ? script.substring("javascript:".length()) : script);
            super.evaluateJavascript(script, resultCallback);
        }
    }
}
