/*
 * Logs the outcome of deleting a measurement record on the server, keyed by measureModel.id.
 * Neither branch notifies a caller or changes any state, so a failed delete shows up only in the
 * saved log.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.utils.LogUtil;

class DeleteRecordCallback implements ResponseCallback {
    final EcgMeasure measure;

    DeleteRecordCallback(EcgMeasure measure) {
        this.measure = measure;
    }

    @Override
    public void onSuccess(Object result) {
        handleDeleteSuccess((AsynClient.Result) result);
    }

    public void handleDeleteSuccess(AsynClient.Result result) {
        Log.d(measure.tag, "成功删除测量记录 " + measure.measureModel.id);
        LogUtil.saveLog(this.getClass(), String.valueOf(measure.measureModel.id), "ECG Record End", "deleteEcgData  success");
    }

    @Override
    public void onFailure(String msg, Throwable t) {
        LogUtil.saveLog(this.getClass(), String.valueOf(measure.measureModel.id), "ECG Record End", "deleteEcgData fail");
    }
}
