// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.datas), which no reachable registry serves: what an ECG
// measurement will deliver (sample rate and length).
package com.veepoo.protocol.model.datas;

public class EcgDetectInfo {
    private final int frequency;
    private final int duration;

    public EcgDetectInfo(int frequency, int duration) {
        this.frequency = frequency;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "EcgDetectInfo{frequency=" + frequency + "Hz, duration=" + duration + "s}";
    }
}
