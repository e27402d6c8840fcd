package com.obvifen.model2;

/**
 * Event carrier for one mode value, stored unchecked and publicly mutable.
 */
public class ContinueTestEvent {
    public int mode;

    public ContinueTestEvent(int mode) {
        this.mode = mode;
    }
}
