package com.obvifen.model2;

/**
 * Plain event carrier. The constructor leaves label null.
 */
public class LeadOffEvent {
    public int type;
    public boolean enabled;
    public String label;

    public LeadOffEvent(int type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }
}
