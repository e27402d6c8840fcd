/*
 * Final step of the continue-test chain. It sends nothing further and only logs whether the last
 * command succeeded. It reaches the manager's clazz and the testId through
 * WorkModeContinueCallback and then PaceContinueCallback.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.utils.LogUtil;

class PowerContinueCallback implements ResultCallback {
    /**
     * Link back up the chain; both outcomes dereference it, so it must be non-null.
     */
    final WorkModeContinueCallback parent;


    PowerContinueCallback(WorkModeContinueCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object data) {
        Response res = (Response) data;
        onPowerCommandSuccess(res);
    }



    /* 继续测量发送Power指令 */
    public void onPowerCommandSuccess(Response response) {
        Log.d("BleManagement", "继续测量发送Power指令成功");
        LogUtil.saveLog(parent.step.manager.clazz, String.valueOf(parent.step.testId), "ECG Record Begin", "Send Power Cmd To Continue Test success");
    }

    @Override
    public void onFailure(Throwable error) {
        Log.d("BleManagement", "继续测量发送Power指令失败");
        LogUtil.saveLog(parent.step.manager.clazz, String.valueOf(parent.step.testId), "ECG Record Begin", "Send Power Cmd To Continue Test fail");
    }

}
