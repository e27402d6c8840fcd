/*
 * Handles the reply to the ECG-settings query by storing resolution, sample rate and pace state on
 * the manager's dbFitPatch, then moves the connection sequence on to requestData.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.utils.LogUtil;

/**
 * Fourth link: the Probe reply holds the ECG settings, [resolution, sample rate (2 bytes,
 * big-endian), pace state]. Next: requestData (work mode).
 */
class ProbeCallback implements ResultCallback {
    final BleManager manager;

    ProbeCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object data) {
        byte[] payload = ((Response) data).getPayload();
        // A payload shorter than 4 bytes leaves the stored settings as they were, but the log and
        // requestData below still run.
        if (payload.length >= 4) {
            manager.dbFitPatch.setEcgResolution(payload[0] & 0xFF);
            // The rate is two bytes, high byte first: 0x01 and 0xF4 give (1 << 8) | 244 = 500; the
            // & 0xFF stops bytes above 0x7F from turning negative.
            manager.dbFitPatch.setEcgSampeRate(((payload[1] & 0xFF) << 8) | (payload[2] & 0xFF));
            manager.dbFitPatch.setEcgPACEState(payload[3] & 0xFF);
        }
        Log.i("BleManagement", "ecg settings resolution=" + manager.dbFitPatch.getEcgResolution()
                + " sampleRate=" + manager.dbFitPatch.getEcgSampeRate() + " pace=" + manager.dbFitPatch.getEcgPACEState());
        manager.requestData();
    }

    @Override
    public void onFailure(Throwable error) {
        // On failure the sequence stops here, because requestData is called only from onSuccess.
        LogUtil.saveLog(getClass(), null, "GetEcgSettings", "fail because of: " + error.getMessage());
        Log.e("BleManagement", "GetEcgSettings onFailure");
    }
}
