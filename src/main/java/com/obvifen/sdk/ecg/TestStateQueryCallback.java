/*
 * Turns the patch's reply to the test-state query into a 1 or 0 flag, stores it in
 * manager.testState and passes it to the caller. On failure the caller gets the old cached value.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.Response;
import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.utils.LogUtil;

import utils.BytesReader;

class TestStateQueryCallback implements ResultCallback {
    final EcgMeasureManager manager;
    final EcgMeasureManager.TestStateCallback callback;

    TestStateQueryCallback(EcgMeasureManager manager, EcgMeasureManager.TestStateCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        handleResponse((Response) result);
    }

    public void handleResponse(Response response) {
        // Only the first byte is read. Any value other than 1 becomes 0, so a byte of 2 or 255
        // reports no running test.
        int state = new BytesReader(response.getData()).readByte() & 0xff;
        Log.e(manager.tag, "检查当前是否有正在测量，ecgPower = " + state);
        manager.testState = state == 1 ? 1 : 0;
        if (callback != null) {
            callback.onResult(manager.testState);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        LogUtil.saveLog(this.getClass(), null, "Get Test State fail", null);
        Log.e(manager.tag, "GetEcgPower onFailure ");
        if (callback != null) {
            // Before any successful query this passes -1, so the caller can tell a failed first
            // query from a read state of 0 or 1.
            callback.onResult(manager.testState);
        }
    }
}
