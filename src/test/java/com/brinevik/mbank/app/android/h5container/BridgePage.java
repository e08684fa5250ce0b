package com.brinevik.mbank.app.android.h5container;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: plays the page side of the JS bridge (assets/jsbridge-1.0.4.js) against a WebView
 * whose WebViewClient is the bridge client. Robolectric's WebView runs no JavaScript, so this
 * does at the URL level what the script does:
 * <ol>
 * <li>callHandler(name, data) queues {handlerName, data} and loads ytscheme://__YTBASE_QUEUE_MESSAGE__/;</li>
 * <li>native evaluates WebViewJavascriptBridge._fetchQueue(); the page answers by loading
 * ytscheme://return/_fetchQueue/&lt;URI-encoded JSON array&gt;;</li>
 * <li>native runs the handlers; their answers are evaluated in the page (read here with
 * {@link #lastScript()}).</li>
 * </ol>
 * Usage: {@code String js = new BridgePage(webView).callHandler("getUserWiFiStatus",
 * new JSONObject().put("callback", "onWifi"));} then expect {@code onWifi("YES")}.
 */
public class BridgePage {

    public static final String QUEUE_MESSAGE_URL = "ytscheme://__YTBASE_QUEUE_MESSAGE__/";
    public static final String FETCH_QUEUE_RETURN_URL = "ytscheme://return/_fetchQueue/";
    public static final String FETCH_QUEUE_JS = "WebViewJavascriptBridge._fetchQueue();";

    private final WebView webView;
    /**
     * This is replaced after each flush, so each message is delivered once.
     */
    private JSONArray queue = new JSONArray();

    public BridgePage(WebView webView) {
        this.webView = webView;
    }

    /**
     * The page calls a native handler. data may be a JSONObject, a String or null.
     * Returns the script native evaluated in answer (without the "javascript:" prefix), or null
     * when native answered nothing (yet).
     */
    public String callHandler(String handlerName, Object data) {
        queue(handlerName, data);
        return flush();
    }

    /** Queues a message without signalling (to send several in one fetch with {@link #flush()}). */
    public void queue(String handlerName, Object data) {
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", handlerName);
            // JSONObject.put with null would drop the key, so JSON null keeps "data" present.
            message.put("data", data == null ? JSONObject.NULL : data);
            queue.put(message);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Signals the queue, answers native's _fetchQueue() and returns native's answer (or null). */
    public String flush() {
        WebViewClient client = webView.getWebViewClient();
        // The client must claim the ytscheme URL; a false here means the page would load it as a
        // real URL.
        if (!client.shouldOverrideUrlLoading(webView, QUEUE_MESSAGE_URL)) {
            throw new AssertionError("the bridge did not take the queue signal");
        }
        // Native has to answer the signal right away by evaluating _fetchQueue().
        String asked = lastScript();
        if (!FETCH_QUEUE_JS.equals(asked)) {
            throw new AssertionError("native did not fetch the queue, it evaluated: " + asked);
        }
        String json = queue.toString();
        queue = new JSONArray();
        if (!client.shouldOverrideUrlLoading(webView, FETCH_QUEUE_RETURN_URL + encodeURIComponent(json))) {
            throw new AssertionError("the bridge did not take the queue return");
        }
        // Handlers may post their answers to the main looper, so it is run before the last script
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        String answer = lastScript();
        // If the last script is still the fetch call, no handler answered.
        return FETCH_QUEUE_JS.equals(answer) ? null : answer;
    }

    /** The script native evaluated last, without the "javascript:" prefix the client adds. */
    public String lastScript() {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js != null && js.startsWith("javascript:")) {
            js = js.substring("javascript:".length());
        }
        return js;
    }

    /** As the page's encodeURIComponent. */
    public static String encodeURIComponent(String text) {
        try {
            // URLEncoder form-encodes, so the output is adjusted to match the page. A space
            // becomes "+" and is turned into %20, and !'()~ are escaped but left as they are; "a
            // b!" goes from "a+b%21" to "a%20b!". A literal "+" in the input is already %2B, so it
            // is not touched.
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
