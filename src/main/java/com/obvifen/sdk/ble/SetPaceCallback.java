/*
 * Reports the result of setting the pace parameter. A success writes a debug line with the pace
 * value held since construction, and a failure saves the error message to the log. The response is
 * not read and no state changes.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.utils.LogUtil;

class SetPaceCallback implements ResultCallback {
    final BleManager manager;
    final Integer pace;

    SetPaceCallback(BleManager manager, Integer pace) {
        this.manager = manager;
        this.pace = pace;
    }

    @Override
    public void onSuccess(Object data) {
        Response res = (Response) data;
        logPaceResult(res);
    }



    public void logPaceResult(Response response) {
        Log.d("BleManagement", "Set Pace success state=" + pace);

    }

    @Override
    public void onFailure(Throwable error) {
        LogUtil.saveLog(getClass(), null, "SetEcgPACEPara", "fail because of: " + error.getMessage());

    }

}
