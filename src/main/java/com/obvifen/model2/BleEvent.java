package com.obvifen.model2;

/**
 * Both constructors leave total at zero, and the single-argument one leaves payload null.
 */
public class BleEvent {
    public int seq;
    public byte[] payload;

    public int total;

    public BleEvent(int seq) {
        this.seq = seq;
    }

    public BleEvent(int seq, byte[] payload) {
        this.seq = seq;
        this.payload = payload;
    }

}
