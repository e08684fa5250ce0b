package com.brinevik.service.http;

import com.brinevik.http.TextHttpResponseHandler;

import okhttp3.Headers;

/**
 * Handler for service calls made on behalf of H5 pages: the answer is decrypted with the
 * request's key (through its own decrypt delegate) and handed on as the raw envelope JSON, for
 * the page to read. Failures give a code of the same kind as APPResponseHandler ("-1" network,
 * "-2" not decryptable).
 */
public abstract class AppJSResponseHandler extends TextHttpResponseHandler {

    private static APPResponseDecryptDelegate decryptDelegate;

    private final String key;

    public AppJSResponseHandler(String key) {
        this.key = key;
    }

    public static void setDecryptDelegate(APPResponseDecryptDelegate delegate) {
        decryptDelegate = delegate;
    }

    public abstract void onSuccess(String responseJson);

    public abstract void onFailure(String errorCode, String errorMsg);

    @Override
    public final void onSuccess(int statusCode, Headers headers, String text) {
        String plain = text;
        if (key != null && decryptDelegate != null) {
            plain = decryptDelegate.getDecryptString(text, key);
        }
        if (plain == null) {
            onFailure(APPResponseHandler.CODE_PARSE_ERROR, "数据解析失败");
        } else {
            onSuccess(plain);
        }
    }

    @Override
    public final void onFailure(int statusCode, Headers headers, String text, Throwable throwable) {
        onFailure(APPResponseHandler.CODE_NETWORK_ERROR, "网络连接失败，请稍后重试");
    }
}
