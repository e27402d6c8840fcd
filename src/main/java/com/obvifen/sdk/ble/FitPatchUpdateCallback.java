/*
 * Receives the server's answer to uploading the patch's settings and posts a CloseMeasureEvent to
 * the EventBus. It posts code 12 on success after logging the patch name and MAC, and code 11 on
 * failure after logging the message. The Result passed on success is cast but not read.
 */
package com.obvifen.sdk.ble;

import android.util.Log;

import com.obvifen.event.CloseMeasureEvent;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

class FitPatchUpdateCallback implements ResponseCallback {
    final BleManager manager;

    FitPatchUpdateCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object setting) {
        onUpdateSuccess((AsynClient.Result) setting);
    }



    public void onUpdateSuccess(AsynClient.Result result) {

        LogUtil.saveLog(getClass(), null, "updateFitPatchPara success",
                "name " + manager.fitpatchModel.name + ",mac " + manager.fitpatchModel.mac);
        Log.e("上传服务器  设备设置信息onSuccess"," !");
        EventBus.getDefault().post(new CloseMeasureEvent(12));

    }

    @Override
    public void onFailure(String msg, Throwable tr) {
        LogUtil.saveLog(getClass(), null, "updateFitPatchPara", "fail because of: " + msg);
        // msg must be non-null, since toString is called on it.
        Log.e("上传服务器  设备设置信息onFailure", msg.toString());
        EventBus.getDefault().post(new CloseMeasureEvent(11));


    }

}
