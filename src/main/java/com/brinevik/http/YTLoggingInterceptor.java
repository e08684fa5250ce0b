package com.brinevik.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Network interceptor that logs each request (method, url, headers, body) and its answer
 * (status, time, headers, up to 64 KB of body) through {@link AsyncLogUtil}.
 */
public class YTLoggingInterceptor implements Interceptor {
    private static final String LOG_TAG = "YTHttp";
    /**
     * Caps the logged answer body at 65536 bytes.
     */
    private static final long MAX_BODY_LOG = 64 * 1024L;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder sb = new StringBuilder("--> ").append(request.method()).append(' ')
                .append(request.url()).append('\n').append(request.headers());
        RequestBody body = request.body();
        // Multipart bodies stream a file once only, so only plain bodies are copied for the log.
        if (body != null && body.contentType() != null
                && !"multipart".equals(body.contentType().type())) {
            Buffer buffer = new Buffer();
            // Writing the body into a buffer consumes it once for the log. proceed writes it
            // again, so only bodies that can be written twice belong on this path.
            body.writeTo(buffer);
            sb.append(buffer.readUtf8());
        }
        AsyncLogUtil.d(LOG_TAG, sb.toString());

        long start = System.nanoTime();
        Response response;
        try {
            // The time covers only the network exchange, starting here.
            response = chain.proceed(request);
        } catch (IOException e) {
            AsyncLogUtil.d(LOG_TAG, "<-- HTTP FAILED: " + e);
            // Rethrown so the call still fails and the callback's onFailure runs.
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        AsyncLogUtil.d(LOG_TAG, "<-- " + response.code() + ' ' + response.message() + ' '
                + request.url() + " (" + tookMs + "ms)\n" + response.headers()
                + response.peekBody(MAX_BODY_LOG).string());
        return response;
    }
}
