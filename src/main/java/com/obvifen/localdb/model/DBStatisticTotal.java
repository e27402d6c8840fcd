/*
 * Holds one summary entry: ids, a totalStatistic text, startTime and totalTime, a workModel value,
 * a userSign text, an isDoctorReport value, report text and abnormal text. All are public fields
 * with plain getters and setters. id and userId are boxed and may be null. recordId, startTime,
 * totalTime, workModel and isDoctorReport are primitives that read 0 until set. toString renders
 * every field on one line.
 */
package com.obvifen.localdb.model;

public class DBStatisticTotal {

    public Long id;
    /**
     * Because recordId is primitive, an instance built with the no-argument constructor reads 0
     * here rather than null, so an unset value looks the same as an explicit 0.
     */
    public long recordId;
    public Long userId;
    public String totalStatistic;
    public long startTime;
    public long totalTime;
    public int workModel;
    public String userSign;
    /**
     * Stored as an int, so any int value is accepted; nothing in this class limits it to 0 and 1.
     */
    public int isDoctorReport;
    public String reportContent;
    public String abnormal;

    /**
     * Arguments are assigned in declaration order. id and userId accept null, while the primitive
     * parameters cannot take null.
     */
    public DBStatisticTotal(Long id, long recordId, Long userId, String totalStatistic, long startTime,
                            long totalTime, int workModel, String userSign, int isDoctorReport, String reportContent, String abnormal) {
        this.id = id;
        this.recordId = recordId;
        this.userId = userId;
        this.totalStatistic = totalStatistic;
        this.startTime = startTime;
        this.totalTime = totalTime;
        this.workModel = workModel;
        this.userSign = userSign;
        this.isDoctorReport = isDoctorReport;
        this.reportContent = reportContent;
        this.abnormal = abnormal;
    }

    public DBStatisticTotal() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getRecordId() {
        return this.recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getTotalStatistic() {
        return this.totalStatistic;
    }

    public void setTotalStatistic(String totalStatistic) {
        this.totalStatistic = totalStatistic;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTotalTime() {
        return this.totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public int getWorkModel() {
        return this.workModel;
    }

    public void setWorkModel(int workModel) {
        this.workModel = workModel;
    }

    public String getUserSign() {
        return this.userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public int getIsDoctorReport() {
        return this.isDoctorReport;
    }

    public void setIsDoctorReport(int isDoctorReport) {
        this.isDoctorReport = isDoctorReport;
    }

    public String getReportContent() {
        return this.reportContent;
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    public String getAbnormal() {
        return this.abnormal;
    }

    public void setAbnormal(String abnormal) {
        this.abnormal = abnormal;
    }


    @Override
    public String toString() {
        // Only the five String fields are quoted. Numeric fields print bare, and an unset id or
        // userId prints as null without quotes, as in DBStatisticTotal{id=null, recordId=0, ...}.
        return "DBStatisticTotal{" +
                "id=" + id +
                ", recordId=" + recordId +
                ", userId=" + userId +
                ", totalStatistic='" + totalStatistic + '\'' +
                ", startTime=" + startTime +
                ", totalTime=" + totalTime +
                ", workModel=" + workModel +
                ", userSign='" + userSign + '\'' +
                ", isDoctorReport=" + isDoctorReport +
                ", reportContent='" + reportContent + '\'' +
                ", abnormal='" + abnormal + '\'' +
                '}';
    }
}
