package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.utils.LogUtil;

/**
 * First link of the device-info chain: the EmptyData reply holds the serial number as ASCII,
 * zero-padded. Next: requestVersion.
 */
class FitpatchInitCallback implements ResultCallback {
    final BleManager manager;

    FitpatchInitCallback(BleManager manager) {
        this.manager = manager;
    }

    /**
     * The payload as text, zero bytes dropped.
     */
    static String ascii(byte[] payload) {
        // Zero bytes are dropped wherever they occur, not only as trailing padding; {'A', 0, 'B'}
        // gives "AB".
        StringBuilder sb = new StringBuilder();
        for (byte b : payload) {
            if (b != 0) {
                // & 0xFF maps bytes 0x80 to 0xFF to chars U+0080 to U+00FF instead of negative
                // values. ASCII bytes are unchanged.
                sb.append((char) (b & 0xFF));
            }
        }
        return sb.toString();
    }

    @Override
    public void onSuccess(Object data) {
        String serialNumber = ascii(((Response) data).getPayload());
        Log.i("BleManagement", "serialNumber=" + serialNumber);
        manager.fitpatchModel.serialNumber = serialNumber;
        manager.dbFitPatch.setSerialNumber(serialNumber);
        // The chain continues only after the serial number is stored.
        manager.requestVersion();
    }

    /**
     * A failure ends the chain: requestVersion is never called.
     */
    @Override
    public void onFailure(Throwable error) {
        LogUtil.saveLog(getClass(), null, "GetSerialNumber", "fail because of: " + error.getMessage());
        Log.e("BleManagement", "GetSerialNumber onFailure");
    }
}
