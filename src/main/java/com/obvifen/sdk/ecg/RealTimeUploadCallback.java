/*
 * Ends a measurement after the tail upload started by uploadData. Every outcome calls stopTest
 * with the callback kept by beginTest; only success also deletes the local EcgRecord, so after a
 * failure or timeout the record and its stored position stay in the database.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.localdb.action.EcgRecordOp;
import com.obvifen.localdb.model.EcgRecord;
import com.obvifen.utils.PushDataTask;

/**
 * 上传回调
 **/
class RealTimeUploadCallback implements PushDataTask.UploadListener {

    RealTimeEcgTest owner;
    EcgRecord record;

    RealTimeUploadCallback(RealTimeEcgTest owner, EcgRecord record) {
        this.owner = owner;
        this.record = record;
    }


    @Override
    public void onSuccess(long ecgId) {
        Log.e("RealTimeEcgTest", "上传数据成功，结束测量"+record.getEcgId());
        EcgRecordOp.deleteByRecordId(owner.measureModel.id.intValue());
        owner.stopTest(owner.callback2);
    }

    @Override
    public void onFail(long ecgId) {
        Log.e("RealTimeEcgTest", "上传数据失败，结束测量"+record.getEcgId());
        owner.stopTest(owner.callback2);
    }

    @Override
    public void onTimeOut(long ecgId) {
        Log.e("RealTimeEcgTest", "上传数据超时，结束测量"+record.getEcgId());
        owner.stopTest(owner.callback2);
    }
}
