/*
 * Final link of EcgOfflineRecorder's start chain, run once the power bytes are written. It reaches
 * the recorder through two owner hops (work-mode callback, then pace callback) and reports to the
 * pace callback's listener. Success marks the recorder as measuring, starts analysis and reports
 * code 0. Failure reports code 2 and deletes the record.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.utils.LogUtil;

class BeginTestCallback implements ResultCallback {

    final WorkModelSendCallback owner;

    BeginTestCallback(WorkModelSendCallback workModelSendCallback) {
        this.owner = workModelSendCallback;
    }

    @Override
    public void onSuccess(Object response) {
        handleBeginTestResponse((Response) response);
    }

    public void handleBeginTestResponse(Response response2) {
        Log.d(this.owner.owner.owner.tag, "PowerOn   onSuccess  ");
        LogUtil.saveLog(this.owner.owner.owner.cls, String.valueOf(this.owner.owner.owner.measureModel.id), "ECG Record Begin", "SendCmdToBeginTest success");
        // Set before analysis starts, and the listener hears of success only after the analyser
        // and dispatcher are running.
        this.owner.owner.owner.measuring = true;
        this.owner.owner.owner.startEcgAnalysis();
        this.owner.owner.callback.onSuccess(new EcgCallback.OperationResult(0));
    }

    @Override
    public void onFailure(Throwable th) {
        Log.e(this.owner.owner.owner.tag, "PowerOn   fail  " + th.getMessage());
        LogUtil.saveLog(this.owner.owner.owner.cls, String.valueOf(this.owner.owner.owner.measureModel.id), "ECG Record Begin", "SendCmd power fail");
        this.owner.owner.callback.onFailure(new EcgCallback.OperationResult(2));
        this.owner.owner.owner.deleteRecord();
    }
}
