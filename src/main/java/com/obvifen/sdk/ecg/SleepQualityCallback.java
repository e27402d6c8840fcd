/*
 * Handles the sleep-quality reply requested on stopTest's non-type-3 path. An empty value stops
 * the close and reports result 5 to the callback; a non-empty value or a failed request both go on
 * to closeTest.
 */
package com.obvifen.sdk.ecg;

import android.text.TextUtils;
import android.util.Log;

import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.utils.LogUtil;

class SleepQualityCallback implements ResponseCallback {

    final EcgMeasure measure;
    final EcgCallback callback;

    SleepQualityCallback(EcgMeasure measure, EcgCallback callback) {
        this.measure = measure;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object obj) {
        handleSleepQuality((AsynClient.Result) obj);
    }

    public void handleSleepQuality(AsynClient.Result result) {
        // Only an empty string form counts as missing; any other value lets the close proceed.
        if (TextUtils.isEmpty(result.value.toString())) {
            Log.e(measure.tag, "获取的睡眠质量为空");
            if (callback != null) {
                callback.onFailure(new EcgCallback.OperationResult(5));
            }
            return;
        }
        measure.closeTest(callback);
    }

    @Override
    public void onFailure(String errorString, Throwable e) {
        // A failed request does not block the close: the measurement is still closed after
        // logging.
        LogUtil.saveLog(measure.logClass, String.valueOf(measure.measureModel.id), "ECG Record End", "getUserSleepQuality fail");
        Log.e(measure.tag, "获取睡眠质量失败");
        measure.closeTest(callback);
    }
}
