/*
 * Handles the server's reply after the updated device info is sent. It logs success or failure
 * along with the firmware version taken from the owning FirmwareUpdateCallback, and neither path
 * retries or changes any state.
 */
package com.obvifen.utils;

import android.util.Log;

import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.ui.fragment.HomeFragment;

class FitpatchSettingCallback implements ResponseCallback {

    final FirmwareUpdateCallback owner;

    FitpatchSettingCallback(FirmwareUpdateCallback updateCallback) {
        owner = updateCallback;
    }

    @Override
    public void onSuccess(Object response) {
        // The response is cast to AsynClient.Result; a response of any other type would throw
        // ClassCastException here.
        AsynClient.Result result = (AsynClient.Result)response;
        this.onSettingSaved(result);
    }

    public void onSettingSaved(AsynClient.Result result) {
        Log.e(owner.task.tag, "Update server fitpatch info success version=" + owner.version);
    }

    @Override
    public void onFailure(String message, Throwable error) {
        LogUtil.saveLog(HomeFragment.class, (String)null, "setFitpatchInfo", "fail");
        Log.e(owner.task.tag, "Update server fitpatch info fail version=" + owner.version);
    }

}
