package com.brisania.bracelet_flutter_app;

import com.inuker.bluetooth.library.search.SearchResult;

import java.util.Comparator;

/**
 * Orders scan results by signal strength, strongest (highest rssi) first.
 */
public class DeviceCompare implements Comparator<SearchResult> {

    @Override
    public int compare(SearchResult o1, SearchResult o2) {
        // Arguments are swapped to give descending order. Integer.compare avoids the overflow a
        // subtraction could hit.
        return Integer.compare(o2.rssi, o1.rssi);
    }
}
