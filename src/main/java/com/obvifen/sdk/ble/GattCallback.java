/*
 * Receives Android's GATT events for the patch connection and routes them. State changes and
 * service discovery go to BleManager, notifications and write completions go to the current
 * BleDevice, and successful MTU changes go to BleManager.setMtu.
 */
package com.obvifen.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

/**
 * GATT events of the patch, passed on to BleManager and its BleDevice.
 */
class GattCallback extends BluetoothGattCallback {
    final BleManager manager;

    GattCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.i("BleManagement", "onConnectionStateChange status=" + status + " newState=" + newState);
        // The manager sees the new state before the device's address fields are filled in below.
        manager.onConnectionStateChanged(gatt, newState);
        BluetoothDevice remote = gatt.getDevice();
        // Only a connected state with a known remote device updates the fields; a disconnect
        // leaves the last values in place.
        if (newState == BluetoothProfile.STATE_CONNECTED && remote != null) {
            // name holds the MAC and macAddress the BLE name, as everywhere in the SDK
            manager.device.name = remote.getAddress();
            manager.device.macAddress = remote.getName();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.i("BleManagement", "onServicesDiscovered status=" + status);
        manager.onServicesDiscovered(gatt);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Events that arrive while manager.device is null are dropped.
        if (manager.device != null) {
            manager.device.onDataReceived(characteristic);
        }
    }

    // API 33+ passes the value apart from the characteristic
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // Copies the value into the characteristic and hands off to the older overload, so both
        // callback forms share one path into onDataReceived.
        characteristic.setValue(value);
        onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (manager.device != null) {
            manager.device.onCharacteristicWrite(characteristic, status);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.i("BleManagement", "onMtuChanged mtu=" + mtu + " status=" + status);
        // A failed MTU negotiation leaves the manager's MTU unchanged.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            manager.setMtu(mtu);
        }
    }
}
