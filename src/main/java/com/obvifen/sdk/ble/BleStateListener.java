package com.obvifen.sdk.ble;

/**
 * Callbacks for connection state changes of a BLE device, registered through
 * BleDevice.addStateListener.
 */
public interface BleStateListener {

    /**
     * On ble connected.
     */
    void onConnected();

    /**
     * On ble disconnect.
     */
    void onDisconnected();

    void onError();

}
