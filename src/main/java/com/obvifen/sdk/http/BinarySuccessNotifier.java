/*
 * Runs on the main thread and hands the bytes of a body with a status from 200 to 299 to the
 * BinaryCallback's callback, if one is set.
 */
package com.obvifen.sdk.http;

import android.util.Log;

class BinarySuccessNotifier implements Runnable {

    final AsynHttpClient.BinaryCallback callback;
    final byte[] data;
    BinarySuccessNotifier(AsynHttpClient.BinaryCallback cb, byte[] body) {
        callback = cb;
        data = body;
    }
    @Override
    public void run() {
        final byte[] body = data;
        Log.i(AsynHttpClient.class.getSimpleName(), "Response success");
        if (callback.callback != null)
            callback.callback.onSuccess(body);
    }

}
