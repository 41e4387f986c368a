/*
 * request needs either location permission. With one, it seeds lat and lon from each enabled
 * provider's last known fix and registers this object for updates, and every report overwrites the
 * two statics. Because they are static, all instances share one pair and the latest report from
 * any provider wins; until the first fix both stay 0.0. stopUsingGPS unregisters only the instance
 * it is called on.
 */
package com.ellevio.common.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ellevio.common.MzLog;

/**
 * Keeps the device's latest location in lat and lon, which ParamInfo sends with the banner
 * request.
 */
public class Position implements LocationListener {

    public static double lat = 0.0;
    public static double lon = 0.0;

    private LocationManager locationManager;

    public interface LocationChange {
        void onPermissionSetting();
    }

    /**
     * Without a location permission, tells locationChange; otherwise takes the last known location
     * and listens for updates from each enabled provider.
     */
    @SuppressLint("MissingPermission")
    public void request(Context c, LocationChange locationChange) {
        if (c.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && c.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Returns before locationManager is set, so a later stopUsingGPS does nothing.
            locationChange.onPermissionSetting();
            return;
        }
        locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are listed; with none, nothing is registered and lat and lon keep
        // their values.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) onLocationChanged(last);
            // Registers with a minimum time of 60 seconds and a minimum distance of 10 metres.
            // This overload delivers updates on the calling thread's Looper, so that thread needs
            // one.
            locationManager.requestLocationUpdates(provider, 60 * 1000, 10, this);
        }
    }

    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            // Cleared so that a second call does nothing.
            locationManager = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lat = location.getLatitude();
        lon = location.getLongitude();
        MzLog.d("Position : " + lat + ", " + lon);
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
}
