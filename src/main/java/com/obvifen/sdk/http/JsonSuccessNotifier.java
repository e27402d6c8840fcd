/*
 * Runs on the main thread. It wraps the body string of a 200 to 299 reply in a Result and passes
 * it to onSuccess when a callback is set.
 */
package com.obvifen.sdk.http;

import android.util.Log;

class JsonSuccessNotifier implements Runnable {

    final AsynHttpClient.JsonCallback callback;
    final String body;
    JsonSuccessNotifier(AsynHttpClient.JsonCallback cb, String body) {
        this.callback = cb;
        this.body = body;
    }
    @Override
    public void run() {
        Log.i(AsynHttpClient.class.getSimpleName(), "Response success");
        if (callback.callback != null)
            callback.callback.onSuccess(new AsynClient.Result(body));
    }

}
