package com.obvifen.scan;

import android.os.Looper;

class ScanTimeoutTask implements Runnable {

    final BleScanner bleScanner;

    ScanTimeoutTask(BleScanner bleScanner) {
        this.bleScanner = bleScanner;
    }

    @Override
    public void run() {
        // The flag is set even when nothing matched, because it also marks the scan as stopped.
        if (!bleScanner.deviceFound) {
            bleScanner.deviceFound = true;
            bleScanner.leScanner.stopScan(bleScanner.scanCallback);
        }
        // The scan's thread loops only for this timeout, so it ends here.
        Looper.myLooper().quit();
    }
}
