// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no reachable registry serves: names the drawable resource of a marker icon.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
