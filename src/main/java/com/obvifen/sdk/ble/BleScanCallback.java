/*
 * Handles scan results for BleManager.startScan. Only devices whose name contains "FitPatch" are
 * added to the manager's shared deviceList, and after every result the listener gets the whole
 * de-duplicated, sorted list. Scan failures pass straight through.
 */
package com.obvifen.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class BleScanCallback extends ScanCallback {

    final BleManager manager;
    final ScanListener listener;
    BleScanCallback(BleManager manager, ScanListener listener){
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        if(result == null){
            return;
        }
        BluetoothDevice device = result.getDevice();
        if(device == null){
            return;
        }
        String address = device.getAddress();
        String name = device.getName();
        if(name != null && name.contains("FitPatch")) {
            ScanRecord scanRecord = result.getScanRecord();
            String deviceCode = "";
            if (scanRecord.getManufacturerSpecificData() != null && scanRecord.getManufacturerSpecificData().size() > 0) {
                byte[] data = scanRecord.getManufacturerSpecificData().valueAt(0);
                // The device code is the manufacturer data from byte 6 on, at most 12 bytes,
                // padded with zeros: 10 bytes of data give 4 copied bytes and 8 NULs.
                if (data != null && data.length >= 6) {
                    byte[] deviceCodeArr = new byte[12];
                    System.arraycopy(data, 6, deviceCodeArr,
                            0, Math.min(data.length - 6, deviceCodeArr.length));
                    deviceCode = BleManager.bytesToAscii(deviceCodeArr);
                }
            }
            BleDevice localDevice = new BleDevice();
            localDevice.device = device;
            // The name goes into macAddress and the address into name, matching startScan's saved
            // entry; the RSSI is kept in index.
            localDevice.macAddress = name;
            localDevice.name = address;
            localDevice.index = result.getRssi();
            localDevice.deviceId = deviceCode;
            manager.deviceList.add(localDevice);
        }


        // Every result, even one that is not added, sends the listener a fresh de-duplicated list
        // sorted by BleDevice's own ordering; the list is empty when nothing has matched.
        List<BleDevice> list = new ArrayList<>();
        if (manager.deviceList.size() > 0) {
            list.addAll(manager.distinctDevices(manager.deviceList));
            Collections.sort(list);
        } else {
            Log.e(getClass().getSimpleName(),"bleDeviceList is empty");
        }
        listener.onScanResult(list);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        listener.onScanFailed(errorCode);
    }
}
