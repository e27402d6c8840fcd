/*
 * Second link of EcgOfflineRecorder's start chain. After the work-mode write succeeds, it sends
 * the power bytes held by its PaceWriteCallback owner and hands itself to BeginTestCallback, which
 * walks back through these owners. Failure reports code 2 to the owner's listener and deletes the
 * record.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.utils.LogUtil;

class WorkModelSendCallback implements ResultCallback {

    final PaceWriteCallback owner;

    WorkModelSendCallback(PaceWriteCallback paceWriteCallback) {
        this.owner = paceWriteCallback;
    }

    @Override
    public void onSuccess(Object response) {
        handleSendWorkModelResponse((Response) response);
    }

    public void handleSendWorkModelResponse(Response response2) {
        this.owner.owner.writePowerCommand(this.owner.powerBytes, new BeginTestCallback(this));
    }

    @Override
    public void onFailure(Throwable th) {
        Log.e(this.owner.owner.tag, "writeWorkModel   fail  " + th.getMessage());
        LogUtil.saveLog(this.owner.owner.cls, String.valueOf(this.owner.owner.measureModel.id), "ECG Record Begin", "SendCmd work model fail");
        this.owner.callback.onFailure(new EcgCallback.OperationResult(2));
        this.owner.owner.deleteRecord();
    }
}
