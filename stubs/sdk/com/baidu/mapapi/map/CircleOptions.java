// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no reachable registry serves: a circle of a radius in metres around a centre, drawn filled and outlined.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    private LatLng center;
    private int fillColor;
    private int radius;
    private Stroke stroke;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions radius(int metres) {
        this.radius = metres;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    @Override
    LatLng point() {
        return center;
    }

    @Override
    void draw(Canvas canvas, Paint paint, float x, float y, float pixelsPerMetre) {
        float r = radius * pixelsPerMetre;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(x, y, r, paint);
        if (stroke != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke.width);
            paint.setColor(stroke.color);
            canvas.drawCircle(x, y, r, paint);
        }
    }
}
