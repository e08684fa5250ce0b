// Stand-in for AMap location SDK's AMapLocationListener (not on Maven Central): receives each
// result of AMapLocationClient, on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
