/*
 * Calls onError on each write callback of the owner for an unsuccessful reply that matched no
 * pending command. A throwing callback is logged, and the others are still called.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

class InvalidDataTask implements Runnable {
    final BleDevice owner;
    final Response response;

    InvalidDataTask(BleDevice owner, Response response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        for (WriteCallback<Response> listener : owner.writeCallbacks) {
            try {
                listener.onError(new Exception("Invalid data."+response.toString()));
            } catch (Throwable e) {
                Log.e("BleDevice", e.toString());
                e.printStackTrace();
            }
        }
    }
}
