/*
 * Turns the outcome of an offline-data delete command into a boolean for an optional listener held
 * by the DeleteOfflineCallback owner. The listener gets true when the device answers and false on
 * any send failure. Both paths also write a log line.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.utils.LogUtil;

class DelOfflineDataCallback implements ResultCallback {
    final DeleteOfflineCallback owner;

    DelOfflineDataCallback(DeleteOfflineCallback deleteOfflineCallback) {
        this.owner = deleteOfflineCallback;
    }

    @Override
    public void onSuccess(Object obj) {
        // Assumes the BLE client always delivers a Response here; any other type throws
        // ClassCastException.
        handleDeleteResponse((Response) obj);
    }

    public void handleDeleteResponse(Response response2) {
        // The listener may be absent; the result is then only logged.
        if (this.owner.callback != null) {
            this.owner.callback.onResult(true);
        }
        Log.e(this.owner.manager.tag, "SysDelOfflineData     " + response2.getData());
    }

    @Override
    public void onFailure(Throwable th) {
        if (this.owner.callback != null) {
            this.owner.callback.onResult(false);
        }
        // Logs with a null record id, unlike the measurement callbacks, which pass the measurement
        // id.
        LogUtil.saveLog(getClass(), null, "showDelDataDialog and DelOfflineData", "fail");
        Log.e(this.owner.manager.tag, "SysDelOfflineData     " + th.toString());
    }
}
