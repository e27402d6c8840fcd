package com.obvifen.sdk.ble;

import java.util.List;

/**
 * Results of BleManager.startScan: the whole de-duplicated list, sorted by signal, on every result.
 */
public interface ScanListener {

    /**
     * Receives the full list each time, not only the newest device.
     */
    void onScanResult(List<BleDevice> devices);

    void onScanFailed(int errorCode);
}
