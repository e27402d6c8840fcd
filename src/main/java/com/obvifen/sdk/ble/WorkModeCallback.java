/*
 * Reads the patch's work mode from the first payload byte as an unsigned value. Mode 2 turns on
 * the high-pass filter in the model and in the stored record. Any other mode, or a failed read,
 * calls manager.sendCommandFlag instead.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

import utils.BytesReader;

class WorkModeCallback implements ResultCallback {
    final BleManager manager;

    WorkModeCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object data) {
        Response res = (Response) data;
        applyWorkMode(res);
    }



    public void applyWorkMode(Response response) {
        byte[] payload = response.getPayload();
        int mode = new BytesReader(payload).readByte() & 0xFF;
        Log.i("BleManagement", "WorkMode=" + mode);
        if (mode == 2) {
            // Work mode 2: force the high-pass filter on and store the device info
            manager.fitpatchModel.highPassFilterValue = (byte) 1;
            manager.dbFitPatch.setEcgFilterStrength((byte) 1);
            manager.saveDeviceInfo();
        } else {
            manager.sendCommandFlag();
        }
    }

    @Override
    public void onFailure(Throwable error) {
        // A failure takes the same path as any mode other than 2.
        manager.sendCommandFlag();
    }

}
