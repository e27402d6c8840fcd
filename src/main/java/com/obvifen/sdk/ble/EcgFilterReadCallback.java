/*
 * Reads the patch's ECG filter setting from the first payload byte, records it in dbFitPatch and
 * the in-memory model, then saves device info; a failed read is only logged.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.utils.LogUtil;

class EcgFilterReadCallback implements ResultCallback {
    final BleManager manager;


    EcgFilterReadCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object data) {
        Response res = (Response) data;
        handleEcgFilterRead(res);
    }



    public void handleEcgFilterRead(Response response) {
        byte[] payload = response.getPayload();
        Log.e("onSuccess GetEcgFilter ", (int) payload[0] + " ");
        // A non-zero byte also sets the model's highPassFilterValue to 1; a zero byte leaves that
        // field as it was.
        if (payload[0] == 0) {
            manager.dbFitPatch.setEcgFilterStrength((byte) 0);
        } else {
            manager.dbFitPatch.setEcgFilterStrength((byte) 1);
            manager.fitpatchModel.highPassFilterValue = (byte) 1;
        }
        // The stored strength ends up as the raw byte, so a byte of 2 is saved as 2.
        manager.dbFitPatch.setEcgFilterStrength(payload[0]);
        manager.saveDeviceInfo();
    }

    @Override
    public void onFailure(Throwable error) {
        LogUtil.saveLog(getClass(), null, "GetEcgFilter", "fail because of: " + error.getMessage());
        Log.e("onFailure GetEcgFilter ", "GetEcgFilter");
    }

}
