package com.obvifen.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Wi-Fi and location switches that the base Wi-Fi setup needs.
 */
public class ConnectivityUtils {

    /**
     * Both Wi-Fi checks go through the WifiHelper instance for this context.
     */
    public static boolean isWifiEnabled(Context context) {
        return WifiHelper.getInstance(context).isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        return WifiHelper.getInstance(context).isWifiConnected();
    }

    /**
     * Only the GPS provider counts here; isLocationEnabled also accepts the network provider.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when either the GPS or the network location provider is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
