/*
 * Handles the reply to the offline-time mode command and moves OfflineSession's chain on to
 * writing the pacemaker flag. The mode byte the device returns is logged but not compared with
 * what was sent, so any successful reply advances. A send failure reports code 2 to the listener
 * before the record is deleted.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.utils.LogUtil;

import utils.BytesReader;

class SetOfflineTimeCallback implements ResultCallback {

    final OfflineSession owner;

    final EcgCallback callback;

    SetOfflineTimeCallback(OfflineSession offlineSession, EcgCallback ecgCallback) {
        this.owner = offlineSession;
        this.callback = ecgCallback;
    }

    @Override
    public void onSuccess(Object response) {
        handleOfflineTimeResponse((Response) response);
    }

    public void handleOfflineTimeResponse(Response response2) {
        // Indexes byte 0 directly, so an empty reply throws here before the chain can continue.
        LogUtil.saveLog(this.owner.cls, String.valueOf(this.owner.measureModel.id), "ECG Record Begin", " SysSetOfflineTime return time mode:" + response2.getData()[0]);
        // Masking with 255 logs the byte unsigned, e.g. a raw -2 prints as 254.
        int readByte = new BytesReader(response2.getData()).readByte() & 255;
        Log.d(this.owner.tag, "SysSetOfflineTime   onSuccess  " + readByte);
        this.owner.writePace(this.callback);
    }

    @Override
    public void onFailure(Throwable th) {
        this.callback.onFailure(new EcgCallback.OperationResult(2));
        this.owner.deleteRecord();
        LogUtil.saveLog(this.owner.cls, String.valueOf(this.owner.measureModel.id), "ECG Record Begin", "startOffline and SetOfflineTime fail");
        Log.e(this.owner.tag, "SysSetOfflineTime onFailure" + th.getMessage());
    }
}
