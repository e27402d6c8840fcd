/*
 * Reads the last known position from Android's LocationManager, preferring the GPS provider over
 * the network provider. It stores the position in one-element arrays that getLatitude and
 * getLongitude read; both return 0 until a refresh stores a fix. Each refreshLocation call also
 * registers a new LocationUpdateListener built with this helper, so repeated calls add more
 * listeners.
 */
package com.obvifen.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class LocationHelper {
	private Context context;
	/**
	 * One-element final arrays let the stored value change while the reference stays final. They
	 * are package-private, so code in this package can write them.
	 */
	final double[] latitude = new double[1];
    final double[] longitude = new double[1];
    
	public LocationHelper(Context context) {
		this.context = context;
	}
	
	public double getLatitude() {
		return latitude[0];
	}
	
	public double getLongitude() {
		return longitude[0];
	}
	
	public void refreshLocation() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        String locationProvider = "";
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        }
        else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }
        else {
            // With no enabled provider, it shows a toast, keeps the stored coordinates and
            // requests no updates.
            Toast.makeText(context, "没有位置提供器可供使用", Toast.LENGTH_LONG).show();
            return;
        }
        
        // Without either location permission it returns silently, keeping the stored coordinates
        // and requesting no updates.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Location loc = locationManager.getLastKnownLocation(locationProvider);
        // The last known fix is kept only if isFromMockProvider is false; any other fix resets the
        // coordinates to 0,0.
        if (loc != null && !loc.isFromMockProvider()) {
            latitude[0] = loc.getLatitude();
            longitude[0] = loc.getLongitude();
        }
        else {
            latitude[0] = 0;
            longitude[0] = 0;
        }
        // Asks for updates at most every 5000 ms and only after a move of at least 1 metre.
        locationManager.requestLocationUpdates(locationProvider, 5000, 1, new LocationUpdateListener(this));
	}
}
