/*
 * After the set-filter command succeeds, forces highPassFilterValue to 1, copies it into
 * dbFitPatch as the filter strength and saves device info; the response content is not examined. A
 * failure only logs, so the model and the stored record stay as they were.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.utils.LogUtil;

class SetEcgFilterCallback implements ResultCallback {
    final BleManager manager;

    SetEcgFilterCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object data) {
        Response res = (Response) data;
        handleSetEcgFilter(res);
    }



    public void handleSetEcgFilter(Response response) {


        manager.fitpatchModel.highPassFilterValue = (byte) 1;
        manager.dbFitPatch.setEcgFilterStrength(manager.fitpatchModel.highPassFilterValue);
        manager.saveDeviceInfo();
        Log.e("BleManagement", "onSuccess SetEcgFilter ");

    }

    @Override
    public void onFailure(Throwable error) {
        LogUtil.saveLog(getClass(), null, "SetEcgFilter", "fail because of: " + error.getMessage());
        Log.e("BleManagement", "onFailure SetEcgFilter fail");

    }

}
