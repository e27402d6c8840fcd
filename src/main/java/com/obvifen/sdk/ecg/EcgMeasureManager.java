/*
 * Singleton that owns the current ECG measurement and queries the patch over BLE. Each new...
 * method creates one of three measurement kinds and stores it both in its own typed field and in
 * the shared measure field. Most of them start the measurement at once. The start... methods act
 * on the typed fields, so the matching new... call must come first. Each query method sends a
 * packet through BleManager and returns the cached value at once. The fresh value arrives later
 * through the given callback; for test state and offline size, the query callback also writes it
 * back into testState or offlineDataSize.
 */
package com.obvifen.sdk.ecg;

import android.content.Context;

import com.obvifen.model.EcgDataModel;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.packet.Control;
import com.obvifen.sdk.packet.Frames;
import com.obvifen.service.ws.EcgDataService;
import com.obvifen.ui.component.LienBaseApplication;

public class EcgMeasureManager {
    private static EcgMeasureManager instance;
    public EcgMeasure measure;
    RealTimeEcgTest ecgMeasure;
    EcgOfflineRecorder hrMeasure;
    OfflineSession paceMeasure;

    public static EcgMeasureManager getInstance() {
        if (instance == null) {
            instance = new EcgMeasureManager();
        }
        return instance;
    }

    public boolean isMeasuring() {
        // Reports the measure's measuring flag, and false when no measure exists.
        return measure != null ? measure.measuring : false;
    }

    public long getTestTime() {
        return testTime;
    }

    /**
     * measure must be non-null here, because the time is also copied into measure.testStartTime,
     * which CloseEcgCallback compares against 30.
     */
    public void setTestTime(long time) {
        testTime = time;
        measure.testStartTime = time;
    }

    private long testTime;
    String tag = this.getClass().getSimpleName();

    public RealTimeEcgTest newEcgMeasure(Context context, EcgCallback ecgCallback) {
        ecgMeasure = new RealTimeEcgTest(context);
        measure = ecgMeasure;
        measure.startTest(ecgCallback);
        return (RealTimeEcgTest) measure;
    }

    /**
     * Unlike newEcgMeasure, this does not call startTest; it attaches the given model and calls
     * onReady instead.
     */
    public RealTimeEcgTest newEcgMeasureWithModel(Context context, EcgCallback ecgCallback, EcgDataModel model) {
        ecgMeasure = new RealTimeEcgTest(context, model);
        measure = ecgMeasure;
        measure.measureModel = model;
        ecgMeasure.onReady(ecgCallback);
        return (RealTimeEcgTest) measure;
    }

    public EcgOfflineRecorder newHrMeasure(Context context, EcgCallback ecgCallback) {
        hrMeasure = new EcgOfflineRecorder(context);
        measure = hrMeasure;
        measure.startTest(ecgCallback);
        return hrMeasure;
    }

    public OfflineSession newPaceMeasure(Context context, byte mode, EcgCallback ecgCallback) {
        paceMeasure = new OfflineSession(context, mode);
        measure = paceMeasure;
        measure.startTest(ecgCallback);
        return paceMeasure;
    }

    public OfflineSession newPaceMeasureWithMode(Context context, int mode) {
        paceMeasure = new OfflineSession(context, mode);
        measure = paceMeasure;
        // Only used to resume a session that already runs on the patch, so it counts as measuring.
        measure.measuring = true;
        return paceMeasure;
    }

    public void startEcgMeasure(EcgCallback ecgCallback) {
        ecgMeasure.beginTest(ecgCallback);
    }

    /**
     * Calls stopTest on the recorder created by newHrMeasure; hrMeasure is null until that call.
     */
    public void startHrMeasure(EcgCallback ecgCallback) {
        hrMeasure.stopTest(ecgCallback);
    }

    public void startPaceMeasure(EcgCallback ecgCallback) {
        paceMeasure.stopTest(ecgCallback);
    }

    /**
     * Stays -1 until the first successful state query, after which TestStateQueryCallback stores 1
     * or 0.
     */
    public int testState = -1;

    public interface TestStateCallback {
        void onResult(int state);
    }

    /**
     * The return value is the cached testState, meaning the previous result or -1, not the answer
     * to this request.
     */
    public int queryTestState(TestStateCallback callback) {
        BleManager.getInstance()
                .device
                .send(new Frames.EmptyTimestamp(), new TestStateQueryCallback(this, callback));
        return testState;
    }

    /**
     * WorkModeQueryCallback reads this only as its fallback on failure and does not update it.
     */
    int workMode = -1;

    public interface WorkModeCallback {
        void onResult(int mode);
    }

    public int queryWorkMode(WorkModeCallback callback) {
        BleManager.getInstance().device.send(new Control.EmptyKey(), new WorkModeQueryCallback(this, callback));
        return workMode;
    }

    int offlineDataSize = -1;

    public interface OfflineSizeCallback {
        void onResult(int size);
    }

    /**
     * Returns the cached size, -1 before any successful read; the fresh size is delivered through
     * the callback.
     */
    public int queryOfflineDataSize(OfflineSizeCallback callback) {
        BleManager.getInstance()
                .device
                .send(new Control.Unlock(), new OfflineSizeQueryCallback(this, callback));
        return offlineDataSize;
    }

    public interface DeleteCallback {
        void onResult(boolean success);
    }

    /**
     * The delete runs in two steps: a server delete, then, on success, a device command sent by
     * DeleteOfflineCallback.
     */
    public void deleteOfflineData(DeleteCallback callback) {
        new EcgDataService(LienBaseApplication.getApplicationContext())
                .deleteOfflineEcg(new DeleteOfflineCallback(this, callback));
    }
}
