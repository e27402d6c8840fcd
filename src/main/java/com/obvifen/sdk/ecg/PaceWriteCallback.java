/*
 * First link of EcgOfflineRecorder's start chain. Once the pacemaker byte is written, it sends the
 * stored work-mode bytes and passes itself to WorkModelSendCallback. That callback later reads the
 * power bytes, listener and recorder from these fields. Failure reports code 2 and deletes the
 * record, ending the chain.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.utils.LogUtil;

class PaceWriteCallback implements ResultCallback {

    final EcgOfflineRecorder owner;

    final byte[] workModeBytes;

    final byte[] powerBytes;

    final EcgCallback callback;

    PaceWriteCallback(EcgOfflineRecorder ecgOfflineRecorder, byte[] bArr, byte[] bArr2, EcgCallback ecgCallback) {
        this.owner = ecgOfflineRecorder;
        this.workModeBytes = bArr;
        this.powerBytes = bArr2;
        this.callback = ecgCallback;
    }

    @Override
    public void onSuccess(Object response) {
        handleSendPaceResponse((Response) response);
    }

    public void handleSendPaceResponse(Response response2) {
        // The reply body is not inspected; any success advances the chain.
        this.owner.writeWorkModeCommand(this.workModeBytes, new WorkModelSendCallback(this));
    }

    @Override
    public void onFailure(Throwable th) {
        Log.e(this.owner.tag, "writePACE   fail  " + th.getMessage());
        LogUtil.saveLog(this.owner.cls, String.valueOf(this.owner.measureModel.id), "ECG Record Begin", "SendCmd pace fail");
        this.callback.onFailure(new EcgCallback.OperationResult(2));
        this.owner.deleteRecord();
    }
}
