/*
 * Callbacks that one object implements to follow GNSS events; GnssContainer forwards each
 * LocationManager event to every registered GnssListener on the main thread.
 */
package com.syrolia.gnsstool;

import android.location.GnssMeasurementsEvent;
import android.location.GnssNavigationMessage;
import android.location.GnssStatus;
import android.location.Location;
import android.os.Bundle;

/**
 * Receives what GnssContainer gets from the LocationManager.
 */
public interface GnssListener {
    void onTTFFReceived(long timeToFirstFix);

    void onGnssStatusChanged(GnssStatus gnssStatus);

    /**
     * listener is the source name: "Location", "GnssStatus" or "Nmea" when GnssContainer calls it.
     */
    void onListenerRegistration(String listener, boolean success);

    /**
     * The timestamp comes first, the reverse of the platform's NMEA callback.
     */
    void onNmeaReceived(long timeStamp, String nmeaSentence);

    void onLocationChanged(Location location);

    void onLocationStatusChanged(String provider, int status, Bundle extras);

    void onProviderEnabled(String provider);

    void onProviderDisabled(String provider);

    void onGnssMeasurementsReceived(GnssMeasurementsEvent event);

    void onGnssMeasurementsStatusChanged(int status);

    void onGnssNavigationMessageReceived(GnssNavigationMessage event);

    void onGnssNavigationMessageStatusChanged(int status);
}
