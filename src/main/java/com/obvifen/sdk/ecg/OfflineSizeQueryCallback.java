/*
 * Parses the patch's reply to the offline-size query, caches the size in manager.offlineDataSize
 * and passes it to the caller. On failure the caller gets the previously cached size, which is -1
 * if none has been read yet.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.obvifen.sdk.ble.Response;
import com.obvifen.sdk.ble.ResultCallback;

class OfflineSizeQueryCallback implements ResultCallback {
    final EcgMeasureManager manager;
    final EcgMeasureManager.OfflineSizeCallback callback;

    OfflineSizeQueryCallback(EcgMeasureManager manager, EcgMeasureManager.OfflineSizeCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        handleResponse((Response) result);
    }

    public void handleResponse(Response response) {
        // The reply must hold at least four bytes. For example, bytes 00 00 01 F4 give 0x000001F4,
        // which is 500. The & 0xff stops a byte such as 0xF4 from sign-extending, but a first byte
        // of 0x80 or higher still yields a negative int.
        byte[] data = response.getData();
        // Size is a big-endian 32-bit value
        int size = ((data[0] & 0xff) << 24)
                | ((data[1] & 0xff) << 16)
                | ((data[2] & 0xff) << 8)
                | (data[3] & 0xff);
        Log.e(manager.tag, "离线测量数据大小    " + size);
        manager.offlineDataSize = size;
        if (callback != null) {
            callback.onResult(manager.offlineDataSize);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        Log.e(manager.tag, "读取离线数据大小失败");
        if (callback != null) {
            callback.onResult(manager.offlineDataSize);
        }
    }
}
