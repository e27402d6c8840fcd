/*
 * A LocationListener that copies each fix's latitude and longitude into the first slot of
 * LocationHelper's coordinate arrays, where the helper reads them. Status and provider changes are
 * ignored.
 */
package com.obvifen.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Writes each new fix into the helper's coordinates.
 */
class LocationUpdateListener implements LocationListener {
    final LocationHelper helper;

    LocationUpdateListener(LocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The helper's arrays are written in place, so the helper sees the new fix without any
        // callback.
        helper.latitude[0] = location.getLatitude();
        helper.longitude[0] = location.getLongitude();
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
