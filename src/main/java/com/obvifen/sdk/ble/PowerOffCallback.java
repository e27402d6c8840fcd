/*
 * Handles the reply to the patch power-off command. Both outcomes write an "ECG Record End" entry
 * to the saved log. A success also logs the reply payload as hex, or a separate note when the
 * payload is null. No manager state is changed.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.sdk.ecg.EcgMeasure;
import com.obvifen.utils.EcgUtil;
import com.obvifen.utils.LogUtil;

class PowerOffCallback implements ResultCallback {
    final BleManager manager;


    PowerOffCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object data) {
        Response response = (Response) data;
        onPowerOffSuccess(response);
    }


    public void onPowerOffSuccess(Response response) {
        LogUtil.saveLog(EcgMeasure.class, null, "ECG Record End", "Power off FitPatch success");
        byte[] payload = response.getPayload();
        // A null payload still counts as a successful power-off; only the debug message differs.
        if (payload != null) {


                Log.e("BleManagement", "设备关机 SysPowerManager onSuccess  "
                        + EcgUtil.bytesToHex(payload));



        } else {
            Log.e("BleManagement", "SysPowerManager onSuccess ,but data is empty");
        }
    }

    @Override
    public void onFailure(Throwable error) {
        LogUtil.saveLog(EcgMeasure.class, null, "ECG Record End", "Power off FitPatch fail");
        Log.e("BleManagement", "设备关机 SysPowerManager onFailure" + error.toString());
    }
}
