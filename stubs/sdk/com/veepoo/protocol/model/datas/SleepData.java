// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.datas), which no reachable registry serves: one night's
// sleep record (fell asleep, woke up, deep and light minutes).
package com.veepoo.protocol.model.datas;

public class SleepData {
    private final String sleepDown;
    private final String sleepUp;
    private final int deepMinutes;
    private final int lightMinutes;

    public SleepData(String sleepDown, String sleepUp, int deepMinutes, int lightMinutes) {
        this.sleepDown = sleepDown;
        this.sleepUp = sleepUp;
        this.deepMinutes = deepMinutes;
        this.lightMinutes = lightMinutes;
    }

    @Override
    public String toString() {
        return "SleepData{sleepDown=" + sleepDown + ", sleepUp=" + sleepUp + ", deep=" + deepMinutes + "min, light="
                + lightMinutes + "min}";
    }
}
