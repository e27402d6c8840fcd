// Stand-in for BluetoothKit (com.inuker.bluetooth.library.search), which no reachable registry serves: one advertisement seen
// during a scan (name, MAC address, signal strength).
package com.inuker.bluetooth.library.search;

public class SearchResult {
    public int rssi;
    private final String name;
    private final String address;

    public SearchResult(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
