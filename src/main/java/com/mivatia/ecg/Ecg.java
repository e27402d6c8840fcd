/*
 * Wraps a native ECG analysis engine: a constructor creates the native instance and keeps its
 * handle, addPoint or addPoint4ReAnalyze feed it one multi-channel sample at a time, and close
 * terminates it. The private on* methods pass results to registered DetectHandler objects on a
 * cached thread pool, and they deliver nothing while the init parameters mark pre-analysis step 1.
 * The handle is shared state, guarded by synchronizing on this instance. Once close sets the
 * handle to 0, the add methods return echoed input instead of calling native code. convert2Result
 * turns a StatisticElement into a numbered text summary.
 */
package com.mivatia.ecg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.StringUtil;

public final class Ecg {

    /**
     * Returns the handle of a new native instance; the constructors store it in nativeECG, and the
     * handle-taking native methods below receive that stored value.
     */
    public native long initEcg(short samplingRate, float gain, short channels, boolean bIsAC, short nLPF, float fHPF, byte leadMapping,
                               long ecgId, boolean isDefibrillation, EcgParameters.StrEJSTpos ejstPos);

    /**
     * Reached only through initEcg2, which first records the parameters that preAnalysis and the
     * callback gate read.
     */
    private native long InitEcg2(EcgParameters.InitParam start);


    /**
     * Frees the native instance; close calls it under the instance lock and then zeroes the
     * handle, so the same handle is never passed twice.
     */
    private native void term(long ecgId);

    public native void setACF0(short value);

    public native void enablePACER(boolean isOpen);

    public native void setTriggerEvent(EcgParameters.StrTriggerEvent event);

    public native void setVentricularEventPara(EcgParameters.StrVentricularEventSetting setting);

    public native void setSupraVentricularEventPara(EcgParameters.StrSupraVentricularEventSetting setting);

    public native void setAFdetPara(EcgParameters.StrAFdetPara para);

    public native void setSTdetectPara(EcgParameters.StrSTdetectPara para);

    public native void setSinusEventPara(EcgParameters.StrSinusEventSetting setting);

    public native void setPACEeventPara(EcgParameters.StrTH_PACE_Event event);

    public native void setAsysPasMisEventPara(EcgParameters.StrTH_Asys_Pas_Mis event);

    private native StatisticElement getTempTotalResult(long ecgId);

    /**
     * Takes no handle argument, unlike term or getTempTotalResult; addPoint calls it only while
     * nativeECG is non-zero and under the instance lock.
     */
    private native OutPointsInfo addPoint2(byte sqa, boolean nIsPACE, short[] adcData);

    private native OutPointsInfo addPoint3(byte sqa, boolean nIsPACE, short[] adcData, EcgParameters.StrRAinput ainput);

    private native void setBeatTemplates(EcgParameters.StrBeatTempInput[] beatTempAr);

    private native TrendElement.StrHRhist getHRHistInner(long ecgID);

    private native void PreAnalysis(EcgParameters.InitParam initParam);

    public native float getVersion();

    native private int getHR(long ecgId);

    public static native byte[] filter(byte[] sample, short nSamPerSec, short lowCut, byte channels);

    /**
     * 设置密钥
     *
     * @param key 32位十六进制字符串
     */
    public static void initSign(String key) {
        // A key that is null or not exactly 32 characters is ignored without any error, so sign is
        // never reached with it; a valid key is converted from hex to bytes first.
        if (!(key == null || key.length() != 32)) {
            byte[] bytes = StringUtil.hex2Bytes(key);
            sign(bytes);
        }
    }

    private static native void sign(byte[] key);

    static {
        // A load failure is only printed together with the library search path, so the class still
        // initializes and the failure shows up later as an UnsatisfiedLinkError on the first
        // native call.
        try {
            System.loadLibrary("native-lib");
        } catch (Throwable e) {
            System.out.println(System.getProperty("java.library.path"));
            e.printStackTrace();
        }
    }

    /**
     * Set only on the InitParam path; while it is null, every callback is delivered, and
     * preAnalysis passes null to native code.
     */
    private EcgParameters.InitParam initParam;

    /**
     * Each callback for each handler is submitted as its own task, so delivery is asynchronous and
     * handlers get no guaranteed order between callbacks.
     */
    private final ExecutorService executorCB = Executors.newCachedThreadPool();
    public Long ecgId;
    /**
     * Native handle; 0 means the instance was never created or was already terminated, and both
     * the add methods and close test it under the instance lock.
     */
    private long nativeECG = 0;
    /**
     * Counts milliseconds of fed signal, not wall time: each added point adds 1000 / samplingRate.
     */
    private int costTime = 0;
    private long lastAccess = 0;
    private final List<DetectHandler> handlers = new ArrayList<>();
    /**
     * Used only to derive the per-point cost; the default 125 Hz gives 8 ms per point.
     */
    private int samplingRate = 125;
    public int lastPackIndex = 0;
    private short channels = 1;

    /**
     * 初始化ECG计算部分，采样率为125
     *
     * @param channels         导联数量
     * @param ecgId            EcgAlarm对应的ID，需要保证唯一性
     * @param isDefibrillation 是不是除颤
     */
    public Ecg(int channels, long ecgId, boolean isDefibrillation) {
        // Fixes 125 Hz, gain 4.8828, bIsAC false, nLPF 50, fHPF 0.5, lead mapping 0 and a null
        // ejstPos; initParam stays null, so no callback is ever gated.
        this.samplingRate = 125;
        this.channels = (short) channels;
        this.nativeECG = initEcg((short) 125, 4.8828f, this.channels, false, (short) 50, 0.5f, (byte) 0, ecgId, isDefibrillation, null);
    }

    /**
     * Performs the same native setup as the three-argument constructor.
     */
    public Ecg(int channels, long ecgId, boolean isDefibrillation, EcgParameters.StrArrhythmiaEnable strArrhythmiaEnable) {
        this.samplingRate = 125;
        this.channels = (short) channels;
        this.nativeECG = initEcg((short) 125, 4.8828f, this.channels, false, (short) 50, 0.5f, (byte) 0, ecgId, isDefibrillation, null);
    }

    public Ecg(EcgParameters.InitParam param) {
        // Unlike the other constructors, this one goes through initEcg2, which also stores param,
        // so that preAnalysis and the pre-analysis gate on callbacks can use it.
        this.samplingRate = param.samplingRate;
        this.channels = param.channelCount;
        this.nativeECG = initEcg2(param);
    }

    public Ecg(short samplingRate, float fAmp, short channels, boolean bIsAC, short nLPF, float fHPF, byte leadMapping,
               long ecgId, boolean isDefibrillation, EcgParameters.StrEJSTpos ejstPos) {
        // Passes every setting straight to initEcg; initParam stays null, so callbacks are never
        // suppressed.
        this.samplingRate = samplingRate;
        this.nativeECG = initEcg(samplingRate, fAmp, channels, bIsAC, nLPF, fHPF, leadMapping, ecgId, isDefibrillation, ejstPos);
        this.channels = channels;
    }

    /**
     * For example, 250 points at 125 Hz give 250 × 8 = 2000 ms.
     */
    public int getCostTime() {
        return costTime;
    }

    /**
     * 获取心电总统计
     *
     * @return 统计对象
     */
    public StatisticElement getTotalStatistic() {
        // Reads the running native totals for this handle; convert2Result can turn the returned
        // object into report text.
        return getTempTotalResult(nativeECG);
    }

    /**
     * Because this method is public, calling it on a live instance replaces initParam and returns
     * a new handle that is not stored in nativeECG.
     */
    public long initEcg2(EcgParameters.InitParam initParam) {
        this.initParam = initParam;
        return InitEcg2(initParam);
    }

    /**
     * Must come after initEcg2 or the InitParam constructor; otherwise initParam is null and that
     * null is what reaches native code.
     */
    public void preAnalysis() {
        PreAnalysis(initParam);
    }

    /**
     * 增加一个分析点
     */
    public OutPointsInfo addPoint(byte sqa, boolean isPace, short[] adcData) {
        this.lastAccess = System.currentTimeMillis();
        // Integer division: 125 Hz gives 8 ms, any rate above 1000 gives 0 so costTime stops
        // growing, and a rate of 0 throws ArithmeticException.
        int cost = 1000 / samplingRate;
        costTime += cost;
        OutPointsInfo result = null;
        // The lock stops close from terminating the handle while a point is being analysed, so
        // native code never sees a freed instance.
        synchronized (this) {
            if (nativeECG != 0 && !(adcData == null || adcData.length <= 0))
                result = addPoint2(sqa, isPace, adcData);
        }
        // Reached after close, for null or empty adcData, or when the native call returns null;
        // the echo keeps the caller's data and flags with a one-element SQA array, whatever the
        // channel count.
        if (result == null) {
            result = new OutPointsInfo();
            result.pnSQA = new byte[1];
            result.nIsPACE = isPace;
            result.pnSQA[0] = sqa;
            result.ecgPoint = adcData;
        }
        return result;
    }

    /**
     * 增加复分析采样点
     */
    public OutPointsInfo addPoint4ReAnalyze(byte sqa, boolean isPace, short[] adcData, EcgParameters.StrRAinput reAnalyzeInput) {
        // Follows the same flow and fallback as addPoint, but reAnalyzeInput is sent to native
        // code with each point.
        this.lastAccess = System.currentTimeMillis();
        int cost = 1000 / samplingRate;
        costTime += cost;
        OutPointsInfo result = null;
        synchronized (this) {
            if (nativeECG != 0 && !(adcData == null || adcData.length <= 0))
                result = addPoint3(sqa, isPace, adcData, reAnalyzeInput);
        }
        if (result == null) {
            result = new OutPointsInfo();
            result.pnSQA = new byte[1];
            result.nIsPACE = isPace;
            result.pnSQA[0] = sqa;
            result.ecgPoint = adcData;
        }
        return result;
    }

    public void addBeatTemplates(EcgParameters.StrBeatTempInput[] beatTempAr) {
        // Null or empty arrays are skipped rather than sent to native code.
        if (beatTempAr != null && beatTempAr.length > 0) {
            setBeatTemplates(beatTempAr);
        }
    }

    public TrendElement.StrHRhist getHRHist() {
        return getHRHistInner(nativeECG);
    }


    public void addDetectHandler(DetectHandler handler) {
        // Duplicates are kept, so a handler added twice receives every callback twice; remove
        // drops only its first occurrence.
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    public void removeDetectHandler(DetectHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    /**
     * Nothing is sent while initParam marks pre-analysis step 1; otherwise each handler gets its
     * own pool task, and a Throwable from one handler is printed without affecting the others or
     * the caller.
     */
    private void onDetectQRS(final QrsInfo info) {
        if (initParam == null || initParam.preAnalysisStep != 1) {
            for (final DetectHandler handler : handlers) {
                executorCB.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.onDetectQRS(info);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void onDetectEventBegin(final EventInfo info) {
        if (initParam == null || initParam.preAnalysisStep != 1) {
            for (final DetectHandler handler : handlers) {
                executorCB.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.onDetectEventBegin(info);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void onDetectEventEnd(final EventInfo info) {
        if (initParam == null || initParam.preAnalysisStep != 1) {
            for (final DetectHandler handler : handlers) {
                executorCB.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.onDetectEventEnd(info);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Besides the trend, it pushes a fresh overall heart-rate histogram to every handler after
     * each trend.
     */
    private void onGetTrend(final TrendElement info) {
        if (initParam == null || initParam.preAnalysisStep != 1) {
            for (final DetectHandler handler : handlers) {
                executorCB.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.onGetTrend(info);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // The histogram is fetched from native code on the calling thread before any task
            // runs, so all handlers get the same snapshot taken right after this trend.
            final TrendElement.StrHRhist hrHist = getHRHist();
            for (final DetectHandler handler : handlers) {
                executorCB.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.onGetTotalHRHist(hrHist);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Uses the same pre-analysis gate and per-handler pool delivery as the other dispatchers.
     */
    private void onGetIntervalStatistic(final StatisticElement info) {
        if (initParam == null || initParam.preAnalysisStep != 1) {
            for (final DetectHandler handler : handlers) {
                executorCB.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.onGetIntervalStatistic(info);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void onGetTotalStatistic(final StatisticElement info) {
        if (initParam == null || initParam.preAnalysisStep != 1) {
            for (final DetectHandler handler : handlers) {
                executorCB.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.onGetTotalStatistic(info);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * A second call finds the handle already 0, so it skips the native part and only clears the
     * handlers again.
     */
    public void close() {
        synchronized (this) {
            if (nativeECG != 0) {
                // The final histogram is delivered synchronously here rather than through the
                // pool, so handlers get it before term frees the instance; a throwing handler
                // cannot prevent termination.
                final TrendElement.StrHRhist hrHist = getHRHist();
                for (final DetectHandler handler : handlers) {
                    try {
                        handler.onGetTotalHRHist(hrHist);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                term(nativeECG);
                nativeECG = 0;
            }
        }
        // Pool tasks queued earlier still hold their handler, so they may run after close returns.
        handlers.clear();
    }

    /**
     * Passes the stored handle as it is, which is 0 after close.
     */
    public int getAverageHR() {
        return getHR(nativeECG);
    }

    /**
     * Writes numbered lines such as "1、label" ending in CRLF, with the counter nItemID carried
     * across sections so the numbers stay consecutive. The sections come in a fixed order:
     * asystole and VF/VT, sinus, ventricular, supraventricular, pacemaker rhythm, pacemaker
     * faults, ST, and AF. With only bradycardia and AF present, the result is "1、窦性心动过缓" then
     * "2、房颤", each followed by CRLF.
     */
    public static String convert2Result(StatisticElement ret, boolean isDetail) {
        StringBuilder save = new StringBuilder();

        int nItemID = 1;
        if (isDetail) {
            if (0 != ret.ListAsysPasMis.AsysList.nEventNum) {
                save.append(nItemID).append("、").append("停搏").append("\r\n");
                ++nItemID;
            }
            if (0 != ret.ListVFVTA.nEventNum) {
                save.append(nItemID).append("、").append("室颤/室速").append("\r\n");
                ++nItemID;
            }
        }
        // All three sinus findings share one numbered line, and the first flag stops a separator
        // from leading it.
        if (0 != ret.ListSinusEvent.BRDList.nEventNum
                || 0 != ret.ListSinusEvent.TACList.nEventNum
                || 0 != ret.ListSinusEvent.IREGList.nEventNum) {
            save.append(nItemID).append("、");
            ++nItemID;
            boolean first = true;
            if (0 != ret.ListSinusEvent.BRDList.nEventNum) {
                save.append("窦性心动过缓");
                first = false;
            }
            if (0 != ret.ListSinusEvent.TACList.nEventNum) {
                if (!first) save.append("、");
                save.append("窦性心动过速");
                first = false;
            }
            if (0 != ret.ListSinusEvent.IREGList.nEventNum) {
                if (!first) save.append("、");
                save.append("窦性心律不齐");
                first = false;
            }
            save.append("\r\n");
        }
        // In detail mode one numbered line lists every non-empty PVC sub-list, with single PVCs
        // last; in summary mode only the single-PVC label is written, and it takes its own number
        // there because no prefix was written.
        if (0 != ret.ListPVC.nEventNum) {
            boolean first = true;
            if (isDetail) {
                save.append(nItemID).append("、").append("室性心律失常，呈");
                ++nItemID;
                if (0 != ret.ListPVC.VTAlist.nEventNum) {
                    save.append("室性心动过速");
                    first = false;
                }
                if (0 != ret.ListPVC.VBRDlist.nEventNum) {
                    if (!first) save.append("、");
                    save.append("室性心动过缓");
                    first = false;
                }
                if (0 != ret.ListPVC.NSVTlist.nEventNum) {
                    if (!first) save.append("、");
                    save.append("非持续性室速");
                    first = false;
                }
                if (0 != ret.ListPVC.VRTlist.nEventNum) {
                    if (!first) save.append("、");
                    save.append("室性节律");
                    first = false;
                }
                if (0 != ret.ListPVC.RUNlist.nEventNum) {
                    if (!first) save.append("、");
                    save.append("多连发室早");
                    first = false;
                }
                if (0 != ret.ListPVC.CPTlist.nEventNum) {
                    if (!first) save.append("、");
                    save.append("室性成对");
                    first = false;
                }
                if (0 != ret.ListPVC.MTIlist.nEventNum) {
                    if (!first) save.append("、");
                    save.append("多形PVCs");
                    first = false;
                }
                if (0 != ret.ListPVC.BGMlist.nEventNum) {
                    if (!first) save.append("、");
                    save.append("室性二联律");
                    first = false;
                }
                if (0 != ret.ListPVC.TGMlist.nEventNum) {
                    if (!first) save.append("、");
                    save.append("室性三联律");
                    first = false;
                }
            }
            // In detail mode the prefix and number are already written, so only a separator is
            // added, and only if an earlier subtype matched.
            if (0 != ret.ListPVC.VPBlist.nEventNum) {
                if (isDetail) {
                    if (!first) save.append("、");
                } else {
                    save.append(nItemID).append("、");
                    ++nItemID;
                }
                save.append("室性单发");
            }
            save.append("\r\n");
        }

        // SVPB checks use nBeatsNum, while the other lists use nEventNum.
        if (0 != ret.ListSVPB.nBeatsNum) {
            // Unlike the ventricular section, this header and all its subtypes are written in both
            // modes.
            save.append(nItemID).append("、").append("室上性心律失常，呈");
            ++nItemID;
            boolean firstSv = true;
            if (0 != ret.ListSVPB.SVTAlist.nBeatsNum) {
                save.append("室上性过速");
                firstSv = false;
            }
            if (0 != ret.ListSVPB.SVCPTlist.nBeatsNum) {
                if (!firstSv) save.append("、");
                save.append("室上性成对");
                firstSv = false;
            }
            if (0 != ret.ListSVPB.SVBGMlist.nBeatsNum) {
                if (!firstSv) save.append("、");
                save.append("室上性二联律");
                firstSv = false;
            }
            if (0 != ret.ListSVPB.SVTGMlist.nBeatsNum) {
                if (!firstSv) save.append("、");
                save.append("室上性三联律");
                firstSv = false;
            }
            if (0 != ret.ListSVPB.SVPBlist.nBeatsNum) {
                if (!firstSv) save.append("、");
                save.append("室上性单发");
                firstSv = false;
            }
            save.append("\r\n");
        }
        if (isDetail) {
            // Pacemaker rhythm requires both a non-zero beat total and non-zero paced beats; the
            // three pacing modes are then listed by their own counters.
            if (0 != ret.ListBeat.nTotalNum && 0 != ret.ListBeat.nPaceBeatNum) {
                save.append(nItemID).append("、").append("起搏器节律：");
                ++nItemID;
                boolean firstPace = true;
                if (0 != ret.ListBeat.nPaNum) {
                    save.append("心房起搏");
                    firstPace = false;
                }
                if (0 != ret.ListBeat.nPvNum) {
                    if (!firstPace) save.append("、");
                    save.append("心室起搏");
                    firstPace = false;
                }
                if (0 != ret.ListBeat.nPavNum) {
                    if (!firstPace) save.append("、");
                    save.append("双腔起搏");
                    firstPace = false;
                }
                save.append("\r\n");
            }
            // Any one of the three pacing-failure lists is enough to produce a line, and its
            // failures are joined like the other sections.
            if (0 != ret.ListPACE.PNCList.nEventNum ||
                    0 != ret.ListPACE.PNPList.nEventNum ||
                    0 != ret.ListPACE.PNSList.nEventNum) {
                save.append(nItemID).append("、").append("起搏器：");
                ++nItemID;
                boolean firstPace = true;
                if (0 != ret.ListPACE.PNCList.nEventNum) {
                    save.append("夺获失败");
                    firstPace = false;
                }
                if (0 != ret.ListPACE.PNPList.nEventNum) {
                    if (!firstPace) save.append("、");
                    save.append("输出失败");
                    firstPace = false;
                }
                if (0 != ret.ListPACE.PNSList.nEventNum) {
                    if (!firstPace) save.append("、");
                    save.append("感知失败");
                    firstPace = false;
                }
                save.append("\r\n");
            }
        }

        int nEventNumVS = 0;
        // ST events are summed over every entry of the elevation and depression arrays, so an
        // event in any single entry counts.
        for (int i = 0; i < ret.ListSTE.length; ++i) {
            nEventNumVS += ret.ListSTE[i].STelement.nEventNum;
        }
        int nEventNumVT = 0;
        for (int i = 0; i < ret.ListSTD.length; ++i) {
            nEventNumVT += ret.ListSTD[i].STelement.nEventNum;
        }
        // ST is reported only in detail mode and only when beats were counted, so ST events with
        // nTotalNum 0 produce no line.
        if ((isDetail && (0 != nEventNumVS || 0 != nEventNumVT)) &&
                0 != ret.ListBeat.nTotalNum) {
            save.append(nItemID).append("、").append("ST异常：");
            ++nItemID;

            boolean firstSt = true;
            if (0 != nEventNumVS) {
                save.append("ST抬高");
                firstSt = false;
            }
            if (0 != nEventNumVT) {
                if (!firstSt) save.append("、");
                save.append("ST压低");
                firstSt = false;
            }
            save.append("\r\n");
        }
        // AF is the last section, so nItemID is not advanced after it.
        if (0 != ret.ListAF.AFelement.nEventNum) {
            save.append(nItemID).append("、").append("房颤").append("\r\n");
        }

        String result = save.toString();
        // An empty builder trims to length 0, so a result with no findings gets the fixed
        // no-abnormality line instead of an empty string.
        if (result.trim().length() < 2) result = "未见异常\r\n";
        return result;
    }
}
