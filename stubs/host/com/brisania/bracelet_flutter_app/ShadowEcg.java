// Host stand-in: the ECG analyser of native-lib behind com.mivatia.ecg.Ecg (registered for every test in
// src/test/resources/robolectric.properties). Only the natives the code calls are here; the others
// (setACF0, enablePACER, ...) stay Robolectric's no-ops. The static initializer (System.loadLibrary) is skipped.
// addPoint2 passes each sample through and finds R peaks in the samples it is given (baseline removed,
// adaptive threshold at half the recent peak, 250 ms refractory time). From the beats it reports, as the
// library does through Ecg's private callbacks: onDetectQRS per beat, sinus tachycardia (event 23) and
// bradycardia (24) once TH_TAC/TH_BRD of setSinusEventPara hold for nMinNum beats, and lead-off (48) while
// the samples carry the SQA flag for a second or more. getHR is the rate of the last eight RR intervals,
// getTempTotalResult the totals (ListHR mean/max/min, beat counts, the events) and term hands them to
// onGetTotalStatistic. filter returns the samples unchanged (the callers only display them).
package com.brisania.bracelet_flutter_app;

import com.mivatia.ecg.Ecg;
import com.mivatia.ecg.EcgParameters;
import com.mivatia.ecg.EventInfo;
import com.mivatia.ecg.OutPointsInfo;
import com.mivatia.ecg.QrsInfo;
import com.mivatia.ecg.QrsMeasureInfo;
import com.mivatia.ecg.StatisticElement;
import com.mivatia.ecg.TrendElement;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

@Implements(Ecg.class)
public class ShadowEcg {

    static final int TACHYCARDIA = 23, BRADYCARDIA = 24, LEAD_OFF = 48;
    private static final AtomicLong HANDLES = new AtomicLong(0x1000);

    @RealObject
    private Ecg ecg;

    private int fs = 125;
    private double decay = Math.exp(Math.log(0.5) / (2 * 125));
    private long startMillis;
    private short tacHr, tacNum, brdHr, brdNum;

    // detector
    private long n, learnFrom;
    private double base, envelope;
    private boolean learning = true;
    private long candidate = -1, lastR = -1;
    private double candidateValue;
    private final int[] recentRr = new int[8];
    private int recentCount;

    // totals
    private int beats, rrCount;
    private long rrSum;
    private int maxHr, maxHrPos, minHr, minHrPos;
    private final int[] histogram = new int[18];   // 30..200 bpm in steps of 10
    private final Episode tac = new Episode(TACHYCARDIA), brd = new Episode(BRADYCARDIA), leadOff = new Episode(LEAD_OFF);
    private long leadOffRun;
    private short maxTac, minBrd;
    private int maxTacPos, minBrdPos;

    /** One kind of episode: the current run, whether it was reported, and what the finished ones add up to. */
    private static final class Episode {
        final byte type;
        int run, events, duration, maxDuration, maxDurationPos;
        long start;
        boolean open;

        Episode(int type) {
            this.type = (byte) type;
        }
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public synchronized long initEcg(short samplingRate, float gain, short channels, boolean bIsAC, short nLPF, float fHPF,
                                     byte leadMapping, long ecgId, boolean isDefibrillation, EcgParameters.StrEJSTpos ejstPos) {
        fs = samplingRate > 0 ? samplingRate : 125;
        decay = Math.exp(Math.log(0.5) / (2 * fs));
        startMillis = ecgId;
        return HANDLES.incrementAndGet();
    }

    @Implementation
    public synchronized void setSinusEventPara(EcgParameters.StrSinusEventSetting setting) {
        if (setting.TH_TAC != null) {
            tacHr = setting.TH_TAC.nMinHR;
            tacNum = setting.TH_TAC.nMinNum;
        }
        if (setting.TH_BRD != null) {
            brdHr = setting.TH_BRD.nMaxHR;
            brdNum = setting.TH_BRD.nMinNum;
        }
    }

    @Implementation
    protected synchronized OutPointsInfo addPoint2(byte sqa, boolean isPace, short[] adcData) {
        analyse(sqa != 0, adcData[0]);
        n++;
        OutPointsInfo out = new OutPointsInfo();
        out.ecgPoint = adcData.clone();
        out.pnSQA = new byte[adcData.length];
        Arrays.fill(out.pnSQA, sqa);
        out.nIsPACE = isPace;
        return out;
    }

    @Implementation
    protected synchronized int getHR(long handle) {
        int count = Math.min(recentCount, recentRr.length);
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += recentRr[i];
        }
        return count == 0 ? 0 : (int) Math.round(60.0 * fs * count / sum);
    }

    @Implementation
    protected synchronized TrendElement.StrHRhist getHRHistInner(long handle) {
        TrendElement.StrHRhist hist = new TrendElement.StrHRhist();
        hist.nArrHRhistBPM = new int[histogram.length];
        for (int i = 0; i < histogram.length; i++) {
            hist.nArrHRhistBPM[i] = 30 + 10 * i;
        }
        hist.nArrHRhistVal = histogram.clone();
        return hist;
    }

    @Implementation
    protected synchronized StatisticElement getTempTotalResult(long handle) {
        StatisticElement s = new StatisticElement();
        fill(s, s);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startMillis);
        s.ListInitTime.nHour = (byte) start.get(Calendar.HOUR_OF_DAY);
        s.ListInitTime.nMinute = (byte) start.get(Calendar.MINUTE);
        s.ListInitTime.nSecond = (byte) start.get(Calendar.SECOND);
        s.nListNum = 1;
        s.fAlgoDataStrVersion = 1.0;
        if (rrCount > 0) {
            s.ListHR.nMeanHR = (int) Math.round(60.0 * fs * rrCount / rrSum);
            s.ListHR.nMaxHR = maxHr;
            s.ListHR.nMaxHRpos = maxHrPos;
            s.ListHR.nMinHR = minHr;
            s.ListHR.nMinHRpos = minHrPos;
        }
        s.ListBeat.nTotalNum = beats;
        s.ListBeat.nNormalNum = beats;
        copy(tac, s.ListSinusEvent.TACList);
        copy(brd, s.ListSinusEvent.BRDList);
        copy(leadOff, s.ListSQA[0].LeadOffList);
        s.ListSinusEvent.nMaxTAC = maxTac;
        s.ListSinusEvent.nMaxTACpos = maxTacPos;
        s.ListSinusEvent.nMinBRD = minBrd;
        s.ListSinusEvent.nMinBRDpos = minBrdPos;
        return s;
    }

    @Implementation
    protected void term(long handle) {
        StatisticElement total;
        synchronized (this) {
            close(tac);
            close(brd);
            close(leadOff);
            total = getTempTotalResult(handle);
        }
        callback("onGetTotalStatistic", StatisticElement.class, total);
    }

    @Implementation
    protected static byte[] filter(byte[] sample, short nSamPerSec, short lowCut, byte channels) {
        return sample.clone();
    }

    private void analyse(boolean sqa, short x) {
        if (sqa) {
            // no signal: the detector learns again once the leads are back
            if (++leadOffRun == fs) {
                leadOff.start = n - fs + 1;
                open(leadOff);
            }
            learning = true;
            envelope = 0;
            lastR = -1;
            candidate = -1;
            return;
        }
        close(leadOff);
        leadOffRun = 0;
        if (learning && envelope == 0) {
            base = x;
            learnFrom = n;
        }
        base += (x - base) / (0.4 * fs);
        double hp = x - base;
        envelope = Math.max(envelope * decay, Math.max(hp, 1e-6));
        if (learning) {
            learning = n - learnFrom < 2L * fs;
            return;
        }
        double threshold = envelope / 2;
        if (hp > threshold && (lastR < 0 || n - lastR > fs / 4)) {
            if (candidate < 0 || hp > candidateValue) {
                candidate = n;
                candidateValue = hp;
            }
        } else if (candidate >= 0 && hp <= threshold) {
            beat(candidate);
            candidate = -1;
        }
    }

    private void beat(long r) {
        beats++;
        QrsInfo qrs = new QrsInfo();
        qrs.offset = (int) r;
        qrs.type = 1;
        qrs.dataChannel = new QrsMeasureInfo[0];
        callback("onDetectQRS", QrsInfo.class, qrs);
        long previous = lastR;
        lastR = r;
        if (previous < 0 || r - previous > 3L * fs) {
            return;
        }
        int rr = (int) (r - previous);
        recentRr[recentCount++ % recentRr.length] = rr;
        rrCount++;
        rrSum += rr;
        int hr = (int) Math.round(60.0 * fs / rr);
        int second = (int) (r / fs);
        if (rrCount == 1 || hr > maxHr) {
            maxHr = hr;
            maxHrPos = second;
        }
        if (rrCount == 1 || hr < minHr) {
            minHr = hr;
            minHrPos = second;
        }
        histogram[Math.max(0, Math.min(histogram.length - 1, (hr - 25) / 10))]++;
        sinus(tac, tacHr > 0 && hr >= tacHr, tacNum, previous);
        sinus(brd, brdHr > 0 && hr <= brdHr, brdNum, previous);
        if (tac.open && hr > maxTac) {
            maxTac = (short) hr;
            maxTacPos = second;
        }
        if (brd.open && (minBrd == 0 || hr < minBrd)) {
            minBrd = (short) hr;
            minBrdPos = second;
        }
    }

    /** A sinus episode opens once its condition held for minNum beats in a row, and closes at the first beat that breaks it. */
    private void sinus(Episode e, boolean holds, short minNum, long previousR) {
        if (!holds) {
            close(e);
            e.run = 0;
            return;
        }
        if (e.run++ == 0) {
            e.start = previousR;
        }
        if (!e.open && e.run >= Math.max(1, (int) minNum)) {
            open(e);
        }
    }

    private void open(Episode e) {
        e.open = true;
        e.events++;
        callback("onDetectEventBegin", EventInfo.class, event(e, e.start));
    }

    private void close(Episode e) {
        if (!e.open) {
            return;
        }
        e.open = false;
        int seconds = (int) ((n - e.start) / fs);
        e.duration += seconds;
        if (seconds > e.maxDuration) {
            e.maxDuration = seconds;
            e.maxDurationPos = (int) (e.start / fs);
        }
        callback("onDetectEventEnd", EventInfo.class, event(e, n));
    }

    private EventInfo event(Episode e, long end) {
        EventInfo info = new EventInfo();
        info.eventType = e.type;
        info.channelType = 15;   // PH1
        info.arrEventID = e.events;
        info.initOffset = (int) e.start;
        info.termOffset = (int) Math.max(end, e.start);
        info.avgHeartRate = (short) getHR(0);
        return info;
    }

    private static void copy(Episode e, StatisticElement.StrBasicElement to) {
        to.nEventNum = e.events;
        to.nEventDur = e.duration;
        to.nMaxDur = e.maxDuration;
        to.nMaxDurPos = e.maxDurationPos;
    }

    /** Calls one of Ecg's private callbacks, as the library does. */
    private <T> void callback(String name, Class<T> type, T value) {
        ReflectionHelpers.callInstanceMethod(Ecg.class, ecg, name, ClassParameter.from(type, value));
    }

    /** Gives every structure field of the statistics (nested and inner classes, one-channel arrays) an empty value. */
    private static void fill(Object object, StatisticElement root) {
        for (Field f : object.getClass().getFields()) {
            Class<?> type = f.getType();
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                continue;
            }
            try {
                if (type.isArray() && own(type.getComponentType())) {
                    Object array = Array.newInstance(type.getComponentType(), 1);
                    Array.set(array, 0, make(type.getComponentType(), root));
                    f.set(object, array);
                } else if (own(type)) {
                    f.set(object, make(type, root));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean own(Class<?> type) {
        return type.getName().startsWith("com.mivatia.ecg.");
    }

    private static Object make(Class<?> type, StatisticElement root) throws ReflectiveOperationException {
        Object value;
        if (type.getEnclosingClass() != null && !Modifier.isStatic(type.getModifiers())) {
            value = type.getDeclaredConstructor(type.getEnclosingClass()).newInstance(root);
        } else {
            value = type.getDeclaredConstructor().newInstance();
        }
        fill(value, root);
        return value;
    }
}
