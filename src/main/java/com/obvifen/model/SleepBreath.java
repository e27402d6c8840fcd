package com.obvifen.model;

/**
 * One sleep-apnea (OSA) episode of a record, as a row of the report's OSA table: begin and end as
 * formatted date-times and the duration as a clock text. The adapter reads the fields directly.
 */
public class SleepBreath {
    /**
     * ecgId is an int and is set only through setEcgId. The three-argument constructor leaves it
     * at 0.
     */
    public int ecgId;
    public String beginTime;
    public String endTime;
    public String duration;

    /**
     * All text fields stay null and ecgId stays 0 until the setters fill them.
     */
    public SleepBreath() {
    }

    public SleepBreath(String beginTime, String endTime, String duration) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.duration = duration;
    }

    public void setEcgId(int ecgId) {
        this.ecgId = ecgId;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "SleepBreath{" +
                "ecgId=" + ecgId +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }
}
