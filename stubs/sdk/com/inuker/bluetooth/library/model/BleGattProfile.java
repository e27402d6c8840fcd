// Stand-in for BluetoothKit (com.inuker.bluetooth.library.model), which no reachable registry serves: the profile handed over on a
// successful connection; the in-process watch has no GATT table, so it carries nothing.
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
}
