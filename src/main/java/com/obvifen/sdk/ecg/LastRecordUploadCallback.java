/*
 * Reacts to the upload of a leftover previous record's data, then closes that record on the server
 * through measure.closeServerRecord whatever the upload outcome. Only on success is the local
 * record deleted first. Success and timeout pass code 2, failure passes 11, and all three pass 2
 * as the last argument.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.localdb.action.EcgRecordOp;
import com.obvifen.localdb.model.EcgRecord;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.PushDataTask;

class LastRecordUploadCallback implements PushDataTask.UploadListener {
    final EcgMeasure measure;
    final EcgRecord record;
    final long ecgId;

    LastRecordUploadCallback(EcgMeasure measure, EcgRecord record, long ecgId) {
        this.measure = measure;
        this.record = record;
        this.ecgId = ecgId;
    }

    @Override
    public void onSuccess(long id) {
        Log.e(measure.tag, "上传数据成功，结束上次测量" + record.getEcgId());
        LogUtil.saveLog(EcgMeasure.class, String.valueOf(ecgId),
                "ECG Record End",
                "上传数据成功，结束上次测量 ,startOffset=" + record.position);
        // The local row is removed only when the data reached the server. After a failure or
        // timeout it stays, along with its position.
        EcgRecordOp.deleteByRecordId(ecgId);
        measure.closeServerRecord(ecgId, (short) 2, 2);
    }

    @Override
    public void onFail(long id) {
        Log.e(measure.tag, "上传数据失败，结束测量" + record.getEcgId());
        LogUtil.saveLog(EcgMeasure.class, String.valueOf(ecgId),
                "ECG Record End",
                "上传数据失败，结束上次测量,startOffset=" + record.position);
        measure.closeServerRecord(ecgId, (short) 11, 2);
    }

    @Override
    public void onTimeOut(long id) {
        Log.e(measure.tag, "上传数据超时，结束测量" + record.getEcgId());
        LogUtil.saveLog(EcgMeasure.class, String.valueOf(ecgId),
                "ECG Record End",
                "上传数据超时，结束上次测量,startOffset=" + record.position);
        measure.closeServerRecord(ecgId, (short) 2, 2);
    }
}
