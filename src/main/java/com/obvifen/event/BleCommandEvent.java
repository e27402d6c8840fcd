/*
 * Event carrying one int, which the constructor copies into channel, command and type alike.
 */
package com.obvifen.event;

public class BleCommandEvent {
    public int channel;
    public int command;
    public int type;

    public BleCommandEvent(int channel) {
        this.channel = channel;
        this.command = channel;
        this.type = channel;
    }
}
