/*
 * Starts a three-step command chain that continues an ECG test. Once the preceding command
 * succeeds, it sends the pace Key command and routes the reply to WorkModeContinueCallback. That
 * step sends the work-mode Timestamp command and routes its reply to PowerContinueCallback. Later
 * steps read this object's fields through their parent links.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.sdk.packet.Control.Key;
import com.obvifen.utils.LogUtil;

class PaceContinueCallback implements ResultCallback {
    final BleManager manager;
    final byte[] paceData;
    final byte[] workModeData;
    final int testId;

    PaceContinueCallback(BleManager manager, byte[] paceData, byte[] workModeData, int testId) {
        this.manager = manager;
        this.paceData = paceData;
        this.workModeData = workModeData;
        this.testId = testId;
    }

    @Override
    public void onSuccess(Object data) {
        Response res = (Response) data;
        sendPaceCommand(res);
    }



    public void sendPaceCommand(Response response) {

        manager.device.send(new Key(paceData), new WorkModeContinueCallback(this));

    }

    @Override
    public void onFailure(Throwable error) {

        // A failure of the preceding command ends the chain, and the pace command is never sent.
        Log.d("BleManagement", "继续测量发送Pace指令失败");

        LogUtil.saveLog(manager.clazz, String.valueOf(testId), "ECG Record Begin", "Send Pace Cmd To Continue Test fail");
    }

}
