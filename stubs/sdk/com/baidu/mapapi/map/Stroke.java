// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no reachable registry serves: the outline width (px) and ARGB colour of a shape.
package com.baidu.mapapi.map;

public final class Stroke {
    final int width;
    final int color;

    public Stroke(int width, int color) {
        this.width = width;
        this.color = color;
    }
}
