/*
 * Wraps an OkHttp client that sends GET, JSON POST and multipart upload requests asynchronously,
 * handing each outcome to a YTHttpCallback wrapped around the caller's ResponseHandlerInterface.
 * Every call passes through headerInterceptor, which merges the client-wide header map into the
 * request, and then through a network logging interceptor. Cookies go through a YTCookieJar over
 * the store given at construction, which is an in-memory store by default. The SSL and hostname
 * setters replace httpClient with a rebuilt copy, so they affect only calls started afterwards.
 * The header map is read when a call executes, not when it is enqueued.
 */
package com.brinevik.http;

import com.brinevik.http.cookie.HasCookieStore;
import com.brinevik.http.cookie.MemoryCookieStore;
import com.brinevik.http.cookie.YTCookieStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class AsyncHttpClient {
    private static final String LOG_TAG = "AsyncHttpClient";

    private static final String DEFAULT_CHARSET = "utf-8";

    /**
     * Values are milliseconds, matching TimeUnit.MILLISECONDS in the constructor: 10 s to connect
     * or write, 30 s between reads.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
    private static final int DEFAULT_WRITE_TIMEOUT = 10 * 1000;
    private static final int DEFAULT_READ_TIMEOUT = 30 * 1000;

    private OkHttpClient httpClient;

    /**
     * Appended to the Content-Type of JSON bodies, and read only when a request is built, so
     * setCharset does not change requests already enqueued.
     */
    private String requestCharset = DEFAULT_CHARSET;

    public AsyncHttpClient() {
        this(DEFAULT_CONNECT_TIMEOUT, DEFAULT_WRITE_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public AsyncHttpClient(int connectTimeout, int writeTimeout, int readTimeout) {
        this(connectTimeout, writeTimeout, readTimeout, new MemoryCookieStore());
    }

    /**
     * headerInterceptor is declared below, but instance field initializers run before this body,
     * so it is already set here. With retryOnConnectionFailure off, a failed connection reaches
     * the callback instead of being retried silently.
     */
    public AsyncHttpClient(int connectTimeout, int writeTimeout, int readTimeout,
                           YTCookieStore cookieStore) {
        this.httpClient = new OkHttpClient.Builder()
            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
            .cookieJar(new YTCookieJar(cookieStore))
            .addInterceptor(headerInterceptor)
            .retryOnConnectionFailure(false)
            .addNetworkInterceptor(new YTLoggingInterceptor())
            .build();
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * The set of request headers to be included with requests from this client.
     */
    private final Map<String, String> clientHeaderMap = new HashMap<String, String>();

    /**
     * Interceptor that adds the client headers to every request made through this client.
     */
    private final Interceptor headerInterceptor = new Interceptor() {
        // Client headers win over per-request ones: every existing value with the same name is
        // removed, then the client value is added once. For example, a request carrying "Accept:
        // a" twice plus a map entry Accept→b ends up with a single "Accept: b".
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request originalRequest = chain.request();
            Headers.Builder headersBuilder = originalRequest.headers().newBuilder();
            if (clientHeaderMap != null && clientHeaderMap.size() > 0) {
                for (String header : clientHeaderMap.keySet()) {
                    String previousValue = headersBuilder.get(header);
                    if (previousValue != null) {
                        AsyncLogUtil.d(LOG_TAG, String.format("Headers were overwritten! (%s | %s) overwrites (%s | %s)",
                                header, clientHeaderMap.get(header), header, previousValue));
                        // Remove previous or multiple headers
                        headersBuilder.removeAll(header);
                    }
                    headersBuilder.add(header, clientHeaderMap.get(header));
                }
            }
            // OkHttp requests are immutable, so the merged headers need a rebuilt request passed
            // down the chain.
            okhttp3.Request updatedRequest = originalRequest.newBuilder()
                .headers(headersBuilder.build())
                .build();
            return chain.proceed(updatedRequest);
        }
    };

    public void setCharset(String charset) {
        this.requestCharset = charset;
    }

    /**
     * A null factory is ignored and the current one is kept.
     */
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        if (sslSocketFactory != null) {
            httpClient = httpClient.newBuilder().sslSocketFactory(sslSocketFactory).build();
        }
    }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        if (hostnameVerifier != null) {
            httpClient = httpClient.newBuilder().hostnameVerifier(hostnameVerifier).build();
        }
    }

    public void setLoggingEnabled(boolean enabled) {
        AsyncLogUtil.setLoggingEnabled(enabled);
    }

    public void removeAllHeaders() {
        clientHeaderMap.clear();
    }

    public void addHeader(String headerName, String headerValue) {
        clientHeaderMap.put(headerName, headerValue);
    }

    public void removeHeader(String header) {
        clientHeaderMap.remove(header);
    }

    /**
     * Returns a store only when the jar in use implements HasCookieStore, and null otherwise.
     */
    public YTCookieStore getCookieStore() {
        CookieJar cookieJar = httpClient.cookieJar();
        if (cookieJar instanceof HasCookieStore) {
            return ((HasCookieStore) cookieJar).getCookieStore();
        }
        return null;
    }

    /**
     * An invalid URL makes Request.Builder.url throw IllegalArgumentException on the calling
     * thread instead of reaching the handler.
     */
    public void get(String url, ResponseHandlerInterface responseHandler) {
        Request request = new Request.Builder()
            .url(url.toString())
            .build();
        httpClient.newCall(request).enqueue(new YTHttpCallback(request, responseHandler));
    }

    public void post(String url, String jsonContent, String jsonType,
            ResponseHandlerInterface responseHandler) {
        // With jsonType "application/json" and the default charset, this parses "application/json;
        // charset=utf-8".
        MediaType mediaType = MediaType.parse(jsonType + "; charset=" + requestCharset);
        Request request = new Request.Builder()
            .url(url)
            .post(RequestBody.create(mediaType, jsonContent))
            .build();
        httpClient.newCall(request).enqueue(new YTHttpCallback(request, responseHandler));
    }

    /**
     * A null fileEntry falls back to the plain JSON post. Otherwise the form holds the file part
     * under the entry's key and name first, then a nameless JSON part.
     */
    public void post(String url, String jsonContent, String jsonType, FileEntry fileEntry,
            ResponseHandlerInterface responseHandler) {
        if (fileEntry == null) {
            post(url, jsonContent, jsonType, responseHandler);
        } else {
            MediaType jsonMediaType = MediaType.parse(jsonType + "; charset=" + requestCharset);

            // MultipartBody part
            MediaType octetStreamMediaType = MediaType.parse("multipart/form-data");
            RequestBody requestBody = createRequestBody(octetStreamMediaType,
                fileEntry.getInputStream(), fileEntry.getUploadListener());

            // MultipartBody
            MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(fileEntry.getKey(), fileEntry.getName(), requestBody)
                .addPart(RequestBody.create(jsonMediaType, jsonContent))
                .build();

            Request request = new Request.Builder().url(url).post(multipartBody).build();
            httpClient.newCall(request).enqueue(new YTHttpCallback(request, responseHandler));
        }
    }

    /**
     * Streams the upload and reports progress after each chunk written to the sink.
     */
    protected RequestBody createRequestBody(final MediaType contentType,
            final InputStream inputStream, final FileEntry.UploadListener uploadListener) {
        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() throws IOException {
                // Only a FileInputStream has a known length, taken from its channel size. Other
                // streams report -1, which OkHttp treats as unknown length.
                if (inputStream instanceof FileInputStream) {
                    FileInputStream fileInputStream = (FileInputStream) inputStream;
                    return fileInputStream.getChannel().size();
                } else {
                    return -1L;
                }
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try {
                    Source writeSource = Okio.source(inputStream);
                    Buffer writeBuffer = new Buffer();
                    long writeLength = 0L;
                    // For streams of unknown length, total is -1 and remaining goes negative;
                    // after 3000 bytes it is -3001, so listeners should rely on writeLength there.
                    long total = contentLength();
                    long remaining = total;

                    long currentRead = 0L;
                    // Each read takes at most 1024 bytes. For a 2500-byte file with full reads,
                    // progress reports (1024, 1476, 2500), (2048, 452, 2500) and (2500, 0, 2500).
                    while ((currentRead = writeSource.read(writeBuffer, 1024)) != -1L) {
                        sink.write(writeBuffer, currentRead);

                        writeLength += currentRead;
                        remaining -= currentRead;
                        if (uploadListener != null) {
                            uploadListener.progress(writeLength, remaining, total);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        return requestBody;
    }

    /**
     * Rebuilt clients share the dispatcher of the client they were built from, so this also
     * cancels calls started before an SSL or hostname setter swapped httpClient.
     */
    public void cancelRequests() {
        httpClient.dispatcher().cancelAll();
    }
}
