// Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no reachable registry serves: a change of camera state to apply to a BaiduMap.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
