package com.obvifen.sdk.ble;

/**
 * Listener for unsolicited frames of a BleDevice (BleDevice.addWriteCallback).
 */
public interface WriteCallback<T> {

    /**
     * @param uuid uuid of the characteristic the frame came on
     */
    void onData(String uuid, T data);

    void onError(Throwable error);
}
