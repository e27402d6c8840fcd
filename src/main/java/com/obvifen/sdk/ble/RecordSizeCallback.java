package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.config.AppConfig;
import com.obvifen.sdk.ecg.EcgMeasureManager;

/**
 * Starts the offline download: the stored size (number of samples, the unit AppConfig.AppState
 * counts in type-3 frames) becomes total/maxState, the index starts at 0 and the first request
 * (sendUsageCount) is sent.
 */
class RecordSizeCallback implements EcgMeasureManager.OfflineSizeCallback {
    final BleManager manager;

    RecordSizeCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int size) {
        // A zero or negative size ends the chain here: no counter changes and nothing is
        // requested.
        if (size <= 0) {
            Log.e("BleManagement", "no offline data to fetch: " + size);
            return;
        }
        AppConfig.total = (long) size;
        AppConfig.maxState = (long) size;
        // The index is reset before sendUsageCount, so frames count from 0 toward total.
        AppConfig.AppState = 0L;
        Log.d("BleManagement", "开始获取心贴离线数据 total=" + size);
        manager.sendUsageCount();
    }
}
