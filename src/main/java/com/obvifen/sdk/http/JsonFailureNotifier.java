/*
 * Runs on the main thread after a JsonCallback network failure. When a callback is set, it logs
 * the message and calls onFailure with the request_error_msg string and the IOException. The first
 * debug log runs even without a callback, and any Throwable from the callback is caught and
 * printed.
 */
package com.obvifen.sdk.http;

import android.util.Log;

import com.obvifen.R;

import java.io.IOException;

class JsonFailureNotifier implements Runnable {

    final AsynHttpClient.JsonCallback callback;
    final IOException exception;

    JsonFailureNotifier(AsynHttpClient.JsonCallback cb, IOException e) {
        this.callback = cb;
        exception = e;
    }

    @Override
    public void run() {
        Log.d("faild========", "onFailure");
        try {
            if (callback.callback != null) {
                Log.e(AsynHttpClient.class.getSimpleName(), "ResultCallback onFailure " + exception.getMessage());
                callback.callback.onFailure(callback.outer.mContext.getString(R.string.request_error_msg), exception);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

}
