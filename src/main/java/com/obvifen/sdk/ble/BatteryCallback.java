/*
 * Handles the reply to a battery-level read. A success stores the level, finishes one-time
 * connection setup on the first success, resets the failure count, publishes the level and may
 * start MTU negotiation. A failure publishes -10 as the level, but only when no device is attached
 * or the link is down. Both paths work through state held on BleManager.
 */
package com.obvifen.sdk.ble;

import android.content.Intent;
import android.util.Log;

import com.obvifen.config.AppConfig;
import com.obvifen.sdk.ecg.EcgMeasureManager;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.LogUtil;

class BatteryCallback implements ResultCallback {
    final BleManager manager;

    BatteryCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object data) {
        Response res = (Response) data;
        onBatteryRead(res);
    }


    public void onBatteryRead(Response response) {
        manager.device.status = 1;
        // The level is the first payload byte as a signed Java byte, so it ranges from -128 to
        // 127.
        manager.battery = response.getPayload()[0];//设备电量
        Log.e("BleManagement", "获取电量成功，设备电量--"+manager.battery+",updateInfo = "+manager.ready);
        // The ready flag lets this setup block run once until ready is cleared elsewhere; it is
        // set only after initFitpatch returns.
        if (!manager.ready) {
            LogUtil.saveLog(BleManager.class, null, "Battery Readable", "");
            manager.initFitpatch();
            manager.ready = true;
            Log.d("BleManagement", "Send broadcastConnectStateChange");
            Intent it = new Intent("com.sdk.bleDevice.connectedState");
            it.putExtra("Flag", 1);
            LienBaseApplication.getApplicationContext().sendBroadcast(it);

            if (EcgMeasureManager.getInstance().isMeasuring() && EcgMeasureManager.getInstance().measure.getTestType() == 1) {
                manager.sendPaceMakerFlag();
            }
        }
        manager.failCount = 0;

        manager.broadcastBattery();
        LienBaseApplication.getInstance().setBattery(manager.battery);

        // While getMtu() reports 0, each successful read requests 253, and only when
        // AppConfig.enabled is set.
        if (manager.getMtu() == 0)
        {
            if(AppConfig.enabled)
                manager.negotiateMtu(253);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        // failCount is logged here but left unchanged.
        Log.e("BleManagement", "获取电量失败" + manager.failCount + "次");
        if (manager.device == null || !manager.isConnected()) {
            manager.battery = -10;
            LienBaseApplication.getInstance().setBattery(manager.battery);
            manager.broadcastBattery();
        }
    }

}
