package com.obvifen.model2;

/**
 * Event carrier for one status code, stored as given.
 */
public class PageEvent {
    public int status;

    public PageEvent(int status) {
        this.status = status;
    }
}
