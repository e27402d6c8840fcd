/*
 * Runs on the main thread after a BinaryCallback network failure. When a callback is set, it logs
 * the exception message and calls onFailure with the request_error_msg string and the exception.
 * Without a callback nothing happens, and any Throwable from the callback is caught and printed.
 */
package com.obvifen.sdk.http;

import android.util.Log;

import com.obvifen.R;

import java.io.IOException;

class BinaryFailureNotifier implements Runnable {

    final AsynHttpClient.BinaryCallback binaryCallback;
    final IOException exception;

    BinaryFailureNotifier(AsynHttpClient.BinaryCallback binaryCallback, IOException e) {
        this.binaryCallback = binaryCallback;
        exception = e;
    }

    @Override
    public void run() {
        try {
            if (binaryCallback.callback != null) {
                Log.e(AsynHttpClient.class.getSimpleName(), "BinaryCallback onFailure " + exception.getMessage());
                binaryCallback.callback.onFailure(binaryCallback.outer.mContext.getString(R.string.request_error_msg), exception);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

}
