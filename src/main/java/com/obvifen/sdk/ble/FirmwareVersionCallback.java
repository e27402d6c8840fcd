/*
 * Handles the reply to the firmware-version request: the zero-padded ASCII payload is stored on
 * the patch model and on its database record, and then the settings request is sent.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.utils.LogUtil;

/**
 * Third link: the EmptyAck reply holds the firmware version as ASCII, zero-padded (as
 * AboutOurActivity reads it). Next: requestSettings.
 */
class FirmwareVersionCallback implements ResultCallback {
    final BleManager manager;

    FirmwareVersionCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object data) {
        String version = FitpatchInitCallback.ascii(((Response) data).getPayload());
        Log.i("BleManagement", "firmwareVersion=" + version);
        manager.fitpatchModel.firmwareVersion = version;
        manager.dbFitPatch.setFirmwareVersion(version);
        manager.requestSettings();
    }

    @Override
    public void onFailure(Throwable error) {
        // On failure requestSettings is never called, so the chain stops here with only a log
        // entry.
        LogUtil.saveLog(getClass(), null, "GetFirmwareVersion", "fail because of: " + error.getMessage());
        Log.e("BleManagement", "GetFirmwareVersion onFailure");
    }
}
