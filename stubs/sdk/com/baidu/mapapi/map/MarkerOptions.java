// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no reachable registry serves: a marker at a position, drawn as a dot.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    @Override
    LatLng point() {
        return position;
    }

    /**
     * A dot, not the icon as in Baidu.
     */
    @Override
    void draw(Canvas canvas, Paint paint, float x, float y, float pixelsPerMetre) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE53935);
        canvas.drawCircle(x, y, 12f, paint);
    }
}
