/*
 * Reached from WorkModelCallback after the power-on write, it reads the test and the caller's
 * callback through parent.parent, that is, through the RealTimePaceWriteCallback that began the
 * chain.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.utils.LogUtil;

/**
 * Last link of the chain. On success it sets measuring, starts streaming and reports code 0.
 */
class RealTimePowerOnCallback implements ResultCallback {
    WorkModelCallback parent;

    RealTimePowerOnCallback(WorkModelCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object result) {
        onPowerOnAck((Response) result);
    }

	public void onPowerOnAck(Response response) {
        Log.d(parent.parent.owner.tag, "PowerOn   onSuccess  ");

        LogUtil.saveLog(parent.parent.owner.logClass,
                String.valueOf(parent.parent.owner.measureModel.id), "ECG Record Begin", "SendCmdToBeginTest success");

        // measuring is set before startEcgAnalysis runs, and the caller is told of success only
        // after that setup returns; if setup throws, onSuccess is never called.
        parent.parent.owner.measuring = true;
        parent.parent.owner.startEcgAnalysis();
        parent.parent.callback.onSuccess(new EcgCallback.OperationResult(0));
	}

	@Override
	public void onFailure(Throwable error) {
        // Same handling as the earlier links: the failure is logged and saved, code 2 is reported,
        // and the record is deleted.
        Log.e(parent.parent.owner.tag, "PowerOn   fail  "+ error.getMessage());
        LogUtil.saveLog(parent.parent.owner.logClass,String.valueOf(parent.parent.owner.measureModel.id),
                "ECG Record Begin","SendCmd power fail");
        parent.parent.callback.onFailure(new EcgCallback.OperationResult(2));
        parent.parent.owner.deleteRecord();
    }
}
