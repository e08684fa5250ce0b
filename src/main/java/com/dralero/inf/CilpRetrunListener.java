/*
 * Callback pair that delivers a JSON result on success or failure.
 */
package com.dralero.inf;

import org.json.JSONObject;

public interface CilpRetrunListener {
    void onSucceed(JSONObject return_inf);
    void onFailure(JSONObject return_inf);
}
