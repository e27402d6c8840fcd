package com.obvifen.sdk.ble;

import java.util.Comparator;

/**
 * Orders scanned devices by address (BleDevice.name holds the MAC), so a TreeSet keeps one entry
 * per device.
 */
class DeviceComparator implements Comparator<BleDevice> {
    final BleManager manager;

    DeviceComparator(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(BleDevice a, BleDevice b) {
        // String.valueOf turns a null name into "null", so compare never throws. Two devices with
        // null names count as one entry.
        return String.valueOf(a.name).compareTo(String.valueOf(b.name));
    }
}
