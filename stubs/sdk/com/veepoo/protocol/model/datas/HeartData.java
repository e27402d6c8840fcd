// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.datas), which no reachable registry serves: one heart rate
// reading.
package com.veepoo.protocol.model.datas;

import com.veepoo.protocol.model.enums.EHeartStatus;

public class HeartData {
    private final EHeartStatus heartStatus;
    private final int data;

    public HeartData(EHeartStatus heartStatus, int data) {
        this.heartStatus = heartStatus;
        this.data = data;
    }

    public EHeartStatus getHeartStatus() {
        return heartStatus;
    }

    public int getData() {
        return data;
    }

    @Override
    public String toString() {
        return "HeartData{status=" + heartStatus + ", data=" + data + "}";
    }
}
