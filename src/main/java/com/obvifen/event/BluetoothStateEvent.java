package com.obvifen.event;

/**
 * Event whose single int argument is copied into count, state and type.
 */
public class BluetoothStateEvent {
    public int count;
    public int state;
    public int type;

    public BluetoothStateEvent(int count) {
        this.count = count;
        this.state = count;
        this.type = count;
    }
}
