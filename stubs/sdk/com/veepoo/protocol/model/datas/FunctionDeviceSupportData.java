// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.datas), which no reachable registry serves: what the watch
// supports (sport calculation, precise sleep, days of stored data, weather style, message lengths).
package com.veepoo.protocol.model.datas;

import com.veepoo.protocol.model.enums.EFunctionStatus;

public class FunctionDeviceSupportData {
    private final EFunctionStatus newCalcSport;
    private final EFunctionStatus precisionSleep;
    private final int wathcDay;
    private final int weatherStyle;
    private final int contactMsgLength;
    private final int allMsgLength;

    public FunctionDeviceSupportData(EFunctionStatus newCalcSport, EFunctionStatus precisionSleep, int wathcDay,
                                     int weatherStyle, int contactMsgLength, int allMsgLength) {
        this.newCalcSport = newCalcSport;
        this.precisionSleep = precisionSleep;
        this.wathcDay = wathcDay;
        this.weatherStyle = weatherStyle;
        this.contactMsgLength = contactMsgLength;
        this.allMsgLength = allMsgLength;
    }

    public EFunctionStatus getNewCalcSport() {
        return newCalcSport;
    }

    public EFunctionStatus getPrecisionSleep() {
        return precisionSleep;
    }

    public int getWathcDay() {
        return wathcDay;
    }

    public int getWeatherStyle() {
        return weatherStyle;
    }

    public int getContactMsgLength() {
        return contactMsgLength;
    }

    public int getAllMsgLength() {
        return allMsgLength;
    }

    @Override
    public String toString() {
        return "FunctionDeviceSupportData{newCalcSport=" + newCalcSport + ", precisionSleep=" + precisionSleep
                + ", wathcDay=" + wathcDay + ", weatherStyle=" + weatherStyle + ", contactMsgLength=" + contactMsgLength
                + ", allMsgLength=" + allMsgLength + "}";
    }
}
