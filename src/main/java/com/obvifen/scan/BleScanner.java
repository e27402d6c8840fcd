/*
 * Runs a BLE scan of at most ten seconds on its own thread. run prepares a Looper, starts the scan
 * with a BleScanCallback, posts a ScanTimeoutTask and loops until that task quits the Looper.
 * deviceFound serves as a stopped flag: the callback, the timeout and stopScan each stop the
 * scanner only while it is still false.
 */
package com.obvifen.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvifen.ui.component.LienBaseApplication;

public class BleScanner implements Runnable {

    final String TAG = BleScanner.class.getSimpleName();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    BluetoothLeScanner leScanner;
    ScanCallback scanCallback;
    private final String deviceName = "FitPatch-H1";
    boolean deviceFound = false;
    private final int scanTimeoutMillis = 10000;

    private void initBluetooth() {
        bluetoothManager = (BluetoothManager) LienBaseApplication.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    public BleScanner() {
        initBluetooth();
    }

    public void startScan() {
        /**
         * 扫描回调
         */
        scanCallback = new BleScanCallback(this);
        // The scanner is fetched again because getBluetoothLeScanner returns null while Bluetooth
        // is off, e.g. if it was off when the constructor ran.
        if (leScanner == null) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        if (leScanner == null) {
            // Bluetooth is off, so there is no scanner: the scan counts as stopped at once.
            deviceFound = true;
        } else {
            leScanner.startScan(scanCallback);
        }
        // new Handler() binds to the current thread's Looper, so startScan needs Looper.prepare
        // first, as run does; the timeout task then runs on this thread after 10000 ms.
        Handler scanTimeHandler = new Handler();
        scanTimeHandler.postDelayed(new ScanTimeoutTask(this), scanTimeoutMillis);
    }

    @Override
    public void run() {
        deviceFound = false;
        Looper.prepare();
        startScan();
        Looper.loop();
    }

    public void stopScan() {
        if (!deviceFound) {
            deviceFound = true;
            leScanner.stopScan(scanCallback);
        }
    }

}
