package com.brinevik.service.param;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one service request, kept in the order they were put. APPRestClient sends
 * {@link #getParams()} as a JSON object.
 */
public abstract class YTRequestParams {

    protected final Map<String, Object> urlParams = new LinkedHashMap<String, Object>();

    /**
     * Adds or replaces one parameter; a null key is ignored.
     */
    public void put(String key, String value) {
        if (key != null) {
            // Putting an existing name replaces its value but keeps its original position.
            urlParams.put(key, value);
        }
    }

    /**
     * The parameters to send, in order.
     */
    public Map<String, Object> getParams() {
        // A copy, so callers changing the result do not change these parameters.
        return new LinkedHashMap<String, Object>(urlParams);
    }
}
