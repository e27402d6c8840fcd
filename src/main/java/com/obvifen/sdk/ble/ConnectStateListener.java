package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.event.BluetoothConnectedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Connection listener of the patch: announces a usable link (services matched, notifications on)
 * and clears the ready flag on loss, so the next battery reply runs the device setup again.
 */
class ConnectStateListener implements BleStateListener {
    final BleManager manager;

    ConnectStateListener(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnected() {
        Log.i("BleManagement", "patch connected, services ready");
        // Posted on the default EventBus with true. The loss and error paths below post no
        // matching false event.
        EventBus.getDefault().post(new BluetoothConnectedEvent(true));
    }

    @Override
    public void onDisconnected() {
        Log.i("BleManagement", "patch disconnected");
        manager.ready = false;
    }

    @Override
    public void onError() {
        Log.e("BleManagement", "patch connection error");
        // An error is handled like a loss, so the device setup also reruns after it.
        manager.ready = false;
    }
}
