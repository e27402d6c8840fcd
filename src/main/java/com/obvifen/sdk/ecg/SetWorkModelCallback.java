/*
 * Handles the reply to OfflineSession's private writeWorkModel command. Success goes straight to
 * powerOn with the same listener, with no time or pace step in between. Failure reports code 2,
 * logs and deletes the record.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.utils.LogUtil;

class SetWorkModelCallback implements ResultCallback {
    final OfflineSession owner;
    final EcgCallback callback;

    SetWorkModelCallback(OfflineSession offlineSession, EcgCallback ecgCallback) {
        this.owner = offlineSession;
        this.callback = ecgCallback;
    }

    @Override
    public void onSuccess(Object obj) {
        handleWorkModelResponse((Response) obj);
    }

    public void handleWorkModelResponse(Response response2) {
        Log.d(this.owner.tag, "writeWorkModel   onSuccess  ");
        // The reply content is not checked; any successful send powers the device on.
        this.owner.powerOn(this.callback);
    }

    @Override
    public void onFailure(Throwable th) {
        Log.e(this.owner.tag, "writeWorkModel   fail  " + th.getMessage());
        LogUtil.saveLog(this.owner.cls, String.valueOf(this.owner.measureModel.id), "ECG Record Begin", "startOffline and Set work model fail");
        this.callback.onFailure(new EcgCallback.OperationResult(2));
        this.owner.deleteRecord();
    }
}
