// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.datas), which no reachable registry serves: one blood
// oxygen reading with the pulse rate.
package com.veepoo.protocol.model.datas;

import com.veepoo.protocol.model.enums.ESpo2hDataStatus;

public class Spo2hData {
    private final ESpo2hDataStatus spState;
    private final int value;
    private final int rateValue;

    public Spo2hData(ESpo2hDataStatus spState, int value, int rateValue) {
        this.spState = spState;
        this.value = value;
        this.rateValue = rateValue;
    }

    public ESpo2hDataStatus getSpState() {
        return spState;
    }

    public int getValue() {
        return value;
    }

    public int getRateValue() {
        return rateValue;
    }

    @Override
    public String toString() {
        return "Spo2hData{state=" + spState + ", value=" + value + ", rate=" + rateValue + "}";
    }
}
