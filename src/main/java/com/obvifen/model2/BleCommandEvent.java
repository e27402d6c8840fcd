package com.obvifen.model2;

/**
 * Event carrier for one channel value, stored without validation.
 */
public class BleCommandEvent {
    public int channel;

    public BleCommandEvent(int channel) {
        this.channel = channel;
    }
}
