/*
 * Bean holding one heart-rate-variability result: an ecgId, counts, a pressure index and fourteen
 * float metrics. Each private field has a plain getter and setter whose names keep the field's
 * exact casing, such as getrMSSD and getNN_RR. Nothing here computes or checks any value; whoever
 * fills the object supplies every metric, and toString prints them all on one line.
 */
package com.obvifen.model;

public class HRVModel {
    public int getEcgId() {
        return ecgId;
    }

    /**
     * Like every setter here, this stores the value with no range check.
     */
    public void setEcgId(int ecgId) {
        this.ecgId = ecgId;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public float getPressureIndex() {
        return pressureIndex;
    }

    /**
     * Any float is accepted, including a negative value or NaN.
     */
    public void setPressureIndex(float pressureIndex) {
        this.pressureIndex = pressureIndex;
    }

    public float getNN_RR() {
        return NN_RR;
    }

    public void setNN_RR(float NN_RR) {
        this.NN_RR = NN_RR;
    }

    public float getAVNN() {
        return AVNN;
    }

    public void setAVNN(float AVNN) {
        this.AVNN = AVNN;
    }

    public float getSDNN() {
        return SDNN;
    }

    public void setSDNN(float SDNN) {
        this.SDNN = SDNN;
    }

    public float getSDANN() {
        return SDANN;
    }

    public void setSDANN(float SDANN) {
        this.SDANN = SDANN;
    }

    public float getSDNNIDX() {
        return SDNNIDX;
    }

    public void setSDNNIDX(float SDNNIDX) {
        this.SDNNIDX = SDNNIDX;
    }

    public float getrMSSD() {
        return rMSSD;
    }

    public void setrMSSD(float rMSSD) {
        this.rMSSD = rMSSD;
    }

    public float getpNN20() {
        return pNN20;
    }

    /**
     * The value is stored as given; for example, setpNN50(150f) is kept even though it is outside
     * 0–100.
     */
    public void setpNN20(float pNN20) {
        this.pNN20 = pNN20;
    }

    public float getpNN50() {
        return pNN50;
    }

    public void setpNN50(float pNN50) {
        this.pNN50 = pNN50;
    }

    public float getTOT_PWR() {
        return TOT_PWR;
    }

    public void setTOT_PWR(float TOT_PWR) {
        this.TOT_PWR = TOT_PWR;
    }

    public float getULF_PWR() {
        return ULF_PWR;
    }

    public void setULF_PWR(float ULF_PWR) {
        this.ULF_PWR = ULF_PWR;
    }

    public float getVLF_PWR() {
        return VLF_PWR;
    }

    public void setVLF_PWR(float VLF_PWR) {
        this.VLF_PWR = VLF_PWR;
    }

    public float getLF_PWR() {
        return LF_PWR;
    }

    public void setLF_PWR(float LF_PWR) {
        this.LF_PWR = LF_PWR;
    }

    public float getHF_PWR() {
        return HF_PWR;
    }

    public void setHF_PWR(float HF_PWR) {
        this.HF_PWR = HF_PWR;
    }

    public float getLF_HF() {
        return LF_HF;
    }

    /**
     * This stores the ratio directly, because nothing recomputes it from LF_PWR and HF_PWR, so the
     * two can disagree if set separately.
     */
    public void setLF_HF(float LF_HF) {
        this.LF_HF = LF_HF;
    }

    /**
     * All fields are primitive, so an instance that was never filled reports 0 rather than null,
     * and a real zero cannot be told apart from a missing value.
     */
    private int ecgId; //心电ID
    private int recordCount; // 记录数
    private int number;
    private float pressureIndex;

    /**
     * These fourteen metrics are independent floats, and no field is derived from another inside
     * this class.
     */
    private float NN_RR;
    private float AVNN;
    private float SDNN; //正常窦性心搏间期的标准差
    private float SDANN;
    private float SDNNIDX;
    private float rMSSD;
    private float pNN20;
    private float pNN50;
    private float TOT_PWR;
    private float ULF_PWR;
    private float VLF_PWR;
    private float LF_PWR;
    private float HF_PWR;
    private float LF_HF;

    /**
     * Fields appear in declaration order, so the whole result can be logged on a single line.
     */
    @Override
    public String toString() {
        return "HRVModel{" +
                "ecgId=" + ecgId +
                ", recordCount=" + recordCount +
                ", number=" + number +
                ", pressureIndex=" + pressureIndex +
                ", NN_RR=" + NN_RR +
                ", AVNN=" + AVNN +
                ", SDNN=" + SDNN +
                ", SDANN=" + SDANN +
                ", SDNNIDX=" + SDNNIDX +
                ", rMSSD=" + rMSSD +
                ", pNN20=" + pNN20 +
                ", pNN50=" + pNN50 +
                ", TOT_PWR=" + TOT_PWR +
                ", ULF_PWR=" + ULF_PWR +
                ", VLF_PWR=" + VLF_PWR +
                ", LF_PWR=" + LF_PWR +
                ", HF_PWR=" + HF_PWR +
                ", LF_HF=" + LF_HF +
                '}';
    }
}
