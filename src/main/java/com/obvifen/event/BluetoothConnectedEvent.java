package com.obvifen.event;

/**
 * Event carrying a single flag, stored in enabled.
 */
public class BluetoothConnectedEvent {
    public boolean enabled;

    public BluetoothConnectedEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
