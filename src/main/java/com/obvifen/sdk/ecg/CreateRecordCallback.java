/*
 * Handles the server's reply to the request that creates a new ECG record, which
 * EcgMeasure.startTest sends. On success it stores the returned model on the measurement and calls
 * the subclass's onReady. For test type 1 it also inserts a local EcgRecord that starts at upload
 * position 0. On failure it sorts the error text into a network case, an exact "401", account
 * error code 1001, any other parsed server error, and unparsable text. Every path except the
 * other-parsed-error case releases the application lock; that case stores the record the server
 * returned as lastRecord and shows the end-test dialog.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;
import android.widget.Toast;

import com.obvifen.R;
import com.obvifen.localdb.action.EcgRecordOp;
import com.obvifen.localdb.model.EcgRecord;
import com.obvifen.model.EcgDataModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.HttpException;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.ErrorService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.Json;
import com.obvifen.utils.LogUtil;

/**
 * Holds the measurement whose model it fills and the caller's callback, which may be null; each
 * failure path that reports to the callback checks it for null first.
 */
class CreateRecordCallback implements ResponseCallback {

    final EcgMeasure measure;
    final EcgCallback callback;

    CreateRecordCallback(EcgMeasure measure, EcgCallback callback) {
        this.measure = measure;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object obj) {
        // The response object is cast to AsynClient.Result without a check, so any other type
        // throws ClassCastException here.
        handleCreateResponse((AsynClient.Result) obj);
    }

    public void handleCreateResponse(AsynClient.Result result) {
        // This replaces the locally built request model with the server's converted reply, so the
        // server-assigned id set here is the one later close, delete, command and statistic code
        // reads through measure.measureModel.
        measure.measureModel = (EcgDataModel) result.convertTo(EcgDataModel.class);
        Log.d(measure.tag, "Add ecg record success:" + measure.measureModel.toString());

        LogUtil.saveLog(getClass(), String.valueOf(measure.measureModel.id), "ECG Record Begin", "Server create record success");

        // onReady receives measure.callback, the field that startTest set; on the startTest path
        // this is the same object as this class's own callback.
        measure.onReady(measure.callback);
        // Only type 1 gets a local progress row. Position 0 makes the first upload start at byte
        // 0, and closeTest and uploadRemainingData later look this row up by record id.
        if (measure.measureModel.type == 1) {
            EcgRecord ecgRecord = new EcgRecord();
            ecgRecord.ecgId = String.valueOf(measure.measureModel.id);
            ecgRecord.position = 0L;
            ecgRecord.isClose = false;
            EcgRecordOp.insertEcgRecord(ecgRecord);
        }
    }

    @Override
    public void onFailure(String errorString, Throwable e) {
        // The text is matched by substring, so any error containing "Network" takes this branch
        // before the 401 and JSON checks are tried.
        if (errorString.contains("Network")) {//无网络
            // Each branch that ends the start attempt releases the lock and, when a callback is
            // present, reports result 7 to it.
            LienBaseApplication.getInstance().setLock(false);
            if (callback != null) {
                callback.onFailure(new EcgCallback.OperationResult(7));
            }
            Toast.makeText(measure.context, R.string.net_error_mesure_fail, Toast.LENGTH_SHORT).show();
            LogUtil.saveLog(getClass(), null, "ECG Record Begin", "Server create record fail because network");
        } else if (errorString.equals("401")) {
            Log.e(measure.tag, "401异常 ");
            LogUtil.saveLog(getClass(), null, "ECG Record Begin", "Server create record fail 401 error");
            LienBaseApplication.getInstance().setLock(false);
            if (callback != null) {
                callback.onFailure(new EcgCallback.OperationResult(7));
            }
        } else {
            try {
                // Any other text is parsed as an HttpException JSON body. If parsing or either
                // branch below throws, the catch ends the start the same way as the 401 case.
                HttpException ex = Json.fromJson(errorString, HttpException.class);
                // Error code 1001 releases the lock and shows the account-not-activated toast, but
                // sends nothing to the callback.
                if (ex.errorCode == 1001) {
                    LienBaseApplication.getInstance().setLock(false);
                    Toast.makeText(measure.context, R.string.account_not_activate, Toast.LENGTH_SHORT).show();
                    LogUtil.saveLog(getClass(), null, "ECG Record Begin", "Server create record fail because account invalid");
                } else {
                    // Every other error code is handled as a previous record getting in the way.
                    // ErrorService reads the error text and exposes a record as ecgDataModel,
                    // which becomes measure.lastRecord before the end-test dialog is shown. On
                    // this path the lock stays held and the callback is not told anything.
                    ErrorService service = new ErrorService(LienBaseApplication.getApplicationContext());
                    service.addEcgError(errorString);
                    measure.lastRecord = service.ecgDataModel;
                    Log.i(measure.tag, "Last ecg id=" + measure.lastRecord.id);
                    String lastId = String.valueOf(measure.lastRecord.id);
                    LogUtil.saveLog(EcgMeasure.class, null, "ECG Record Begin", "Server create record fail because last record " + lastId + " didn't close");
                    measure.showEndTestDialog();
                }
            } catch (Exception ex) {
                // This path ends the start like the 401 case, without a toast, and the exception
                // message goes to both the saved log and logcat.
                LienBaseApplication.getInstance().setLock(false);
                if (callback != null) {
                    callback.onFailure(new EcgCallback.OperationResult(7));
                }
                LogUtil.saveLog(getClass(), null, "ECG Record Begin", "Server create record fail " + ex.getMessage());
                Log.e(measure.tag, "Request add record fail exception " + ex.getMessage());
            }
        }
    }
}
