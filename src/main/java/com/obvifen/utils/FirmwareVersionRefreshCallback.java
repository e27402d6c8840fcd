/*
 * Handles the server's firmware-version reply. A non-empty body is converted to a FirmwareVersion
 * and stored on the shared FirmwareUpdateUtil, and its display string is saved in AppPrefs. A
 * failure is only logged, and any version already held stays as it was.
 */
package com.obvifen.utils;

import android.text.TextUtils;

import com.obvifen.model.FirmwareVersion;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.ui.fragment.HomeFragment;

/**
 * Refreshes the server firmware version held by the util, without touching the update flag.
 */
class FirmwareVersionRefreshCallback implements ResponseCallback {
    final FirmwareUpdateUtil updateUtil;

    FirmwareVersionRefreshCallback(FirmwareUpdateUtil updateUtil) {
        this.updateUtil = updateUtil;
    }

    @Override
    public void onSuccess(Object data) {
        AsynClient.Result result = (AsynClient.Result) data;
        // toString is called on result.value, so a result whose value is null is assumed never to
        // arrive here.
        if (result != null && !TextUtils.isEmpty(result.value.toString())) {
            updateUtil.firmwareVersion = (FirmwareVersion) result.convertTo(FirmwareVersion.class);
            // The field is assigned first and then read back, so the util and AppPrefs hold the
            // same version.
            AppPrefs.setFirmwareVersion(updateUtil.firmwareVersion.versionDisplay);
        }
    }

    @Override
    public void onFailure(String errorMessage, Throwable throwable) {
        LogUtil.saveLog(HomeFragment.class, null, "getFirmwareVersion", "fail");
    }
}
