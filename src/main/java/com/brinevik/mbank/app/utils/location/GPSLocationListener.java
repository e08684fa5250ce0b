/*
 * Callback contract for GPS events: provider on/off status, new fixes and status changes.
 */
package com.brinevik.mbank.app.utils.location;

import android.location.Location;
import android.os.Bundle;

public interface GPSLocationListener {
    void UpdateGPSProviderStatus(int gpsStatus);

    void UpdateLocation(Location location);

    void UpdateStatus(String provider, int status, Bundle extras);
}
