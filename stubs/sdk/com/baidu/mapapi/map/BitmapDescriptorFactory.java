// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no reachable registry serves: makes icon descriptors from drawable resource ids.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
