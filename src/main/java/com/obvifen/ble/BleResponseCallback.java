package com.obvifen.ble;

/**
 * Replies of the charging base to one command, called once per reply packet.
 */
public interface BleResponseCallback {

    /**
     * Called once for each reply packet without the failure flag.
     */
    void success(BleResponse receiveData);

    /**
     * The base reported a failure; getData()[0] is the error code.
     */
    void fail(BleResponse receiveData);
}
