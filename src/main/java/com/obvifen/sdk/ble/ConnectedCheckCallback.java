/*
 * Acts on the count of offline records reported for the patch. A positive count posts BleEvent 20
 * and sets the manager's recording state to the reconnect flag given at construction. A count of
 * zero or below posts BleEvent 21 and leaves the recording state alone.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.event.BleEvent;
import com.obvifen.sdk.ecg.EcgMeasureManager;

import org.greenrobot.eventbus.EventBus;

class ConnectedCheckCallback implements EcgMeasureManager.OfflineSizeCallback {
    final BleManager manager;
    final boolean reconnect;

    ConnectedCheckCallback(BleManager manager, boolean reconnect) {
        this.manager = manager;
        this.reconnect = reconnect;
    }

    @Override
    public void onResult(int totalSize) {
        if (totalSize > 0) {
            Log.d("BleManagement", "心贴中有 " + totalSize + "离线数据，显示上传界面");
            EventBus.getDefault().post(new BleEvent(20));
            manager.setRecording(reconnect);
        } else {
            EventBus.getDefault().post(new BleEvent(21));
            Log.d("BleManagement", " 心贴中没有离线数据，可以开始测量");

        }
    }
}
