// Stand-in for BluetoothKit (com.inuker.bluetooth.library), which no reachable registry serves: request result codes.
package com.inuker.bluetooth.library;

public final class Code {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;

    private Code() {
    }
}
