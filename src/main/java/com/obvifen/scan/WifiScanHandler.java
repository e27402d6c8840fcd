/*
 * Drives WifiScanner's polling: each message reads Wi-Fi results unless
 * AppConfig.oldVersionEnabled is already set, then queues the next message a second later until
 * the scanner reports the device found.
 */
package com.obvifen.scan;

import android.os.Handler;
import android.os.Message;

import com.obvifen.config.AppConfig;

class WifiScanHandler extends Handler {
     final WifiScanner scanner;

    WifiScanHandler(WifiScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void handleMessage(Message msg) {
        if(!AppConfig.oldVersionEnabled) {
            scanner.scanWifi();
        }
        if(!scanner.deviceFound) {
            scanner.handler.sendEmptyMessageDelayed(0, 1000);
        }
    }
}
