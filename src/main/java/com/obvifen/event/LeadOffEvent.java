package com.obvifen.event;

/**
 * Event whose constructor copies enabled into leadOff as well; label is left null.
 */
public class LeadOffEvent {
    public int type;
    public boolean enabled;
    public String label;
    public boolean leadOff;

    public LeadOffEvent(int type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
        this.leadOff = enabled;
    }
}
