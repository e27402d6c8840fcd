// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no reachable registry serves: something added to a BaiduMap that draws itself at its screen point.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

public abstract class OverlayOptions {

    abstract LatLng point();

    abstract void draw(Canvas canvas, Paint paint, float x, float y, float pixelsPerMetre);
}
