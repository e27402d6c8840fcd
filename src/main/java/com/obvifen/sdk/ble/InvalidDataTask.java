package com.obvifen.sdk.ble;

import android.util.Log;

/**
 * Tells every write callback about an unsuccessful unsolicited reply; it iterates writeCallbacks
 * without holding its lock.
 */
class InvalidDataTask implements Runnable {
    final BleDevice owner;
    final Response2 response;

    InvalidDataTask(BleDevice owner, Response2 response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        for (WriteCallback<Response2> listener : owner.writeCallbacks) {
            try {
                listener.onError(new Exception("Invalid data."+response.toString()));
            } catch (Throwable e) {
                Log.e("BleDevice", e.toString());
                e.printStackTrace();
            }
        }
    }
}
