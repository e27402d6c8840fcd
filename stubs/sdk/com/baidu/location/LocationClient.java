// Stand-in for the Baidu location SDK (com.baidu.location), which no reachable registry serves: asks Android's LocationManager for GPS/network fixes on the main looper and hands each one, as a BDLocation, to the registered listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.scanSpan < 1000) {
                manager.removeUpdates(this);
            }
            // The fix is passed on in the coordinates Android reports, which are WGS84. The
            // coordinate type kept in LocationClientOption is never read or applied. The Baidu SDK
            // instead returns coordinates converted to the requested type, such as gcj02 or
            // bd09ll.
            dispatch(new BDLocation(location));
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

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /** Requests updates (one fix when the scan span is below 1000 ms) and first sends the newest last-known fix. */
    public void start() {
        if (started) {
            return;
        }
        List<String> providers = new ArrayList<String>();
        List<String> existing = manager == null ? new ArrayList<String>() : manager.getAllProviders();
        if (option.openGps && existing.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (existing.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (providers.isEmpty()) {
            post(new BDLocation(BDLocation.TypeCriteriaException, "no location provider"));
            return;
        }
        try {
            Location last = null;
            for (String provider : providers) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0f, platformListener, Looper.getMainLooper());
            }
            started = true;
            if (last != null) {
                post(new BDLocation(last));
            }
        } catch (SecurityException e) {
            manager.removeUpdates(platformListener);
            post(new BDLocation(BDLocation.TypeCriteriaException, "no location permission"));
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        if (manager != null) {
            manager.removeUpdates(platformListener);
        }
    }

    /** Nothing to do: this client never runs as a foreground service. */
    public void disableLocInForeground(boolean removeNotification) {
    }

    /** True when the active network is Wi-Fi marked as metered, which is how a phone hotspot shows up. */
    public boolean requestHotSpotState() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && cm.isActiveNetworkMetered();
        } catch (SecurityException e) {
            return false;
        }
    }

    private void post(final BDLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(location);
            }
        });
    }

    private void dispatch(BDLocation location) {
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
