// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no reachable registry serves: a plain View (usable from XML) owning one BaiduMap and drawing a background plus its overlays; no map tiles are loaded.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onDestroy() {
        map.release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEDEAE2);
        map.draw(canvas, getWidth(), getHeight());
    }
}
