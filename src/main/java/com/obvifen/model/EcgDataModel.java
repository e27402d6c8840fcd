/*
 * Serializable record of one recording: timing, signal settings, patient details, device and app
 * details, heart-rate results and status fields. equals and hashCode look only at id, so two
 * instances with the same id count as one in hash collections whatever their other fields hold.
 * compareTo ignores id and uses only timebegin, which it parses to milliseconds through TimeUtils.
 * Because ordering and equality read different fields, two records with equal begin times compare
 * as 0 even when their ids differ, and a sorted set keeps only one of them.
 */
package com.obvifen.model;

import com.obvifen.utils.TimeUtils;

import java.io.Serializable;

/**
 * Comparable is used raw, so compareTo receives an Object and casts it.
 */
public class EcgDataModel implements Serializable,Comparable{
    /**
     * This is the identity key for equals and hashCode, and both unbox it, so it must be non-null
     * before either is called.
     */
    public Integer id;
    public long userid;
    public short dataversion;
    /**
     * This is a text begin time, and compareTo turns it into milliseconds through
     * TimeUtils.parseMillis.
     */
    public String timebegin;
    public String timeend;
    public String timeuploadbegin;
    public String timeuploadend;
    public int timeanalysis;
    public Short type;
    public short samplingrate;
    public float resolution;
    public short channelcount;
    public String channelname;
    public String birthday;
    public Integer gender;
    public short race;
    public byte ispregnancy;
    public byte signalquality;
    public Byte autoanalysisquality;
    public Byte auditstatus;
    public Byte readstatus;
    public String readtime;
    public String conclusiony;
    public Long conclusionydoctorid;
    public String conclusionytime;
    public Long auditdoctorid;
    public String audittime;
    public Long monitordoctorid;
    public Short status;
    public String appversion;
    public short appostype;
    public String apposversion;
    public String apposnetwork;
    public String fpserialnumber;
    public String fpfirmwareversion;
    public String fpbluetoothname;
    public String fpmodel;
    public Short fphighpassfiltervalue;
    public Short fpnotchfilter;
    public Short avgheartrate;
    public String remark;
    public String agentCode;
    public Double lat;
    public Double lng;
    public String code;
    public Integer maxheartrate;
    public Integer minheartrate;
    public Float score;
    public Boolean vip;
    public String scoreDesc;
    public String phoneModel;
    public String network;
    public Integer closeType; //关闭类型
    public Integer offlineType; //异常类型
    public String level;

    /**
     * The output covers every field and quotes most text values, though level is printed without
     * quotes; unset boxed fields print as null.
     */
    @Override
    public String toString() {
        return "EcgDataModel{" +
                "id=" + id +
                ", userid=" + userid +
                ", dataversion=" + dataversion +
                ", timebegin='" + timebegin + '\'' +
                ", timeend='" + timeend + '\'' +
                ", timeuploadbegin='" + timeuploadbegin + '\'' +
                ", timeuploadend='" + timeuploadend + '\'' +
                ", timeanalysis=" + timeanalysis +
                ", type=" + type +
                ", samplingrate=" + samplingrate +
                ", resolution=" + resolution +
                ", channelcount=" + channelcount +
                ", channelname='" + channelname + '\'' +
                ", birthday='" + birthday + '\'' +
                ", gender=" + gender +
                ", race=" + race +
                ", ispregnancy=" + ispregnancy +
                ", signalquality=" + signalquality +
                ", autoanalysisquality=" + autoanalysisquality +
                ", auditstatus=" + auditstatus +
                ", readstatus=" + readstatus +
                ", readtime='" + readtime + '\'' +
                ", conclusiony='" + conclusiony + '\'' +
                ", conclusionydoctorid=" + conclusionydoctorid +
                ", conclusionytime='" + conclusionytime + '\'' +
                ", auditdoctorid=" + auditdoctorid +
                ", audittime='" + audittime + '\'' +
                ", monitordoctorid=" + monitordoctorid +
                ", status=" + status +
                ", appversion='" + appversion + '\'' +
                ", appostype=" + appostype +
                ", apposversion='" + apposversion + '\'' +
                ", apposnetwork='" + apposnetwork + '\'' +
                ", fpserialnumber='" + fpserialnumber + '\'' +
                ", fpfirmwareversion='" + fpfirmwareversion + '\'' +
                ", fpbluetoothname='" + fpbluetoothname + '\'' +
                ", fpmodel='" + fpmodel + '\'' +
                ", fphighpassfiltervalue=" + fphighpassfiltervalue +
                ", fpnotchfilter=" + fpnotchfilter +
                ", avgheartrate=" + avgheartrate +
                ", remark='" + remark + '\'' +
                ", agentCode='" + agentCode + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", code='" + code + '\'' +
                ", maxheartrate=" + maxheartrate +
                ", minheartrate=" + minheartrate +
                ", score=" + score +
                ", vip=" + vip +
                ", scoreDesc='" + scoreDesc + '\'' +
                ", phoneModel='" + phoneModel + '\'' +
                ", network='" + network + '\'' +
                ", closeType=" + closeType +
                ", offlineType=" + offlineType +
                ", level=" + level +
                '}';
    }


    /**
     * This delegates to id.hashCode(), so it matches equals, which also compares only id; a null
     * id throws NullPointerException here.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * The identity check short-circuits first; otherwise only another EcgDataModel with an equal
     * id matches, and the call throws if this id is null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if(obj != null && obj instanceof EcgDataModel) {
            EcgDataModel data = (EcgDataModel)obj;
            return id.equals(data.id);
        }
        return false;
    }


    // Newest records first: ordered by begin time, descending
    @Override
    public int compareTo(Object o) {
        // A non-EcgDataModel argument throws ClassCastException here.
        EcgDataModel data = (EcgDataModel)o;
        // The parsed values are unboxed in the subtraction below, so a null result from either
        // parse would throw NullPointerException.
        Long l1 = TimeUtils.parseMillis(timebegin);
        Long l2 = TimeUtils.parseMillis(data.timebegin);
        // For example, if this record begins at 1000 ms and the other at 2000 ms, r is 1000, so
        // the method returns 1 and this record sorts after the later one.
        long r = l2 - l1;
        // The long gap is mapped to -1, 0 or 1 rather than cast to int, because a millisecond gap
        // beyond the int range would wrap and flip the sign.
        if(r > 0) {
            return 1;
        }else if (r < 0) {
            return -1;
        }else {
            return 0;
        }
    }
}
