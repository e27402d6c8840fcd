/*
 * Logs whether the patch accepted the command to stop a test, keyed by measureModel.id. Both
 * outcomes only write logs, so a failed stop changes no measurement state and is not retried here.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.Response;
import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.utils.LogUtil;

class StopCmdCallback implements ResultCallback {
    final EcgMeasure measure;

    StopCmdCallback(EcgMeasure measure) {
        this.measure = measure;
    }

    @Override
    public void onSuccess(Object result) {
        handleStopSuccess((Response) result);
    }

    public void handleStopSuccess(Response response) {
        LogUtil.saveLog(this.getClass(), String.valueOf(measure.measureModel.id), "ECG Record End", "send cmd to stop test success");
        Log.i(measure.tag, "心贴关闭测量成功");
    }

    @Override
    public void onFailure(Throwable t) {
        LogUtil.saveLog(this.getClass(), String.valueOf(measure.measureModel.id), "ECG Record End", "send cmd to stop test fail");
        Log.i(measure.tag, "心贴关闭测量失败");
    }
}
