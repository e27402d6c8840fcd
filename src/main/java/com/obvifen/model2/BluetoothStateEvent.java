package com.obvifen.model2;

/**
 * Event carrier for a count, stored with no range check.
 */
public class BluetoothStateEvent {
    public int count;

    public BluetoothStateEvent(int count) {
        this.count = count;
    }
}
