/*
 * Logs the outcome of a batch log upload: on success it casts the response to AsynClient.Result
 * and logs its value, and on failure it logs the message and prints the stack trace.
 */
package com.obvifen.utils;

import android.util.Log;

import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;

final class BatchLogUploadCallback implements ResponseCallback {

    @Override
    public void onSuccess(Object o) {
        onBatchUploadSuccess((AsynClient.Result)o);
    }

    public void onBatchUploadSuccess(AsynClient.Result result) {
        Log.i("LogUtil", "Upload log batch success:" + result.value);
    }

    @Override
    public void onFailure(String s, Throwable throwable) {
        Log.i("LogUtil", "Upload log batch fail:" + s);
        throwable.printStackTrace();
    }
}
