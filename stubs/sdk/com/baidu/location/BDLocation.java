// Stand-in for the Baidu location SDK (com.baidu.location), which no reachable registry serves: one fix copied from an android.location.Location, or a failure with its type; address fields stay empty because no geocoding server is used.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final String description;
    private final String time;
    private double latitude;
    private double longitude;
    private float radius;
    private float speed;
    private double altitude;
    private boolean hasAltitude;
    private float direction = -1f;
    private int satelliteNumber;
    private final List<Poi> poiList = new ArrayList<Poi>();

    BDLocation(Location location) {
        boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        locType = gps ? TypeGpsLocation : TypeNetWorkLocation;
        description = gps ? "gps fix" : "network fix";
        time = format(location.getTime());
        // Plain WGS-84 from Android; coorType is ignored, whereas the Baidu SDK returns
        // coordinates in the requested system.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.getAccuracy();
        speed = location.getSpeed() * 3.6f;
        hasAltitude = location.hasAltitude();
        altitude = location.getAltitude();
        if (location.hasBearing()) {
            direction = location.getBearing();
        }
        if (location.getExtras() != null) {
            satelliteNumber = location.getExtras().getInt("satellites", 0);
        }
    }

    BDLocation(int errorType, String reason) {
        locType = errorType;
        description = reason;
        time = format(System.currentTimeMillis());
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return description;
    }

    /** Local time of the fix, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return speed;
    }

    public double getAltitude() {
        return altitude;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }

    /** Bearing in degrees, -1 when the fix has none. */
    public float getDirection() {
        return direction;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    /** 1 good (within 20 m), 2 middling (within 100 m), 3 bad; 0 when not a GPS fix. */
    public int getGpsAccuracyStatus() {
        if (locType != TypeGpsLocation) {
            return 0;
        }
        return radius <= 20f ? 1 : (radius <= 100f ? 2 : 3);
    }

    /** Carrier of the network fix; 0 (unknown) since no carrier lookup is done. */
    public int getOperators() {
        return 0;
    }

    /** Indoor/outdoor guess; -1 (unknown) since no indoor detection is done. */
    public int getUserIndoorState() {
        return -1;
    }

    public String getCountryCode() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    public String getLocationDescribe() {
        return null;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
