package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.utils.LogUtil;

/**
 * Second link: the Ack reply holds the model as ASCII, zero-padded (it contains "V1.0" or "V1.1").
 * Next: requestStatus.
 */
class AckCallback implements ResultCallback {
    final BleManager manager;

    AckCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object data) {
        // data must be a Response, or the cast throws.
        String model = FitpatchInitCallback.ascii(((Response) data).getPayload());
        Log.i("BleManagement", "model=" + model);
        manager.fitpatchModel.model = model;
        manager.dbFitPatch.setModel(model);
        // The chain goes on only after the model is stored in memory and on the patch record.
        manager.requestStatus();
    }

    /**
     * A failure ends the chain: requestStatus is not called, so the later steps never run.
     */
    @Override
    public void onFailure(Throwable error) {
        LogUtil.saveLog(getClass(), null, "GetModel", "fail because of: " + error.getMessage());
        Log.e("BleManagement", "GetModel onFailure");
    }
}
