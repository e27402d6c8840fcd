package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.event.BleEvent;
import com.obvifen.sdk.ecg.EcgMeasureManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Test state of a patch that holds offline data: 1 (measuring) posts event 30, 0 posts event 31
 * (the data can be fetched). With isStartRecord the download starts then: the stored size is read
 * again (RecordSizeCallback) and becomes the target.
 */
class RecordingCallback implements EcgMeasureManager.TestStateCallback {
    final BleManager manager;
    final boolean isStartRecord;

    RecordingCallback(BleManager manager, boolean isStartRecord) {
        this.manager = manager;
        this.isStartRecord = isStartRecord;
    }

    @Override
    public void onResult(int state) {
        // Any state other than 0 or 1 is only logged, and no event is posted.
        if (state == 1) {
            Log.d("BleManagement", "心贴正在测量中");
            EventBus.getDefault().post(new BleEvent(30));
        } else if (state == 0) {
            Log.d("BleManagement", "心贴未在测量中");
            EventBus.getDefault().post(new BleEvent(31));
            // Only state 0 can start the download; while the patch measures, nothing is fetched.
            if (isStartRecord) {
                // RecordSizeCallback sets the size as the target and sends the first request.
                EcgMeasureManager.getInstance().queryOfflineDataSize(new RecordSizeCallback(manager));
            }
        } else {
            Log.e("BleManagement", "test state unknown: " + state);
        }
    }
}
