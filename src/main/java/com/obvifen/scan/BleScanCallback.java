/*
 * Handles BLE scan results for BleScanner. When a device advertises exactly the name FitPatch-H1,
 * it sets AppConfig.newVersionEnabled and stops the scan. The deviceFound flag it shares with
 * BleScanner is checked first, so a later match, timeout or stopScan does not stop the scanner
 * again.
 */
package com.obvifen.scan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import com.obvifen.config.AppConfig;

import java.util.List;

/**
 * 这里更新扫描到ble设备后的处理
 */
class BleScanCallback extends ScanCallback {

    final BleScanner bleScanner;

    BleScanCallback(BleScanner bleScanner) {
        this.bleScanner = bleScanner;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        // getName can return null for a device that advertises no name, hence the null check
        // before the comparison.
        String name = result.getDevice().getName();
        Log.e(bleScanner.TAG, "ble name = " + name);
        if ((name != null) && (name.equals("FitPatch-H1"))) {
            AppConfig.newVersionEnabled = true;
            if (!bleScanner.deviceFound) {
                bleScanner.deviceFound = true;
                bleScanner.leScanner.stopScan(bleScanner.scanCallback);
            }
        }

    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
    }
}
