/*
 * Logs the outcome of a single log upload sent by LogUtil.uploadLog: the result value on success,
 * or the message and stack trace on failure.
 */
package com.obvifen.utils;

import android.util.Log;

import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;

final class SingleLogUploadCallback implements ResponseCallback {

    @Override
    public void onSuccess(Object o) {
        onUploadSuccess((AsynClient.Result)o);
    }

    public void onUploadSuccess(AsynClient.Result result) {
        Log.i("LogUtil", "Upload success;" + result.value);
    }

    @Override
    public void onFailure(String s, Throwable throwable) {
        Log.i("LogUtil", "Upload fail:" + s);
        throwable.printStackTrace();
    }
}
