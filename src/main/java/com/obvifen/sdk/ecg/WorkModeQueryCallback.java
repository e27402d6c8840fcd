/*
 * Reads the patch's work mode from the first reply byte and passes it to the caller. Unlike the
 * other query callbacks, it does not store the value in the manager.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.Response;
import com.obvifen.sdk.ble.ResultCallback;

import utils.BytesReader;

class WorkModeQueryCallback implements ResultCallback {
    final EcgMeasureManager manager;
    final EcgMeasureManager.WorkModeCallback callback;

    WorkModeQueryCallback(EcgMeasureManager manager, EcgMeasureManager.WorkModeCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        handleResponse((Response) result);
    }

    public void handleResponse(Response response) {
        BytesReader reader = new BytesReader(response.getData());
        // The & 0xff maps the byte into the range 0 to 255, so the byte 0xFF gives 255, not -1.
        int mode = reader.readByte() & 0xff;
        Log.i(manager.tag, "WorkMode=" + mode);
        if (callback != null) {
            callback.onResult(mode);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        if (callback != null) {
            // On failure the caller gets manager.workMode. It starts at -1, a value the success
            // path can never produce, so a caller can tell the two apart.
            callback.onResult(manager.workMode);
        }
    }
}
