// Stand-in for AMap (Gaode) location SDK's AMapLocationClient (com.amap.api.location, not on
// Maven Central). No AMap service is rebuilt: it reports the position the platform's
// LocationManager gives (GPS or network provider, the first fix after startLocation), with the
// address from the platform Geocoder (setGeocoder hands in the one to use). Errors: code 12
// without location permission, 13 when no provider is enabled or no fix comes in time.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns platform fixes into AMap results. AMap's SDK computes positions and addresses through its
 * own positioning service; here, each update from an enabled GPS or network provider is used, or
 * only the first one in once mode. Its address comes from a blocking Geocoder call on the main
 * thread inside onLocationChanged. Results and the timeout run on the main looper. stopLocation
 * clears the pending timeout and the platform listener, so startLocation can run again afterwards.
 */
public class AMapLocationClient {

    private static Geocoder geocoder;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                stopLocation();
            }
            deliver(toAMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (started) {
                stopLocation();
                deliver(error(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "定位超时，未获得定位结果"));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The Geocoder used for addresses (null: a new platform Geocoder for the default locale). */
    public static synchronized void setGeocoder(Geocoder g) {
        geocoder = g;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Asks the enabled providers for a fix; the result (or error) goes to the listener. */
    public void startLocation() {
        if (started) {
            return;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deliverLater(error(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限"));
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (manager != null) {
            for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(p)) {
                    providers.add(p);
                }
            }
        }
        if (providers.isEmpty()) {
            deliverLater(error(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "定位服务未开启"));
            return;
        }
        started = true;
        try {
            for (String p : providers) {
                manager.requestLocationUpdates(p, 2000L, 0f, platformListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            stopLocation();
            deliverLater(error(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限"));
            return;
        }
        main.postDelayed(timeout, option.getHttpTimeOut());
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacks(timeout);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(platformListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation toAMapLocation(Location location) {
        AMapLocation result = new AMapLocation(location);
        if (option.isNeedAddress()) {
            result.setAddress(addressOf(location.getLatitude(), location.getLongitude()));
        }
        return result;
    }

    /** One line of the platform Geocoder's first address, or "" when it gives none. */
    private String addressOf(double latitude, double longitude) {
        Geocoder g;
        synchronized (AMapLocationClient.class) {
            g = geocoder;
        }
        if (g == null) {
            if (!Geocoder.isPresent()) {
                return "";
            }
            g = new Geocoder(context, Locale.getDefault());
        }
        try {
            List<Address> list = g.getFromLocation(latitude, longitude, 1);
            if (list == null || list.isEmpty()) {
                return "";
            }
            Address a = list.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                sb.append(a.getAddressLine(i));
            }
            return sb.toString();
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }

    private static AMapLocation error(int code, String info) {
        AMapLocation result = new AMapLocation("lbs");
        result.setErrorCode(code);
        result.setErrorInfo(info);
        return result;
    }

    private void deliverLater(final AMapLocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    private void deliver(AMapLocation location) {
        AMapLocationListener l = listener;
        if (l != null) {
            l.onLocationChanged(location);
        }
    }
}
