// Stand-in for BluetoothKit (com.inuker.bluetooth.library), which no reachable registry serves: connection status values.
package com.inuker.bluetooth.library;

public final class Constants {
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;

    private Constants() {
    }
}
