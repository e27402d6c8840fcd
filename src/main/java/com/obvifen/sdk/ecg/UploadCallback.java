/*
 * Receives the result of the Alibaba OSS put that EcgOfflineRecorder.stopTest starts for a
 * recording's raw bytes. Success reports code 1, then closes the test and sends the stop command
 * to the device. Failure deletes the record and reports code 4; it neither closes the test nor
 * sends the stop command. The generic OSS request and result are cast to their put-object types,
 * which holds only while this callback serves put uploads.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.obvifen.utils.LogUtil;

class UploadCallback implements OSSCompletedCallback {
    final EcgOfflineRecorder owner;
    final EcgCallback callback;

    UploadCallback(EcgOfflineRecorder ecgOfflineRecorder, EcgCallback ecgCallback) {
        this.owner = ecgOfflineRecorder;
        this.callback = ecgCallback;
    }

    @Override
    public void onFailure(OSSRequest oSSRequest, ClientException clientException, ServiceException serviceException) {
        onUploadFailure((PutObjectRequest) oSSRequest, clientException, serviceException);
    }

    @Override
    public void onSuccess(OSSRequest oSSRequest, OSSResult oSSResult) {
        onUploadSuccess((PutObjectRequest) oSSRequest, (PutObjectResult) oSSResult);
    }

    public void onUploadSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
        LogUtil.saveLog(this.owner.cls, String.valueOf(this.owner.measureModel.id), "ECG Record End", "Post data success");
        Log.d(this.owner.tag, "Upload quickly data  Success ! ");
        // The listener learns of the upload before closeTest and the stop command run, so it has
        // already been told of success if either of those throws.
        this.callback.onSuccess(new EcgCallback.OperationResult(1));
        this.owner.closeTest(this.callback);
        this.owner.sendStopTestCommand();
    }

    public void onUploadFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
        LogUtil.saveLog(this.owner.cls, String.valueOf(this.owner.measureModel.id), "ECG Record End", "Post data fail");
        // On client-side errors (e.g. no network) the service exception is null
        Log.e(this.owner.tag, "Upload quickly  onFailure ! " + (serviceException != null ? serviceException.getRawMessage() : String.valueOf(clientException)));
        // The record is deleted before the listener is told of code 4.
        this.owner.deleteRecord();
        this.callback.onFailure(new EcgCallback.OperationResult(4));
    }
}
