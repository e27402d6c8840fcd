/*
 * Event whose int goes into seq, code and type; the two-argument form stores the same array
 * reference in both payload and data.
 */
package com.obvifen.event;

public class BleEvent {
    public int seq;
    public byte[] payload;

    public int total;
    public int code;
    public int type;
    public String message;
    public byte[] data;

    public BleEvent(int seq) {
        this.seq = seq;
        this.code = seq;
        this.type = seq;
    }

    public BleEvent(int seq, byte[] payload) {
        this.seq = seq;
        this.payload = payload;
        this.code = seq;
        this.type = seq;
        this.data = payload;
    }

}
