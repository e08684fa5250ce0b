package com.brinevik.service.http;

import com.brinevik.http.AsyncHttpClient;
import com.brinevik.http.TextHttpResponseHandler;
import com.brinevik.http.cookie.YTCookieStore;
import com.brinevik.service.param.YTRequestParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * Static facade of the service layer over one {@link AsyncHttpClient} (one cookie store, so the
 * session cookie goes back with every call).
 * <p>
 * A request is a POST whose body is the JSON object of the parameters. With a key, the body is
 * encrypted through the {@link EncryptDelegate} with that key and sent as text/plain, and the
 * handler decrypts the answer with the same key; a null key sends the text as is
 * (application/json).
 */
public class APPRestClient {

    private static final String TYPE_JSON = "application/json";
    private static final String TYPE_TEXT = "text/plain";

    /**
     * One client for all calls, so its cookie store sends the session cookie back with each
     * request.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private static EncryptDelegate encryptDelegate;

    /**
     * Encrypts a request body with the request's key.
     */
    public interface EncryptDelegate {
        String getEncryptString(String value, String merchantId);
    }

    public static void setEncryptDelegate(EncryptDelegate delegate) {
        encryptDelegate = delegate;
    }

    /**
     * Posts the params (with the common params) as JSON; the answer envelope goes to the handler.
     */
    public static <T> void post(String url, YTRequestParams params, APPResponseHandler<T> responseHandler,
                                String key) {
        post(url, toJson(params), (TextHttpResponseHandler) responseHandler, key);
    }

    /**
     * Posts a ready body text (JSON, or nothing when null).
     */
    public static void post(String url, String body, TextHttpResponseHandler responseHandler, String key) {
        // A null body is sent as an empty string, or encrypted as one.
        String content = body == null ? "" : body;
        // Both a key and a delegate are needed; without either, the body goes out as plain JSON.
        if (key != null && encryptDelegate != null) {
            // The delegate's merchantId parameter receives the request's key.
            client.post(url, encryptDelegate.getEncryptString(content, key), TYPE_TEXT, responseHandler);
        } else {
            client.post(url, content, TYPE_JSON, responseHandler);
        }
    }

    /**
     * Version and configuration queries (appVersion.do, queryCache.do); same wire form as post.
     */
    public static <T> void appUpdate(String url, YTRequestParams params, APPResponseHandler<T> responseHandler,
                                     String key) {
        post(url, params, responseHandler, key);
    }

    /**
     * The session cookies, e.g. to hand them to a WebView.
     */
    public static List<Cookie> getCookies() {
        YTCookieStore store = client.getCookieStore();
        // Gives a new empty list when there is no store, never null.
        return store == null ? new ArrayList<Cookie>() : store.getCookies();
    }

    /**
     * Forgets the session (logout).
     */
    public static void clearCookies() {
        YTCookieStore store = client.getCookieStore();
        if (store != null) {
            store.removeAll();
        }
    }

    private static String toJson(YTRequestParams params) {
        // Null params are sent as an empty JSON object.
        return params == null ? "{}" : gson.toJson(params.getParams());
    }
}
