package com.brinevik.service.param;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Standard request parameters: the common parameters that the app's
 * {@link OnParamsInitListener} supplies (request time, client and device ids, ...) come first,
 * fetched anew when the request is sent, then the request's own (which win on the same name).
 */
public class YTBaseRequestParams extends YTRequestParams {

    /**
     * Supplies the parameters every request carries.
     */
    public interface OnParamsInitListener {
        Map<String, Object> onAddCommonParams();
    }

    private static OnParamsInitListener paramsInitListener;

    /** Kind of request; the app only uses 0, the standard JSON request. */
    private final int type;

    public YTBaseRequestParams(int type) {
        this.type = type;
    }

    public static void setParamsInitListener(OnParamsInitListener listener) {
        paramsInitListener = listener;
    }

    public int getType() {
        return type;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // Read once into a local, so a concurrent setter cannot change it between the check and
        // the call.
        OnParamsInitListener listener = paramsInitListener;
        if (listener != null) {
            // Fetched on every getParams call, so values such as the request time are current for
            // each request.
            Map<String, Object> common = listener.onAddCommonParams();
            if (common != null) {
                params.putAll(common);
            }
        }
        // Put after the common parameters, so a request's own value replaces a common one of the
        // same name. The name keeps its first position, as LinkedHashMap keeps insertion order on
        // replace.
        params.putAll(urlParams);
        return params;
    }
}
