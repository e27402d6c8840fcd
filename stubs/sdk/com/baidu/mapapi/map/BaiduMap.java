// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no reachable registry serves: keeps the overlays and camera (centre, zoom) of a MapView and draws them with a flat projection around the centre.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class BaiduMap {
    private static final double METRES_PER_DEGREE = 111320.0;

    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MapView view;
    private LatLng target;
    private float zoom = 12f;
    private boolean myLocationEnabled;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /**
     * Only stored: no location layer is drawn, unlike the Baidu SDK.
     */
    public synchronized void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Returns nothing here; the Baidu SDK returns the added Overlay.
     */
    public synchronized void addOverlay(OverlayOptions options) {
        overlays.add(options);
        redraw();
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update.status);
    }

    /** Applied at once; there is no animation here. */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update.status);
    }

    private synchronized void apply(MapStatus status) {
        if (status.target != null) {
            target = status.target;
        }
        if (!Float.isNaN(status.zoom)) {
            zoom = status.zoom;
        }
        redraw();
    }

    private void redraw() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    synchronized void release() {
        overlays.clear();
        view = null;
    }

    /** Web-map scale: 256 px for 360 degrees at zoom 0, doubling per level; x is shrunk by cos(latitude). */
    synchronized void draw(Canvas canvas, int width, int height) {
        if (target == null) {
            return;
        }
        float pixelsPerDegree = (float) (256.0 * Math.pow(2.0, zoom) / 360.0);
        double cosLat = Math.cos(Math.toRadians(target.latitude));
        for (OverlayOptions overlay : overlays) {
            LatLng p = overlay.point();
            if (p == null) {
                continue;
            }
            float x = width / 2f + (float) ((p.longitude - target.longitude) * cosLat) * pixelsPerDegree;
            float y = height / 2f - (float) (p.latitude - target.latitude) * pixelsPerDegree;
            overlay.draw(canvas, paint, x, y, (float) (pixelsPerDegree / METRES_PER_DEGREE));
        }
    }
}
