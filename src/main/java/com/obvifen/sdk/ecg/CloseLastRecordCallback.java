/*
 * Handles the server reply to closing a leftover earlier record, identified by ecgId, before a new
 * test starts. On success it marks the local record closed and calls measure.startTest with the
 * measure's own callback, so the new test begins only after the old record is closed. On failure
 * it releases the application lock, reports code 8 and shows a toast.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;
import android.widget.Toast;

import com.obvifen.localdb.action.EcgRecordOp;
import com.obvifen.localdb.model.EcgRecord;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.LogUtil;

class CloseLastRecordCallback implements ResponseCallback {
    final EcgMeasure measure;
    final long ecgId;

    CloseLastRecordCallback(EcgMeasure measure, long ecgId) {
        this.measure = measure;
        this.ecgId = ecgId;
    }

    @Override
    public void onSuccess(Object result) {
        handleCloseSuccess((AsynClient.Result) result);
    }

    public void handleCloseSuccess(AsynClient.Result result) {
        Log.d(measure.tag, "结束测量成功，ecgId =" + ecgId);
        LogUtil.saveLog(this.getClass(), String.valueOf(ecgId), "ECG Record Begin", "close last record ecgId=" + ecgId + " success");
        // Uses the same update pattern as ending a test: a new EcgRecord with the id, the old
        // position and isClose set. The update is skipped if the record is missing.
        EcgRecord record = EcgRecordOp.queryEcgRecord(ecgId);
        if (record != null) {
            EcgRecord record2 = new EcgRecord();
            record2.ecgId = String.valueOf(ecgId);
            record2.position = record.position;
            record2.isClose = true;
            EcgRecordOp.updateEcgRecord(record2);
        }
        measure.startTest(measure.callback);
    }

    @Override
    public void onFailure(String msg, Throwable t) {
        // The lock is released here because no new test is started on this path.
        LienBaseApplication.getInstance().setLock(false);
        if (measure.callback != null) {
            EcgCallback.OperationResult dataResult = new EcgCallback.OperationResult(8);
            measure.callback.onFailure(dataResult);
        }
        LogUtil.saveLog(EcgMeasure.class, String.valueOf(ecgId), "ECG Record Begin", "close record ecgId=" + ecgId + " fail");
        Log.e(measure.tag, "结束测量失败，ecgId =" + ecgId);
        Toast.makeText(measure.context, "结束失败", 0).show();
    }
}
