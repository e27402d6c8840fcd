/*
 * Starts the SDK's screens and attaches the extras each one reads. The holder class creates the
 * single instance on the first getInstance call, and class initialisation makes that happen
 * exactly once. The public launch methods all lead to the private startActivity, which does
 * nothing when the context is null.
 */
package com.norvotix.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norvotix.sdk.ui.activity.NorvoTixLienBindBleDeviceActivity;
import com.norvotix.sdk.ui.activity.NorvoTixLienMainActivity;
import com.norvotix.sdk.ui.activity.NorvoTixLienReportDetailActivity;
import com.norvotix.sdk.ui.activity.NorvoTixLienReportsListActivity;

/**
 * 页面Intent管理类
 */
public class NorvoTixIntentManager {

    private final String TAG = NorvoTixIntentManager.class.getSimpleName();

    private NorvoTixIntentManager() {

    }

    private static class IntentManagerHolder {
        private static final NorvoTixIntentManager instance = new NorvoTixIntentManager();
    }

    public static final NorvoTixIntentManager getInstance() {
        return IntentManagerHolder.instance;
    }

    /**
     * A null context is ignored silently instead of raising an error.
     */
    private void startActivity(Context context, Intent intent) {
        if (context == null)
            return;
        context.startActivity(intent);
    }

    public void startActivity(Context context, Class intent) {
        startActivity(context, new Intent(context, intent));
    }

    private void startAcitivityForResult(Activity activity, Intent intent, int requestCode) {
        if (activity == null)
            return;
        activity.startActivityForResult(intent, requestCode);
    }

    // 通用
    public void goActivity(Context context, Intent intent) {
        startActivity(context, intent);
    }


    // 启动主界面
    public void goNorvoTixLienMainActivity(Context context, String className) {
        Intent intent = new Intent(context, NorvoTixLienMainActivity.class);
        // The class name is passed under the key "code".
        intent.putExtra("code", className);
        startActivity(context, intent);
    }

    // 启动报告列表
    public void goNorvoTixLienReportsListActivity(Context context) {
        startActivity(context, NorvoTixLienReportsListActivity.class);
    }

    // 启动报告详情
    public void goNorvoTixLienReportDetailActivity(Context context, int ecgid) {
        Intent intent = new Intent(context, NorvoTixLienReportDetailActivity.class);
        // Passed as an int extra under "ecgId"; callers without an id send 0.
        intent.putExtra("ecgId", ecgid);
        startActivity(context, intent);
    }

    // 启动绑定设备界面
    public void goNorvoTixLienBindBleDeviceActivity(Context context, String className) {
        Intent intent = new Intent(context, NorvoTixLienBindBleDeviceActivity.class);
        // The class name is passed under the key "activity".
        intent.putExtra("activity", className);
        startActivity(context, intent);
    }
}
