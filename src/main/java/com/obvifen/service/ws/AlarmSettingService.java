/*
 * Reads and saves the current account's ECG alarm settings over HTTP. Both calls build a
 * per-account address from the account id stored in AppPrefs, so that id must be saved before
 * either call, and each result arrives asynchronously through the caller's callback.
 */
package com.obvifen.service.ws;

import android.content.Context;
import android.util.Log;

import com.obvifen.model.AlarmSettingModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.AsynHttpClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.utils.Json;
import com.obvifen.utils.AppPrefs;

public class AlarmSettingService extends BasicService {

    Context mContext;

    public AlarmSettingService(Context context) {
        mContext = context;
    }

    public void getAlarmSetting(ResponseCallback<AsynClient.Result> callback) {
        String uri = getEcgAlarmSettingUrl(AppPrefs.getAccountId(mContext));
        AsynHttpClient.defaultInstance(mContext).Get(uri, callback);
    }

    public void updateAlarmSetting(AlarmSettingModel model, ResponseCallback<AsynClient.Result> callback) {
        // The model is turned into JSON text once, logged, and then sent as the POST body.
        String body = Json.toJson(model).toString();
        Log.d("AlarmSettingService", "设置预警--" + body);
        String uri = setEcgAlarmSettingUrl(AppPrefs.getAccountId(mContext));
        AsynHttpClient.defaultInstance(mContext).PostJson(uri, body, callback);
    }
}
