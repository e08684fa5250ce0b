/*
 * Location provider abstraction: start with a result callback, stop, and read the coordinates or
 * the AMap fix.
 */
package com.brinevik.mbank.app.utils.location;

import com.amap.api.location.AMapLocation;

public interface ILocation {

    void startLocation(LocationResult locationResult);

    void stopLocaiton();

    Double getLatitude();

    Double getLongitude();

    AMapLocation getMapLocation();
}
