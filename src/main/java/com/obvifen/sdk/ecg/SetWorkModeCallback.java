/*
 * Handles the reply to OfflineSession's work-mode command. It continues to setOfflineTime only
 * when the device answers 2, the value setWorkMode sent. Any other value is logged and ends the
 * chain with no result given to the listener. Send failures report code 2 and delete the record.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.utils.LogUtil;

import utils.BytesReader;

class SetWorkModeCallback implements ResultCallback {

    final OfflineSession owner;

    final EcgCallback callback;

    SetWorkModeCallback(OfflineSession offlineSession, EcgCallback ecgCallback) {
        this.owner = offlineSession;
        this.callback = ecgCallback;
    }

    @Override
    public void onSuccess(Object response) {
        handleWorkModeResponse((Response) response);
    }

    public void handleWorkModeResponse(Response response2) {
        // The mask reads the first byte unsigned, so a value from 0 to 255 is compared against 2.
        int readByte = new BytesReader(response2.getData()).readByte() & 255;
        Log.d(this.owner.tag, "SysSetWorkMode onSuccess  " + readByte);
        if (readByte == 2) {
            this.owner.setOfflineTime(this.callback);
        }
    }

    @Override
    public void onFailure(Throwable th) {
        this.callback.onFailure(new EcgCallback.OperationResult(2));
        this.owner.deleteRecord();
        LogUtil.saveLog(this.owner.cls, String.valueOf(this.owner.measureModel.id), "ECG Record Begin", "startOffline and SetWorkMode fail");
        Log.e(this.owner.tag, "SysSetWorkMode onFailure" + th.getMessage());
    }
}
