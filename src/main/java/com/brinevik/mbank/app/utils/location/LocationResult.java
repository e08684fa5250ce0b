/*
 * Receives either a successful AMap fix or an error code with a message.
 */
package com.brinevik.mbank.app.utils.location;

import com.amap.api.location.AMapLocation;

public interface LocationResult {
    void locateSuccess(AMapLocation aMapLocation);

    void locateFail(int errCode, String errInfo);
}
