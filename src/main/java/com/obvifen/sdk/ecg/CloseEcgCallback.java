/*
 * Handles the server reply to closing the current ECG measurement. On success it reports result
 * code 6 to the caller and marks the matching local EcgRecord as closed. It then either keeps the
 * test or, when testStartTime is under 30, shows the too-short dialog and deletes the record. On
 * failure it saves a log entry and reports code 4. The measure, callback and model are captured at
 * construction and read only when the reply arrives, so their state at that moment decides the
 * outcome.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.localdb.action.EcgRecordOp;
import com.obvifen.localdb.model.EcgRecord;
import com.obvifen.model.EcgDataModel;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.ViewStyleUtils;

class CloseEcgCallback implements ResponseCallback {
    final EcgMeasure measure;
    final EcgCallback callback;
    final EcgDataModel model;

    CloseEcgCallback(EcgMeasure measure, EcgCallback callback, EcgDataModel model) {
        this.measure = measure;
        this.callback = callback;
        this.model = model;
    }

    @Override
    public void onSuccess(Object result) {
        handleCloseSuccess((AsynClient.Result) result);
    }

    public void handleCloseSuccess(AsynClient.Result result) {
        if (callback != null) {
            EcgCallback.OperationResult dataResult = new EcgCallback.OperationResult(6);
            callback.onSuccess(dataResult);
        }
        // The record is looked up by the measure's model id. The update writes a fresh EcgRecord
        // that carries only the id string, the copied position and isClose = true. If no local
        // record exists, the update is skipped.
        EcgRecord record = EcgRecordOp.queryEcgRecord(measure.measureModel.id.intValue());
        if (record != null) {
            EcgRecord record2 = new EcgRecord();
            record2.ecgId = String.valueOf(measure.measureModel.id);
            record2.position = record.position;
            record2.isClose = true;
            EcgRecordOp.updateEcgRecord(record2);
        }
        // Tests shorter than 30 seconds are discarded
        if (measure.testStartTime >= 30L) {
            // The device state is queried only while the static ecgTesting flag is set.
            if (EcgMeasure.ecgTesting) {
                BleManager.getInstance().queryDeviceState();
            }
            Log.d(measure.tag, "Close test success mode " + measure.getTestType());
            // The test-end event uses the constructor's model id, not measure.measureModel, and is
            // posted only for test types 1 and 2.
            if (measure.getTestType() == 1 || measure.getTestType() == 2) {
                ViewStyleUtils.postTestEndEvent(model.id.intValue());
            }
        } else {
            LogUtil.saveLog(this.getClass(), String.valueOf(measure.measureModel.id), "ECG Record End", "testTime < 30s");
            measure.showTooShortDialog();
            measure.deleteRecord();
        }
    }

    @Override
    public void onFailure(String msg, Throwable t) {
        LogUtil.saveLog(this.getClass(), String.valueOf(measure.measureModel.id), "ECG Record End", "CloseEcgMeasure fail");
        if (callback != null) {
            EcgCallback.OperationResult dataResult = new EcgCallback.OperationResult(4);
            callback.onFailure(dataResult);
        }
    }
}
