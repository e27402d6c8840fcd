/*
 * Fetches app and firmware version information with GET requests to two fixed addresses from
 * BasicService, passing each asynchronous result to the caller's callback.
 */
package com.obvifen.service.ws;

import android.content.Context;

import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.AsynHttpClient;
import com.obvifen.sdk.http.ResponseCallback;

public class AppVersionService extends BasicService {

    Context mContext;

    public AppVersionService(Context context) {
        mContext = context;
    }

    public void getAppVersion(ResponseCallback<AsynClient.Result> callback) {
        // This address is built on APP_VERSION, not on URL, so it can reach a different server
        // from getFirmwareVersion.
        AsynHttpClient.defaultInstance(mContext).Get(URL_APP_VERSION, callback);
    }

    public void getFirmwareVersion(ResponseCallback<AsynClient.Result> callback) {
        AsynHttpClient.defaultInstance(mContext).Get(URL_FIRMWARE_VERSION, callback);
    }
}
