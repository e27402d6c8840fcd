/*
 * A plain holder with only getters and setters. It is Serializable so it can travel between
 * screens, and MainActivity reads it field by field into the devicePaired map for Dart.
 */
package com.brisania.bracelet_flutter_app.bean;

import java.io.Serializable;

/**
 * A device offered for binding (name, describe) and, once paired, the watch's number, firmware
 * version and MAC address.
 */
public class DeviceInfoBean implements Serializable {

    /**
     * A fixed id, so Java serialization does not derive one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String describe;
    /**
     * Primitive, so an unset number reads as 0, not null.
     */
    private int deviceNumber;
    private String deviceVersion;
    private String deviceAddress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
}
