/*
 * Bridges OkHttp's asynchronous callbacks to a ResponseHandlerInterface. onFailure and onResponse
 * run on OkHttp's thread and reduce the outcome to a success flag, status, headers, body bytes and
 * error. deliver then posts these to the main looper, where the success or failure method runs,
 * followed by sendFinishMessage. The request is used only to log its URL.
 */
package com.brinevik.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp callback that reads the answer on the dispatcher thread and hands it to the response
 * handler on the main looper: success for 2xx, failure otherwise, then finish.
 */
public class YTHttpCallback implements Callback {
    private static final String LOG_TAG = "YTHttpCallback";

    private final Request request;
    private final ResponseHandlerInterface responseHandler;

    public YTHttpCallback(Request request, ResponseHandlerInterface responseHandler) {
        this.request = request;
        this.responseHandler = responseHandler;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AsyncLogUtil.d(LOG_TAG, "request failed: " + request.url() + " " + e);
        // Status 0 with null headers and body tells the handler that no answer arrived.
        deliver(false, 0, null, null, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        byte[] body;
        try {
            ResponseBody responseBody = response.body();
            // The body is read in full off the main thread; a missing body becomes an empty array,
            // so success never passes null.
            body = responseBody == null ? new byte[0] : responseBody.bytes();
        } catch (IOException e) {
            // A failed read still reports the status and headers that arrived, but no body.
            deliver(false, response.code(), response.headers(), null, e);
            return;
        } finally {
            // Closing here releases the connection on every path, including the early return; the
            // bytes are already copied.
            response.close();
        }
        // isSuccessful means 200 to 299. A 304, for example, goes to failure with its body and an
        // IOException reading "HTTP 304 Not Modified".
        if (response.isSuccessful()) {
            deliver(true, response.code(), response.headers(), body, null);
        } else {
            deliver(false, response.code(), response.headers(), body,
                    new IOException("HTTP " + response.code() + " " + response.message()));
        }
    }

    private void deliver(final boolean success, final int statusCode, final Headers headers,
                         final byte[] body, final Throwable error) {
        if (responseHandler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (success) {
                        responseHandler.sendSuccessMessage(statusCode, headers, body);
                    } else {
                        responseHandler.sendFailureMessage(statusCode, headers, body, error);
                    }
                } finally {
                    // In finally, so finish is sent even if the success or failure method throws.
                    responseHandler.sendFinishMessage();
                }
            }
        });
    }
}
