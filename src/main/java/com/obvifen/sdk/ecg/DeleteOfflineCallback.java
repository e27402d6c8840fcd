/*
 * Continues deleteOfflineData after the server call that deletes unuploaded offline ECG data. On
 * success it sends a Control.Lock packet to the device through BleManager and hands the reply to
 * DelOfflineDataCallback, which receives this object. On failure it reports false to the
 * DeleteCallback.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.packet.Control;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.utils.LogUtil;

class DeleteOfflineCallback implements ResponseCallback {
    final EcgMeasureManager manager;
    final EcgMeasureManager.DeleteCallback callback;

    DeleteOfflineCallback(EcgMeasureManager manager, EcgMeasureManager.DeleteCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        handleDeleteSuccess((AsynClient.Result) result);
    }

    public void handleDeleteSuccess(AsynClient.Result result) {
        LogUtil.saveLog(DeleteOfflineCallback.this.getClass(), null, "showDelDataDialog and Del server Offline Data", "success");
        Log.e(manager.tag, "清除未上传的离线数据成功");
        // Success is not reported to the DeleteCallback here. That is left to
        // DelOfflineDataCallback, which holds this instance and so can reach callback.
        BleManager.getInstance().device.send(new Control.Lock(), new DelOfflineDataCallback(this));
    }

    @Override
    public void onFailure(String msg, Throwable t) {
        LogUtil.saveLog(DeleteOfflineCallback.this.getClass(), null, "showDelDataDialog and Del server Offline Data", "fail");
        Log.e(manager.tag, "清除未上传的离线数据失败");
        if (callback != null) {
            callback.onResult(false);
        }
    }
}
