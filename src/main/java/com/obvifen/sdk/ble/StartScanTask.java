/*
 * When run, asks the manager to stop the BLE scan that delivers results to the given ScanCallback;
 * that is its only effect.
 */
package com.obvifen.sdk.ble;

import android.bluetooth.le.ScanCallback;

class StartScanTask implements Runnable {

    final BleManager manager;
    final ScanCallback callback;

    StartScanTask(BleManager manager, ScanCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        manager.stopScan(callback);
    }
}
