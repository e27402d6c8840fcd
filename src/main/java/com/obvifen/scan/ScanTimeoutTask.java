package com.obvifen.scan;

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
    }
}
