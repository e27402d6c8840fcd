// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.datas), which no reachable registry serves: one step of a
// blood pressure measurement.
package com.veepoo.protocol.model.datas;

import com.veepoo.protocol.model.enums.EBPDetectStatus;

public class BpData {
    private final EBPDetectStatus status;
    private final int progress;
    private final int highPressure;
    private final int lowPressure;

    public BpData(EBPDetectStatus status, int progress, int highPressure, int lowPressure) {
        this.status = status;
        this.progress = progress;
        this.highPressure = highPressure;
        this.lowPressure = lowPressure;
    }

    public EBPDetectStatus getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public int getHighPressure() {
        return highPressure;
    }

    public int getLowPressure() {
        return lowPressure;
    }

    @Override
    public String toString() {
        return "BpData{status=" + status + ", progress=" + progress + ", high=" + highPressure + ", low=" + lowPressure + "}";
    }
}
