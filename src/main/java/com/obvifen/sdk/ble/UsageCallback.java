package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.config.AppConfig;
import com.obvifen.event.BleEvent;
import com.obvifen.utils.ByteUtils2;
import com.obvifen.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Reply to Ping (fetch event data): the payload is the big-endian size of the event data, in
 * 2-byte units as AppConfig.AppState counts type-6 frames. A size above 0 becomes the target and
 * posts event 50 (the patch streams type-6 frames); 0 posts event 51.
 */
class UsageCallback implements ResultCallback {
    final BleManager manager;

    UsageCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object data) {
        long size = ByteUtils2.bytesToLong(((Response) data).getPayload());
        Log.d("BleManagement", "心贴事件数据大小 " + size);
        if (size > 0) {
            // Unlike RecordSizeCallback, this does not set maxState; only total and the index
            // change.
            AppConfig.total = size;
            AppConfig.AppState = 0L;
            EventBus.getDefault().post(new BleEvent(50));
        } else {
            EventBus.getDefault().post(new BleEvent(51));
        }
    }

    @Override
    public void onFailure(Throwable error) {
        LogUtil.saveLog(getClass(), String.valueOf(AppConfig.ecgId), "ECG Record End", "Request event data fail: " + error.getMessage());
        Log.e("BleManagement", "Request event data onFailure");
    }
}
