package com.obvifen.model2;

/**
 * The constructor never sets offset, so it starts at zero.
 */
public class CloseMeasureEvent {
    public int index;
    public int offset;


    public CloseMeasureEvent(int index) {
        this.index = index;
    }
}
