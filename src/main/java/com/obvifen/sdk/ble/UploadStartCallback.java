package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.config.AppConfig;
import com.obvifen.event.BleEvent;
import com.obvifen.utils.ByteUtils2;
import com.obvifen.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Reply to Request2 (fetch offline ECG from the given index): the payload is the 8-byte
 * big-endian id of the stored record (the ecgId the patch got with the power-on command). The
 * patch then streams type-3 frames; event 40 tells the UI the upload runs.
 */
class UploadStartCallback implements ResultCallback {
    final BleManager manager;

    UploadStartCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object data) {
        byte[] payload = ((Response) data).getPayload();
        // An empty payload keeps the previous ecgId, which the log and later failure entries then
        // show.
        if (payload.length > 0) {
            // Big-endian: eight bytes ending in 0x01, 0x02 give 258.
            AppConfig.ecgId = ByteUtils2.bytesToLong(payload);
        }
        Log.d("BleManagement", "心贴数据上传开始 ecgId=" + AppConfig.ecgId + " index=" + AppConfig.AppState);
        // Posted on every success, even with an empty payload.
        EventBus.getDefault().post(new BleEvent(40));
    }

    @Override
    public void onFailure(Throwable error) {
        LogUtil.saveLog(getClass(), String.valueOf(AppConfig.ecgId), "ECG Record End", "Request offline data fail: " + error.getMessage());
        Log.e("BleManagement", "Request offline data onFailure");
    }
}
