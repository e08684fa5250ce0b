package com.brinevik.http;

import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.MediaType;

/**
 * Handler that decodes the answer body as text, in the charset named by the answer's
 * Content-Type (UTF-8 when none is named). All callbacks arrive on the main thread.
 */
public abstract class TextHttpResponseHandler implements ResponseHandlerInterface {

    /**
     * Used when Content-Type is missing, cannot be parsed, or names no usable charset.
     */
    private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    public abstract void onSuccess(int statusCode, Headers headers, String responseString);

    /**
     * responseString is null when no answer arrived; throwable is never null.
     */
    public abstract void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable);

    /**
     * Called last, after onSuccess or onFailure.
     */
    public void onFinish() {
    }

    @Override
    public void sendSuccessMessage(int statusCode, Headers headers, byte[] responseBody) {
        onSuccess(statusCode, headers, getResponseString(responseBody, headers));
    }

    @Override
    public void sendFailureMessage(int statusCode, Headers headers, byte[] responseBody, Throwable error) {
        // A failure without an answer has a null body, so responseString is null too.
        onFailure(statusCode, headers, getResponseString(responseBody, headers), error);
    }

    @Override
    public void sendFinishMessage() {
        onFinish();
    }

    /**
     * Decodes the body in the charset of the Content-Type header; null body gives null.
     */
    public static String getResponseString(byte[] body, Headers headers) {
        if (body == null) {
            return null;
        }
        Charset charset = DEFAULT_CHARSET;
        String contentType = headers == null ? null : headers.get("Content-Type");
        // MediaType.parse returns null for a malformed header, which keeps the default.
        MediaType mediaType = contentType == null ? null : MediaType.parse(contentType);
        if (mediaType != null) {
            // Falls back to the default when no charset is named or the named one is unsupported.
            // "text/html; charset=GBK" gives GBK; "application/json" gives UTF-8.
            charset = mediaType.charset(DEFAULT_CHARSET);
        }
        return new String(body, charset);
    }
}
