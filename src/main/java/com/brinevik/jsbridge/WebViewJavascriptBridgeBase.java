/*
 * Bridges native Java code and JavaScript in a web view through navigations to custom-scheme URLs.
 * The hosting client passes each URL to shouldOverrideUrlLoading, which claims ytscheme URLs whose
 * authority names a return, queue-message or bridge-loaded action. A queue or loaded signal makes
 * flushMessageQueue run the page's _fetchQueue and park a callback in responseCallbacks under a
 * name parsed from the URL. The page's later return URL, carrying that name and the data, fires
 * the callback once, and parseMessageQueue then hands each decoded message to the handler
 * registered under its name. All script runs through the delegate on the main thread, so
 * setBridgeDelegate must be called before any script is evaluated.
 */
package com.brinevik.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewJavascriptBridgeBase {

    private final String TAG = "WVJSBridgeBase";

    protected WebViewJavascriptBridgeBaseDelegate delegate;
    protected Context context;
    /**
     * Bound to the main looper so that scripts requested from other threads can be posted to the
     * UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Pending one-shot callbacks keyed by the name carried in return URLs; each entry is removed
     * once it fires.
     */
    protected Map<String, WVJBValueCallback> responseCallbacks;
    /**
     * Handlers looked up by the handlerName of each incoming message.
     */
    protected Map<String, WVJBHandler> messageHandlers;

    public static final String WebViewJavascriptBridgeFile = "jsbridge-1.0.4.js";

    static final String JSBRIDGE_PROTOCOL_SCHEME = "ytscheme";
    static final String JSBRIDGE_FUNC_RETURN_DATA = "return";
    static final String JSBRIDGE_FUNC_QUEUE_HAS_MESSAGE = "__YTBASE_QUEUE_MESSAGE__";
    static final String JSBRIDGE_FUNC_BRIDGE_LOADED = "__bridge_loaded__";
    static final String JSBRIDGE_URL_FETCH_QUEUE = JSBRIDGE_PROTOCOL_SCHEME + "://" + JSBRIDGE_FUNC_RETURN_DATA + "/" + "_fetchQueue" + "/";
    static final String JSBRIDGE_URL_RETURN_DATA = JSBRIDGE_PROTOCOL_SCHEME + "://" + JSBRIDGE_FUNC_RETURN_DATA + "/";
    static final String JSBRIDGE_URL_QUEUE_MESSAGE = JSBRIDGE_PROTOCOL_SCHEME + "://" + JSBRIDGE_FUNC_QUEUE_HAS_MESSAGE + "/";
    static final String JS_FETCH_QUEUE_FROM_JAVA = "WebViewJavascriptBridge._fetchQueue();";

    public interface WebViewJavascriptBridgeBaseDelegate {
        String evaluateJavascript(String script);
    }

    public WebViewJavascriptBridgeBase(Context context) {
        this.context = context;
        this.responseCallbacks = new HashMap<String, WVJBValueCallback>();
        this.messageHandlers = new HashMap<String, WVJBHandler>();
    }

    public void setBridgeDelegate(WebViewJavascriptBridgeBaseDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Drops every pending response callback by swapping in a new map, while registered handlers
     * are kept.
     */
    public void reset() {
        this.responseCallbacks = new HashMap<String, WVJBValueCallback>();
    }

    public void injectJavascriptFile() {
        wrapEvaluateJavascript(BridgeUtil.assetFileContent(context, WebViewJavascriptBridgeFile));
    }

    /**
     * Returns true only for bridge URLs; a URL that fails to parse as a URI is logged and reported
     * as false, so the caller treats it as ordinary navigation.
     */
    public boolean shouldOverrideUrlLoading(String encodedUrl) {
        try {
            URI uri = new URI(encodedUrl);
            if (isWebViewJavascriptBridgeURL(uri)) {
                // Falls back to the undecoded URI text if UTF-8 decoding throws; the type checks
                // below still use the parsed URI, while the handlers receive the decoded string.
                String decodeUrl = uri.toString();

                try {
                    decodeUrl = URLDecoder.decode(encodedUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (isReturnDataURL(uri)) {
                    handlerReturnData(decodeUrl);
                } else {
                    // Queue-message and bridge-loaded URLs both land here, and both trigger a
                    // fetch of the page's queue.
                    flushMessageQueue(decodeUrl);
                }
                return true;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isWebViewJavascriptBridgeURL(URI uri) {
        if (!isSchemeMatch(uri)) {
            return false;
        } else {
            return isBridgeLoadedURL(uri) || isQueueMessageURL(uri) || isReturnDataURL(uri);
        }
    }

    public boolean isSchemeMatch(URI uri) {
        return JSBRIDGE_PROTOCOL_SCHEME.equals(uri.getScheme());
    }

    public boolean isReturnDataURL(URI uri) {
        String authority = uri.getAuthority();
        return isSchemeMatch(uri) && JSBRIDGE_FUNC_RETURN_DATA.equals(authority);
    }

    public boolean isQueueMessageURL(URI uri) {
        String authority = uri.getAuthority();
        return isSchemeMatch(uri) && JSBRIDGE_FUNC_QUEUE_HAS_MESSAGE.equals(authority);
    }

    public boolean isBridgeLoadedURL(URI uri) {
        String authority = uri.getAuthority();
        return isSchemeMatch(uri) && JSBRIDGE_FUNC_BRIDGE_LOADED.equals(authority);
    }

    /**
     * Looks up the callback by the function name parsed from the URL, runs it with the URL's data,
     * then removes it; a second return with the same name finds nothing, and its data is dropped.
     */
    public void handlerReturnData(String url) {
        String FunctionName = BridgeUtil.getFunctionFromReturnUrl(url);
        WVJBValueCallback callback = this.responseCallbacks.get(FunctionName);
        String data = BridgeUtil.getDataFromReturnUrl(url);
        if (callback != null) {
            callback.onReceiveValue(data);
            this.responseCallbacks.remove(FunctionName);
            return;
        }
    }

    /**
     * Sends the message at once; nothing is held back in a queue here.
     */
    void queueMessage(WVJBResponseMessage msg) {
        dispatchMessage(msg);
    }

    void dispatchMessage(WVJBResponseMessage msg) {
        String responseCommand = msg.responseCommand();
        // A null or empty command is skipped rather than evaluated.
        if (!TextUtils.isEmpty(responseCommand)) {
            wrapEvaluateJavascript(responseCommand);
        }
    }

    /**
     * Asks the page to hand over its queue, then registers a callback under the name parsed from
     * this URL; the page's reply arrives later as a return URL, which handlerReturnData matches to
     * this callback.
     */
    void flushMessageQueue(String url) {
        wrapEvaluateJavascript(JS_FETCH_QUEUE_FROM_JAVA);
        this.responseCallbacks.put(BridgeUtil.parseQueueMessageName(url), new WVJBValueCallback() {

            @Override
            public void onReceiveValue(String messageQueueString) {
                parseMessageQueue(messageQueueString);

            }
        });
    }

    void parseMessageQueue(String messageQueueString) {
        if (TextUtils.isEmpty(messageQueueString)) {
            Log.d(TAG, "WebViewJavascriptBridge: WARNING: Native got null while fetching the message queue JSON from webview." +
                    " This can happen if the WebViewJavascriptBridge JS is not currently present in the webview, e.g if the webview just loaded a new page.");
            return;
        }
        List<WVJBMessage> messages = WVJBMessage.deserializeMessageJSON(messageQueueString);
        // A queue string that deserializes to null or to no messages is ignored.
        if (messages == null || messages.size() == 0) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            WVJBMessage wvjbMessage = messages.get(i);
            // Each message gets its own response callback tied to this bridge, which the handler
            // can use to reply.
            final WVJBResponseCallback wvjbResponseCallback = new WVJBResponseCallback(this);
            WVJBHandler handler = messageHandlers.get(wvjbMessage.getHandlerName());
            if (handler != null) {
                handler.handler(wvjbMessage.getData(), wvjbResponseCallback);
            } else {
                // A message that names an unregistered handler is only logged, and the loop goes
                // on to the next message.
                Log.d(TAG, "WVJBNoHandler Exception, No handler for message from JS: " + wvjbMessage.serializeMessage());
            }
        }
    }

    private void wrapEvaluateJavascript(final String javascriptCommand) {

        // Runs directly on the main thread; any other thread posts the call to mainHandler, so the
        // script runs asynchronously on the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.delegate.evaluateJavascript(javascriptCommand);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.evaluateJavascript(javascriptCommand);
                }
            });
        }
    }
}
