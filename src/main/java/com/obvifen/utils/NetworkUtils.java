/*
 * Reads the active network from ConnectivityManager and sorts it into none, Wi-Fi or a mobile
 * generation. Both getNetworkType overloads share the private classifier and differ only in
 * returning its int code or a label. The availability checks all delegate to WifiHelper's
 * connection check with the application context.
 */
package com.obvifen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obvifen.ui.component.LienBaseApplication;

/**
 * Network state helpers. The no-argument methods use the application context.
 */
public class NetworkUtils {
    /**
     * Codes produced by the private classifier. The public int overload returns them as they are,
     * and the String overload maps each one to its label.
     */
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_4G = 4;

    public static boolean isNetworkAvailable() {
        return WifiHelper.getInstance(LienBaseApplication.getApplicationContext()).isNetworkConnected();
    }

    /**
     * Gives the same answer as isNetworkAvailable.
     */
    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isVersionValid() {
        return isNetworkAvailable();
    }

    /**
     * 0 none, 1 Wi-Fi, 2/3/4 mobile 2G/3G/4G (newer mobile generations count as 4).
     */
    public static int getNetworkType() {
        // The application context lets this be called without an Activity at hand.
        return getNetworkType(getActiveInfo(LienBaseApplication.getApplicationContext()));
    }

    /**
     * The network generation as text: NONE, WIFI, 2G, 3G or 4G.
     */
    public static String getNetworkType(Context context) {
        // NETWORK_NONE has no case of its own and reaches the default, which gives "NONE".
        switch (getNetworkType(getActiveInfo(context))) {
            case NETWORK_WIFI:
                return "WIFI";
            case NETWORK_2G:
                return "2G";
            case NETWORK_3G:
                return "3G";
            case NETWORK_4G:
                return "4G";
            default:
                return "NONE";
        }
    }

    /**
     * The active network's name: WIFI, or the mobile subtype name (e.g. LTE); NONE without one.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // A network that exists but is not connected is reported like a missing one.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        return info.getSubtypeName();
    }

    private static NetworkInfo getActiveInfo(Context context) {
        // The cast relies on CONNECTIVITY_SERVICE returning a ConnectivityManager.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    private static int getNetworkType(NetworkInfo info) {
        // Null or disconnected info yields 0 before the type is looked at.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Wi-Fi is decided by its type alone, so its subtype never reaches the switch.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Every non-Wi-Fi connected type reaches this switch. Any subtype not listed, for example
        // LTE or NETWORK_TYPE_UNKNOWN, takes the default and counts as 4G, so an LTE link returns
        // 4.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            default:
                return NETWORK_4G;
        }
    }
}
