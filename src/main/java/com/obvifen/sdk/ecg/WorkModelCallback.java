/*
 * Second link of the start-up chain. After the work-mode write is acknowledged, it writes the
 * parent's cmd2 as the power command with RealTimePowerOnCallback, which reaches the test and the
 * caller through this object's parent.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.utils.LogUtil;

class WorkModelCallback implements ResultCallback {

    RealTimePaceWriteCallback parent;

    WorkModelCallback(RealTimePaceWriteCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object result) {
        onWorkModelAck((Response) result);
    }

	public void onWorkModelAck(Response response) {
        try {
            parent.owner.writePowerCommand(parent.cmd2, new RealTimePowerOnCallback(this));
        } catch (Exception e) {
            Log.e(parent.owner.tag, "Exception"+e.getMessage());
        }
	}

	@Override
	public void onFailure(Throwable error) {
        Log.e(parent.owner.tag, "writeWorkModel   fail  "+ error.getMessage());
        LogUtil.saveLog(parent.owner.logClass,String.valueOf(parent.owner.measureModel.id),
                "ECG Record Begin","SendCmd work model fail");
        // Like the other links, a failure reports code 2 to the caller and then deletes the
        // record.
        parent.callback.onFailure(new EcgCallback.OperationResult(2));
        parent.owner.deleteRecord();
    }
}
