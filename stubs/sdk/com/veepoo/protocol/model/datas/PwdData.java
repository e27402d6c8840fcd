// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.datas), which no reachable registry serves: the watch's
// answer to a password check (status, device number, firmware versions).
package com.veepoo.protocol.model.datas;

import com.veepoo.protocol.model.enums.EPwdStatus;

public class PwdData {
    private final EPwdStatus mStatus;
    private final int deviceNumber;
    private final String deviceVersion;
    private final String deviceTestVersion;

    public PwdData(EPwdStatus status, int deviceNumber, String deviceVersion, String deviceTestVersion) {
        this.mStatus = status;
        this.deviceNumber = deviceNumber;
        this.deviceVersion = deviceVersion;
        this.deviceTestVersion = deviceTestVersion;
    }

    public EPwdStatus getmStatus() {
        return mStatus;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getDeviceTestVersion() {
        return deviceTestVersion;
    }

    @Override
    public String toString() {
        return "PwdData{status=" + mStatus + ", deviceNumber=" + deviceNumber + ", deviceVersion=" + deviceVersion
                + ", deviceTestVersion=" + deviceTestVersion + "}";
    }
}
