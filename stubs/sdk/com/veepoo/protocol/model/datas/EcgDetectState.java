// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.datas), which no reachable registry serves: progress of an
// ECG measurement (0..100).
package com.veepoo.protocol.model.datas;

public class EcgDetectState {
    private final int progress;

    public EcgDetectState(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        return "EcgDetectState{progress=" + progress + "}";
    }
}
