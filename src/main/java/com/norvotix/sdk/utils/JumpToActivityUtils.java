/*
 * Static entry points for the host app: opening an SDK screen after login, signing out, choosing
 * the class opened after device pairing succeeds, and unbinding the Bluetooth device. Opening a
 * screen is handed to LienUserInformationUtils, which logs in if needed and then starts the
 * screen. The other calls write stored preferences directly.
 */
package com.norvotix.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.norvotix.sdk.interfaces.NorvoTixRequestCallback;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;

public class JumpToActivityUtils {

    public static final String TAG = JumpToActivityUtils.class.getSimpleName();

    public enum ACTIVITY_TYPE {
        LIEN_MAIN_ACTIVITY, // 主界面
        LIEN_REPORT_ACTIVTITY, // 报告界面
        LIEN_REPORT_DETAIL_ACTIVTITY, // 详情界面
        LIEN_BIND_DEVICE_ACTIVITY, // 绑定设备界面
    }

    /**
     * jumpClassName is passed through unchanged; for the report-detail type this path opens the
     * detail screen with id 0.
     */
    public static void goLienActivity(final Context context, String productKey, String userKey, String skip
            , final ACTIVITY_TYPE type, final String jumpClassName, final NorvoTixRequestCallback<String> callback) {
        LienUserInformationUtils.getUserAccountID(context, productKey, userKey, skip, type, jumpClassName, callback);
    }

    /**
     * Sends an empty class name, since the detail screen is reached through its ecg id.
     */
    public static void goLienReportDetailActivity(final Context context, String productKey, String userKey, String skip
            , final int ecgid, final NorvoTixRequestCallback<String> callback) {
        LienUserInformationUtils.getUserAccountID(context, productKey, userKey, skip, ACTIVITY_TYPE.LIEN_REPORT_DETAIL_ACTIVTITY, "", ecgid,callback);
    }

    /**
     * 退出登录
     */
    public static void goLienExitLoginUser() {
        // With the stored account id cleared, the next open call runs the full login fetch before
        // fetching user info.
        AppPrefs.setAccountId(LienBaseApplication.getApplicationContext(), "");
    }

    /**
     * 设置配网成功后跳转的页面类名
     */
    public static void setBleConfigSuccessJumpClassName(String className) {
        // A null or empty name leaves the previously stored value in place.
        if (TextUtils.isEmpty(className)) {
            return;
        }
        AppPrefs.setBleConfig(LienBaseApplication.getApplicationContext(), className);
    }

    /**
     * 取消绑定设备
     */
    public static void cancelBindDevice() {
        // Disconnects first and stops the heartbeat, then forgets the stored address and name.
        BleManager.getInstance().disconnect();
        BleManager.getInstance().stopHeartbeat();
        AppPrefs.setBleAddress(LienBaseApplication.getApplicationContext(), "");
        AppPrefs.setBleName(LienBaseApplication.getApplicationContext(), "");
    }

}
