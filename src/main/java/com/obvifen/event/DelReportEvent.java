package com.obvifen.event;

/**
 * Event with one int field: getReportId and getLevel both return level, so setLevel changes what
 * each reports.
 */
public class DelReportEvent {
    private int level;

    public DelReportEvent(int level) {
        this.level = level;
    }

    public int getReportId() {
        return level;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
