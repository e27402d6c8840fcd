/*
 * First link of the start-up chain begun in RealTimeEcgTest.onReady. When the pacemaker write
 * succeeds, it writes cmd as the work-mode command and hands itself to WorkModelCallback, which
 * later reads cmd2, owner and callback from it.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.utils.LogUtil;

class RealTimePaceWriteCallback implements ResultCallback {

    RealTimeEcgTest owner;
    byte[] cmd;
    byte[] cmd2;
    EcgCallback callback;

    RealTimePaceWriteCallback(RealTimeEcgTest owner, byte[] cmd, byte[] cmd2, EcgCallback callback) {
        this.owner = owner;
        this.cmd = cmd;
        this.cmd2 = cmd2;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
       onPaceWritten((Response) result);
    }

	public void onPaceWritten(Response response) {
        owner.writeWorkModeCommand(cmd, new WorkModelCallback(this));
	}

	@Override
	public void onFailure(Throwable error) {
        // A failed pacemaker write reports code 2 to the caller and deletes the record, so no
        // later link runs.
        Log.e(owner.tag, "writePACE   fail  "+ error.getMessage());
        LogUtil.saveLog(owner.logClass,String.valueOf(owner.measureModel.id),
                "ECG Record Begin","SendCmd pace fail");
        callback.onFailure(new EcgCallback.OperationResult(2));
        owner.deleteRecord();
	}
}
