/*
 * Handles the pacemaker-flag write in OfflineSession's start chain. Success calls powerOn, and
 * failure reports code 2, logs and deletes the record. The reply content is not read.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.utils.LogUtil;

class SetPaceCallback implements ResultCallback {
    final OfflineSession owner;
    final EcgCallback callback;

    SetPaceCallback(OfflineSession offlineSession, EcgCallback ecgCallback) {
        this.owner = offlineSession;
        this.callback = ecgCallback;
    }

    @Override
    public void onSuccess(Object obj) {
        handlePaceResponse((Response) obj);
    }

    public void handlePaceResponse(Response response2) {
        Log.d(this.owner.tag, "writePACE   onSuccess  ");
        // Passing the same listener along lets PowerOnCallback deliver the single final result.
        this.owner.powerOn(this.callback);
    }

    @Override
    public void onFailure(Throwable th) {
        Log.e(this.owner.tag, "writePACE   fail  " + th.getMessage());
        LogUtil.saveLog(this.owner.cls, String.valueOf(this.owner.measureModel.id), "ECG Record Begin", "startOffline and SetPace fail");
        this.callback.onFailure(new EcgCallback.OperationResult(2));
        this.owner.deleteRecord();
    }
}
