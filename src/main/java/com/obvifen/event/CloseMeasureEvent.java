package com.obvifen.event;

/**
 * Event whose argument fills index and type; offset stays 0.
 */
public class CloseMeasureEvent {
    public int index;
    public int offset;
    public int type;


    public CloseMeasureEvent(int index) {
        this.index = index;
        this.type = index;
    }
}
