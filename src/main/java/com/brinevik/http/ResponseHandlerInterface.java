package com.brinevik.http;

import okhttp3.Headers;

/**
 * Contract between {@link YTHttpCallback} and the response handlers. The callback calls these on
 * the main thread: one of the two send*Message methods, then always sendFinishMessage.
 */
public interface ResponseHandlerInterface {

    /**
     * A 2xx answer arrived; responseBody holds the whole body (never null, maybe empty).
     */
    void sendSuccessMessage(int statusCode, Headers headers, byte[] responseBody);

    /**
     * The call failed (statusCode 0, headers and body null) or the server answered with a
     * non-2xx status (its code, headers and body). error is never null.
     */
    void sendFailureMessage(int statusCode, Headers headers, byte[] responseBody, Throwable error);

    /**
     * Sent last, after success or failure.
     */
    void sendFinishMessage();
}
