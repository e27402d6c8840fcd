/*
 * Middle step of the continue-test chain. After the pace command succeeds, it sends a Timestamp
 * command built from the work-mode bytes and testId held on PaceContinueCallback. It hands itself
 * to PowerContinueCallback, which receives the final reply. A failure logs and stops the chain.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.sdk.packet.Frames.Timestamp;
import com.obvifen.utils.LogUtil;

class WorkModeContinueCallback implements ResultCallback {
    final PaceContinueCallback step;

    WorkModeContinueCallback(PaceContinueCallback step) {
        this.step = step;
    }

    @Override
    public void onSuccess(Object data) {
        Response res = (Response) data;
        sendWorkModeCommand(res);
    }



    public void sendWorkModeCommand(Response response) {
        step.manager.device.send(new Timestamp(step.workModeData, step.testId), new PowerContinueCallback(this));
    }

    @Override
    public void onFailure(Throwable error) {
        Log.d("BleManagement", "继续测量发送WorkMode指令失败");
        LogUtil.saveLog(step.manager.clazz, String.valueOf(step.testId), "ECG Record Begin", "Send WorkMode Cmd To Continue Test fail");
    }

}
