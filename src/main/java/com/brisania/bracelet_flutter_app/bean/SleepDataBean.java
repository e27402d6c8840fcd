/*
 * Plain holder for one sleep record in which every field is a String, read and written only
 * through paired getters and setters. No parsing or validation happens here, so any conversion of
 * durations or times into numbers is left to callers.
 */
package com.brisania.bracelet_flutter_app.bean;

public class SleepDataBean {
    /**
     * Every field starts null, so a getter returns null for any value never set.
     */
    private  String deepDuration;
    private  String deviceNumber;
    private  String lightHour;
    private  String sleepLine;
    private  String sleepTime;
    /**
     * time and type are stored apart from the sleep and wake fields, and the class enforces no
     * relation between them.
     */
    private  String time;
    private  String type;
    private  String wakeTime;
    private  String wakeUpTime;

    public String getDeepDuration() {
        return deepDuration;
    }

    public void setDeepDuration(String deepDuration) {
        this.deepDuration = deepDuration;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getLightHour() {
        return lightHour;
    }

    public void setLightHour(String lightHour) {
        this.lightHour = lightHour;
    }

    public String getSleepLine() {
        return sleepLine;
    }

    public void setSleepLine(String sleepLine) {
        this.sleepLine = sleepLine;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWakeTime() {
        return wakeTime;
    }

    public void setWakeTime(String wakeTime) {
        this.wakeTime = wakeTime;
    }

    public String getWakeUpTime() {
        return wakeUpTime;
    }

    public void setWakeUpTime(String wakeUpTime) {
        this.wakeUpTime = wakeUpTime;
    }



}
