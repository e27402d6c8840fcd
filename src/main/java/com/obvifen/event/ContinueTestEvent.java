package com.obvifen.event;

/**
 * Event storing mode in mode, type and message as text, so 3 gives message "3".
 */
public class ContinueTestEvent {
    public int mode;
    public int type;
    public String message;

    public ContinueTestEvent(int mode) {
        this.mode = mode;
        this.type = mode;
        this.message = String.valueOf(mode);
    }
}
