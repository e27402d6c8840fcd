package com.obvifen.event;

/**
 * Event whose single int fills status, page and type alike.
 */
public class PageEvent {
    public int status;
    public int page;
    public int type;

    public PageEvent(int status) {
        this.status = status;
        this.page = status;
        this.type = status;
    }
}
