// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.settings), which no reachable registry serves: the watch's
// own display settings.
package com.veepoo.protocol.model.settings;

public class CustomSettingData {
    private final boolean is24Hour;

    public CustomSettingData(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    @Override
    public String toString() {
        return "CustomSettingData{is24Hour=" + is24Hour + "}";
    }
}
