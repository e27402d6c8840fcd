/*
 * Last link of OfflineSession's start chain, run after the pace write. Success marks the session
 * as measuring and reports code 0 to the listener. Unlike the recorder's BeginTestCallback, it
 * starts no analysis. Failure reports code 2, logs and deletes the record.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.utils.LogUtil;

class PowerOnCallback implements ResultCallback {
    final OfflineSession owner;
    final EcgCallback callback;

    PowerOnCallback(OfflineSession offlineSession, EcgCallback ecgCallback) {
        this.owner = offlineSession;
        this.callback = ecgCallback;
    }

    @Override
    public void onSuccess(Object obj) {
        handlePowerOnResponse((Response) obj);
    }

    public void handlePowerOnResponse(Response response2) {
        Log.d(this.owner.tag, "PowerOn   onSuccess  ");
        LogUtil.saveLog(this.owner.cls, String.valueOf(this.owner.measureModel.id), "ECG Record Begin", "SendCmdToBeginTest success");
        // Set only here in the offline chain, so measuring stays false if any earlier step fails.
        this.owner.measuring = true;
        this.callback.onSuccess(new EcgCallback.OperationResult(0));
    }

    @Override
    public void onFailure(Throwable th) {
        Log.e(this.owner.tag, "PowerOn   fail  " + th.getMessage());
        LogUtil.saveLog(this.owner.cls, String.valueOf(this.owner.measureModel.id), "ECG Record Begin", "startOffline and Set power fail");
        this.callback.onFailure(new EcgCallback.OperationResult(2));
        this.owner.deleteRecord();
    }
}
