/*
 * Builds a plain Activity with a WebView whose client is the bridge, and drives it through
 * BridgePage, which plays the page side. Tests register handlers on the bridge and send messages
 * with queue and flush or with callHandler. They then check either what the handlers received or
 * the script the bridge evaluated back in the page. One test reads res/xml/config.xml through
 * ConfigXmlParser, and the last one wires InitPageTitlePlugin to an inflated top bar.
 */
package com.brinevik.mbank.app.android.h5container;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinevik.jsbridge.WVJBHandler;
import com.brinevik.jsbridge.WVJBResponseCallback;
import com.brinevik.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.plugin.common.InitPageTitlePlugin;
import com.brinevik.mbank.app.android.widget.WebTopBarManage;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * JS bridge: page messages reach the named native handler and the answer is evaluated in the page
 * as a call of its callback; res/xml/config.xml; the page-driven title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {

    private Activity activity;
    private WebView webView;
    private WebViewJavascriptBridgeClient bridge;
    private BridgePage page;

    /**
     * Each test gets a fresh activity, WebView and bridge. The client must be set on the WebView
     * before any page call, because BridgePage.flush reads it back with getWebViewClient.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        bridge = new WebViewJavascriptBridgeClient(webView);
        webView.setWebViewClient(bridge);
        page = new BridgePage(webView);
    }

    /**
     * Every entry must load on start and have a name not seen before. Because a duplicate already
     * fails inside the loop, 52 is both the number of distinct names and the number of entries.
     */
    @Test
    public void configXmlRegistersEveryPluginOnceUnderItsPageName() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        Set<String> names = new HashSet<String>();
        String sendSms = null;
        for (YTPluginEntry entry : parser.getPluginEntries()) {
            assertTrue(entry.pluginName, entry.onload);
            // Set.add returns false for a name already present, so the failure message names the
            // duplicate plugin.
            assertTrue("twice: " + entry.pluginName, names.add(entry.pluginName));
            if ("sendSms".equals(entry.pluginName)) {
                sendSms = entry.pluginClass;
            }
        }
        assertEquals(52, names.size());
        assertTrue(names.contains("getUserWiFiStatus"));
        assertTrue(names.contains("getModuleContent"));
        assertEquals("com.brinevik.mbank.app.android.plugin.common.SendSmsPlugin", sendSms);
    }

    /**
     * Both messages go out in a single fetch. The handler never answers, so only the data it
     * received is checked.
     */
    @Test
    public void severalQueuedMessagesGoEachToItsHandlerWithDataIntact() throws Exception {
        final List<String> received = new ArrayList<String>();
        WVJBHandler echo = new WVJBHandler() {
            @Override
            public void handler(String data, WVJBResponseCallback cb) {
                received.add(data);
            }
        };
        bridge.registerHandler("first", echo);
        bridge.registerHandler("second", echo);
        // characters that URL encoding and decoding could change
        JSONObject data = new JSONObject().put("text", "50% + 1/2 = a&b?c#d 中文");
        // The handler receives the object's JSON text, which is why it is compared with
        // data.toString(). On the way it is URI-encoded by BridgePage and must come back decoded
        // by the bridge.
        page.queue("first", data);
        page.queue("second", "plain");
        page.flush();
        // The handlers receive the messages in the same order they were queued.
        assertEquals(2, received.size());
        assertEquals(data.toString(), received.get(0));
        assertEquals("plain", received.get(1));
    }

    /**
     * An unknown name evaluates nothing after the fetch, so flush still sees the fetch script as
     * the last one and returns null.
     */
    @Test
    public void unknownHandlerNameAnswersNothing() throws Exception {
        bridge.registerHandler("known", new WVJBHandler() {
            @Override
            public void handler(String data, WVJBResponseCallback cb) {
                cb.onCallback("done");
            }
        });
        assertNull(page.callHandler("noSuchHandler", new JSONObject().put("callback", "cb")));
        // A one-argument onCallback gives an empty call of that name, "done()". This also shows
        // that the unknown name did not stop later messages.
        assertEquals("done()", page.callHandler("known", null));
    }

    @Test
    public void answersAreSafeLiteralsOfTheCallback() throws Exception {
        // The text mixes double and single quotes, a backslash, a newline, a closing script tag,
        // U+2028 and a code-like tail, all of which must be escaped inside a string literal.
        final String text = "a\"b'c\\d\n</script>\u2028);alert(1)//";
        bridge.registerHandler("text", new WVJBHandler() {
            @Override
            public void handler(String data, WVJBResponseCallback cb) {
                cb.onStringTypeCallback("App.cb", text);
            }
        });
        bridge.registerHandler("json", new WVJBHandler() {
            @Override
            public void handler(String data, WVJBResponseCallback cb) {
                cb.onCallback("cb", "{\"passVal\":\"1\",\"showVal\":\"***\"}");
            }
        });
        bridge.registerHandler("notJson", new WVJBHandler() {
            @Override
            public void handler(String data, WVJBResponseCallback cb) {
                cb.onJsonTypeCallback("cb", "1);alert(2");
            }
        });

        String js = page.callHandler("text", null);
        // The answer must be a single call of the named function, including the dotted name.
        assertTrue(js, js.startsWith("App.cb(") && js.endsWith(")"));
        // None of these raw sequences may appear in the script, so they must have been escaped.
        assertFalse(js.contains("\n") || js.contains("\u2028") || js.contains("</"));
        // 7 is the length of "App.cb(". Parsing the argument as a JSON value must give back the
        // original text unchanged.
        assertEquals(text, new JSONTokener(js.substring(7, js.length() - 1)).nextValue());

        // With onCallback, a JSON object string is passed as an object literal, without quotes.
        assertEquals("cb({\"passVal\":\"1\",\"showVal\":\"***\"})", page.callHandler("json", null));
        // With onJsonTypeCallback, text that is not valid JSON is passed as a quoted string, so it
        // stays inert.
        assertEquals("cb(\"1);alert(2\")", page.callHandler("notJson", null));
    }

    @Test
    public void pageSetsTheTitleBarAndItsButtonsCallThePage() throws Exception {
        // The top bar is inflated with no parent; WebTopBarManage works on its views directly.
        View topBar = LayoutInflater.from(activity).inflate(R.layout.top_bar, null);
        WebTopBarManage topBarManage = new WebTopBarManage(activity, topBar);
        InitPageTitlePlugin plugin = new InitPageTitlePlugin(activity, bridge);
        plugin.setTopBarManage(topBarManage);
        bridge.registerHandler(plugin.pluginName(), plugin);

        // The page sends a title, a left button, a right button and an extra right-buttons list,
        // each button with a name and a page function.
        page.callHandler("initPageTitle", new JSONObject("{\"title\":\"转账\","
                + "\"leftBtn\":{\"name\":\"返回\",\"fun\":\"Fw.back\"},"
                + "\"rightBtn\":{\"name\":\"保存\",\"fun\":\"save\"},"
                + "\"rightBtns\":[{\"name\":\"分享\",\"fun\":\"share\"}]}"));

        assertEquals("转账", ((TextView) topBar.findViewById(R.id.tvTopTextTitle)).getText().toString());
        TextView right = (TextView) topBar.findViewById(R.id.btnTopRight);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("保存", right.getText().toString());
        // With buttons sent, the right image is shown; the title-only message later hides it
        // again.
        assertEquals(View.VISIBLE, topBar.findViewById(R.id.imgTopRight).getVisibility());

        // Clicking the left button evaluates the left function with empty parentheses.
        topBar.findViewById(R.id.btnTopLeft).performClick();
        assertEquals("Fw.back()", page.lastScript());
        // the back key of the page (WebViewFragment.onKeyDown) calls the same function
        assertEquals("Fw.back", topBarManage.getLeftJsFunc());
        // The response callback, given the stored left function, produces the same script as the
        // click.
        topBarManage.getResponseCallback().onCallback(topBarManage.getLeftJsFunc());
        assertEquals("Fw.back()", page.lastScript());

        // the next page without buttons clears them
        page.callHandler("initPageTitle", new JSONObject().put("title", "首页"));
        // A title-only message resets the stored left function to an empty string.
        assertEquals("", topBarManage.getLeftJsFunc());
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.GONE, topBar.findViewById(R.id.imgTopRight).getVisibility());
    }
}
