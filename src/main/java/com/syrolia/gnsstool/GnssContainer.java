/*
 * Wraps the LocationManager for the GPS provider. registerAll subscribes three sources (location
 * updates, GnssStatus callbacks and NMEA messages), and unregisterAll removes the same three
 * objects. Each callback walks the listener list given to the constructor and forwards the event
 * unchanged, so every listener sees every event, in constructor order. All three sources deliver
 * on the main looper, so listeners may touch views and mLocation is written only on that thread.
 * Registration results go to the listeners through onListenerRegistration instead of being
 * returned.
 */
package com.syrolia.gnsstool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

/**
 * Registers with the LocationManager for GPS locations, GNSS status and NMEA sentences, and hands
 * each event to its listeners on the main thread.
 */
public class GnssContainer {
    /**
     * Minimum interval between location updates; the distance threshold passed with it is 0, so
     * only time limits the rate.
     */
    private static final long MIN_TIME_MILLIS = 1000;

    private final LocationManager mLocationManager;
    /**
     * Fixed-size view of the constructor's varargs, so listeners can be neither added nor removed
     * later. A constructor call with no listeners gives a container that forwards nothing.
     */
    private List<GnssListener> mListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Location mLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Cached before forwarding, so getLocation already returns this fix while the
            // listeners run.
            mLocation = location;
            for (GnssListener listener : mListeners) {
                listener.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            for (GnssListener listener : mListeners) {
                listener.onLocationStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            for (GnssListener listener : mListeners) {
                listener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            for (GnssListener listener : mListeners) {
                listener.onProviderDisabled(provider);
            }
        }
    };

    private final GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onFirstFix(int ttffMillis) {
            // The int from onFirstFix is widened to the long that onTTFFReceived takes.
            for (GnssListener listener : mListeners) {
                listener.onTTFFReceived(ttffMillis);
            }
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            for (GnssListener listener : mListeners) {
                listener.onGnssStatusChanged(status);
            }
        }
    };

    private final OnNmeaMessageListener mNmeaListener = (message, timestamp) -> {
        for (GnssListener listener : mListeners) {
            // The arguments are swapped: the platform passes the message and then the timestamp,
            // while GnssListener takes the timestamp first.
            listener.onNmeaReceived(timestamp, message);
        }
    };

    public GnssContainer(Context context, GnssListener... listeners) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mListeners = Arrays.asList(listeners);
    }

    /**
     * Called only once the location permission is granted (PermissionsActivity's gate).
     */
    @SuppressLint("MissingPermission")
    public void registerAll() {
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MILLIS, 0,
                mLocationListener, Looper.getMainLooper());
        // requestLocationUpdates returns nothing, so the location registration is reported as
        // successful with no result to check. The other two pass on the boolean that the
        // LocationManager returns.
        notifyRegistration("Location", true);
        notifyRegistration("GnssStatus", mLocationManager.registerGnssStatusCallback(mGnssStatusCallback, mHandler));
        notifyRegistration("Nmea", mLocationManager.addNmeaListener(mNmeaListener, mHandler));
    }

    public void unregisterAll() {
        mLocationManager.removeUpdates(mLocationListener);
        mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
        mLocationManager.removeNmeaListener(mNmeaListener);
    }

    private void notifyRegistration(String listenerName, boolean success) {
        for (GnssListener listener : mListeners) {
            listener.onListenerRegistration(listenerName, success);
        }
    }

    /**
     * The last location received, or null before the first.
     */
    public Location getLocation() {
        return mLocation;
    }
}
