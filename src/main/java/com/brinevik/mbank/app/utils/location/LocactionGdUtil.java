/*
 * Wraps a single AMapLocationClient behind the ILocation interface, set up for one-shot fixes with
 * address and a 20 s HTTP timeout. getInstance builds it from the application context and rebuilds
 * it when a different application context arrives. startLocation installs a fresh listener for
 * each request and restarts the client. The listener stores each successful fix in lastLocation
 * for the getters, while failures reach the caller's LocationResult and leave the previous fix in
 * place.
 */
package com.brinevik.mbank.app.utils.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * ILocation over AMap's (Gaode) location client: one-shot location with address. The last
 * successful result is kept for getLatitude/getLongitude/getMapLocation.
 */
public class LocactionGdUtil implements ILocation {

    private static LocactionGdUtil instance;

    private final Context appContext;
    private final AMapLocationClient client;
    /**
     * volatile because the listener callback writes it while the getters may read it from other
     * threads.
     */
    private volatile AMapLocation lastLocation;

    private LocactionGdUtil(Context appContext) {
        this.appContext = appContext;
        client = new AMapLocationClient(appContext);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        // Milliseconds: 20000 is 20 s.
        option.setHttpTimeOut(20000);
        client.setLocationOption(option);
    }

    /** The one instance of the application; the first call must pass a context. */
    public static synchronized LocactionGdUtil getInstance(Context... contexts) {
        // The varargs form lets later calls omit the context; a call without one before any
        // instance exists throws below.
        Context context = contexts != null && contexts.length > 0 ? contexts[0] : null;
        if (context != null) {
            // The application context is kept, so the singleton holds no activity.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (instance == null || instance.appContext != app) {
                // Releases the old client before replacing the instance.
                if (instance != null) {
                    instance.client.onDestroy();
                }
                instance = new LocactionGdUtil(app);
            }
        }
        if (instance == null) {
            throw new IllegalStateException("LocactionGdUtil needs a Context on first use");
        }
        return instance;
    }

    /** Starts a one-shot location; the result goes to locationResult (on the main thread). */
    @Override
    public void startLocation(final LocationResult locationResult) {
        // Any running request is stopped and the listener replaced, so only the latest caller's
        // LocationResult receives results.
        client.stopLocation();
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // A null fix is reported as code -1.
                if (location == null) {
                    locationResult.locateFail(-1, "no location");
                } else if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    // Only successful fixes update lastLocation.
                    lastLocation = location;
                    locationResult.locateSuccess(location);
                } else {
                    locationResult.locateFail(location.getErrorCode(), location.getErrorInfo());
                }
            }
        });
        client.startLocation();
    }

    @Override
    public void stopLocaiton() {
        client.stopLocation();
    }

    @Override
    public Double getLatitude() {
        // Read once into a local, so the null check and the read use the same fix even if the
        // listener replaces it meanwhile; this is null until the first success.
        AMapLocation l = lastLocation;
        return l == null ? null : l.getLatitude();
    }

    @Override
    public Double getLongitude() {
        AMapLocation l = lastLocation;
        return l == null ? null : l.getLongitude();
    }

    @Override
    public AMapLocation getMapLocation() {
        return lastLocation;
    }
}
