package com.brinevik.service.http;

import com.brinevik.http.TextHttpResponseHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Headers;

/**
 * Handler of a service answer: decrypts the text with the request's key (through the decrypt
 * delegate), reads the envelope {"RET_CODE","RET_MSG","DATA"} and gives DATA to onSuccess as a
 * T ("000000"), or the code and message to onFailure. Transport errors fail with "-1", answers
 * that cannot be decrypted or parsed with "-2". onFinish comes last. All on the main thread.
 */
public abstract class APPResponseHandler<T> extends TextHttpResponseHandler {

    public static final String CODE_SUCCESS = "000000";
    public static final String CODE_NETWORK_ERROR = "-1";
    public static final String CODE_PARSE_ERROR = "-2";

    private static final String MSG_NETWORK_ERROR = "网络连接失败，请稍后重试";
    private static final String MSG_PARSE_ERROR = "数据解析失败";

    private static final Gson gson = new Gson();

    private static APPResponseDecryptDelegate decryptDelegate;

    private final Class<T> responseClass;
    private final String key;
    private String responseString;

    /**
     * DATA is parsed to Gson's plain form (maps and lists).
     */
    public APPResponseHandler(String key) {
        this(null, key);
    }

    public APPResponseHandler(Class<T> responseClass, String key) {
        this.responseClass = responseClass;
        this.key = key;
    }

    public static void setDecryptDelegate(APPResponseDecryptDelegate delegate) {
        decryptDelegate = delegate;
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(String errorCode, String errorMsg);

    /**
     * DATA of the last successful answer as JSON text.
     */
    public String getResponseString() {
        return responseString;
    }

    @Override
    public final void onSuccess(int statusCode, Headers headers, String text) {
        String plain = text;
        // Without both a key and a delegate, the text is read as plain JSON.
        if (key != null && decryptDelegate != null) {
            // Null when the text cannot be decrypted. parseString then throws, and the answer
            // fails with -2.
            plain = decryptDelegate.getDecryptString(text, key);
        }
        String code;
        String msg;
        T data = null;
        try {
            JsonObject envelope = JsonParser.parseString(plain).getAsJsonObject();
            // A missing RET_CODE leaves code null, which is reported below as a parse error.
            code = envelope.has("RET_CODE") ? envelope.get("RET_CODE").getAsString() : null;
            // getAsString throws on a JSON null, hence the isJsonNull check.
            msg = envelope.has("RET_MSG") && !envelope.get("RET_MSG").isJsonNull()
                    ? envelope.get("RET_MSG").getAsString() : "";
            if (CODE_SUCCESS.equals(code)) {
                JsonElement element = envelope.get("DATA");
                // Missing or null DATA becomes {}, so a success still reaches onSuccess.
                if (element == null || element.isJsonNull()) {
                    element = new JsonObject();
                }
                // Object.class makes Gson produce maps, lists, strings and doubles.
                Class<?> type = responseClass == null ? Object.class : responseClass;
                @SuppressWarnings("unchecked")
                T parsed = (T) gson.fromJson(element, type);
                data = parsed;
                // Set only on success; a failed answer leaves the previous text in place.
                responseString = element.toString();
            }
        } catch (RuntimeException e) {
            // Null (not decryptable), not JSON, or DATA not of type T.
            onFailure(CODE_PARSE_ERROR, MSG_PARSE_ERROR);
            // Returning here makes one answer give exactly one callback.
            return;
        }
        if (code == null) {
            onFailure(CODE_PARSE_ERROR, MSG_PARSE_ERROR);
        } else if (CODE_SUCCESS.equals(code)) {
            onSuccess(data);
        } else {
            onFailure(code, msg);
        }
    }

    @Override
    public final void onFailure(int statusCode, Headers headers, String text, Throwable throwable) {
        // Every transport or HTTP failure maps to -1; the status and body are dropped.
        onFailure(CODE_NETWORK_ERROR, MSG_NETWORK_ERROR);
    }
}
