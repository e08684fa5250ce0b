package com.brinevik.jsbridge;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the bridge: the bridge script from assets and the parts of ytscheme URLs.
 * A return URL is ytscheme://return/<function>/<data>.
 */
public class BridgeUtil {

    private static final String TAG = "BridgeUtil";

    /** The asset's text (UTF-8), or "" when it cannot be read. */
    public static String assetFileContent(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoded only after the whole asset is read, so multibyte characters split across
            // buffer reads stay intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.d(TAG, "assetFileContent " + assetName + ": " + e);
            // Callers cannot tell a missing asset from an empty one: both give "".
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The function segment of a return URL ("_fetchQueue"), or null when it is not one. */
    public static String getFunctionFromReturnUrl(String url) {
        String rest = afterReturnPrefix(url);
        if (rest == null) {
            return null;
        }
        // Only the first '/' splits. For a rest of "_fetchQueue/a/b" the function is
        // "_fetchQueue".
        int slash = rest.indexOf('/');
        // With no '/', the whole rest is the function name.
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    /** Everything after the function segment of a return URL (may contain '/'); null if none. */
    public static String getDataFromReturnUrl(String url) {
        String rest = afterReturnPrefix(url);
        if (rest == null) {
            return null;
        }
        int slash = rest.indexOf('/');
        // For "_fetchQueue/a/b" the data is "a/b", and a trailing '/' gives "". With no '/' there
        // is no data and the result is null.
        return slash < 0 ? null : rest.substring(slash + 1);
    }

    /**
     * The name under which the answer to a queue signal comes back: native answers every
     * queue signal by evaluating _fetchQueue(), which returns through ytscheme://return/_fetchQueue/.
     */
    public static String parseQueueMessageName(String queueUrl) {
        return getFunctionFromReturnUrl(WebViewJavascriptBridgeBase.JSBRIDGE_URL_FETCH_QUEUE);
    }

    private static String afterReturnPrefix(String url) {
        // The prefix check is case-sensitive; null and non-matching URLs both give null.
        if (url == null || !url.startsWith(WebViewJavascriptBridgeBase.JSBRIDGE_URL_RETURN_DATA)) {
            return null;
        }
        return url.substring(WebViewJavascriptBridgeBase.JSBRIDGE_URL_RETURN_DATA.length());
    }
}
