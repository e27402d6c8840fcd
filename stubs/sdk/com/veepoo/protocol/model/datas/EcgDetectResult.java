// Stand-in for the VeePoo vpprotocol SDK (com.veepoo.protocol.model.datas), which no reachable registry serves: the summary
// measured from a finished ECG recording.
package com.veepoo.protocol.model.datas;

public class EcgDetectResult {
    private final boolean success;
    private final int aveHeart;
    private final int aveQT;
    private final int aveHrv;
    private final int aveResRate;
    private final int frequency;
    private final int drawfrequency;
    private final int duration;
    private final int leadSign;
    private final int progress;

    public EcgDetectResult(boolean success, int aveHeart, int aveQT, int aveHrv, int aveResRate, int frequency,
                           int drawfrequency, int duration, int leadSign, int progress) {
        this.success = success;
        this.aveHeart = aveHeart;
        this.aveQT = aveQT;
        this.aveHrv = aveHrv;
        this.aveResRate = aveResRate;
        this.frequency = frequency;
        this.drawfrequency = drawfrequency;
        this.duration = duration;
        this.leadSign = leadSign;
        this.progress = progress;
    }

    public boolean isSuccess() {
        return success;
    }

    /** Beats per minute. */
    public int getAveHeart() {
        return aveHeart;
    }

    /** Mean QT interval in ms. */
    public int getAveQT() {
        return aveQT;
    }

    /** Standard deviation of the RR intervals in ms. */
    public int getAveHrv() {
        return aveHrv;
    }

    /** Breaths per minute. */
    public int getAveResRate() {
        return aveResRate;
    }

    /** Sample rate of the ADC stream in Hz. */
    public int getFrequency() {
        return frequency;
    }

    /** Samples per second meant for drawing. */
    public int getDrawfrequency() {
        return drawfrequency;
    }

    /** Length of the recording in seconds. */
    public int getDuration() {
        return duration;
    }

    /** 1 when the electrodes gave a usable signal, 0 when not. */
    public int getLeadSign() {
        return leadSign;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        return "EcgDetectResult{success=" + success + ", aveHeart=" + aveHeart + ", aveQT=" + aveQT + ", aveHrv=" + aveHrv
                + ", aveResRate=" + aveResRate + ", frequency=" + frequency + ", drawfrequency=" + drawfrequency
                + ", duration=" + duration + ", leadSign=" + leadSign + ", progress=" + progress + "}";
    }
}
