/*
 * Handles the firmware version response for FirmwareUpdateUtil and sets the app-wide need-update
 * flag. An empty result means no update. Otherwise the version is parsed into
 * updateUtil.firmwareVersion, saved to preferences, and compared with the patch record stored for
 * the saved BLE address.
 */
package com.obvifen.utils;

import android.text.TextUtils;
import android.util.Log;

import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.model.FirmwareVersion;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.fragment.HomeFragment;

class FirmwareVersionCallback implements ResponseCallback {
    final FirmwareUpdateUtil updateUtil;
    FirmwareVersionCallback(FirmwareUpdateUtil updateUtil) {
        this.updateUtil = updateUtil;
    }

    @Override
    public void onSuccess(Object data) {
        AsynClient.Result result = (AsynClient.Result) data;
        handleVersionResponse(result);
    }


    public void handleVersionResponse(AsynClient.Result result){
        if (result == null || TextUtils.isEmpty(result.value.toString())) {
            LienBaseApplication.getInstance().setNeedUpdateFirmWave(false);
            Log.i(updateUtil.tag, "固件没有更新");
        }else {
            //解析固件版本信息
            updateUtil.firmwareVersion = (FirmwareVersion) result.convertTo(FirmwareVersion.class);
            AppPrefs.setFirmwareVersion(updateUtil.firmwareVersion.versionDisplay);
            String deviceMac = AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext());
            // When no patch is stored for this address, fitPatch stays null and the flag is set
            // false.
            updateUtil.fitPatch = FitpatchDaoOpe.queryByMac(deviceMac);
            //比对版本
            if (updateUtil.fitPatch != null && ApkUtils.compareVersions(updateUtil.firmwareVersion.versionDisplay, updateUtil.fitPatch.getFirmwareVersion()) == 1) {
                LienBaseApplication.getInstance().setNeedUpdateFirmWave(true);
                Log.i(updateUtil.tag, "固件有更新");
            } else {
                LienBaseApplication.getInstance().setNeedUpdateFirmWave(false);
                Log.i(updateUtil.tag, "固件没有更新");
            }
        }
    }

    @Override
    public void onFailure(String errorMessage, Throwable throwable) {
        // A failed request is only logged; the flag and updateUtil's fields keep their old values.
        LogUtil.saveLog(HomeFragment.class, null, "getFirmwareVersion", "fail");
    }
}
