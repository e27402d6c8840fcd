/*
 * Activity base class that bundles startup work, runtime permission handling and an in-app update
 * flow. onCreate registers with EventBus, requests a fixed set of location, Bluetooth and storage
 * permissions, and listens for the system close-dialogs broadcast to log Home and recent-apps
 * presses; onDestroy undoes these registrations. The update flow runs in order: getAppInfo caches
 * the server's version data in AppPrefs, checkAppForUpdate reads it back and calls updateApp,
 * which builds the dialog and binds the view fields that downloadApk's background callbacks and
 * mHandler later write to. A downloaded archive is installed only when its package name and
 * signatures match this app, and on API 26 and up only after the unknown-sources permission is
 * granted.
 */
package com.obvifen.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.obvifen.R;
import com.obvifen.model.AppVersion;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.FitPatchService;
import com.obvifen.service.ws.AppVersionService;
import com.obvifen.service.ws.BasicService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.BottomDialog;
import com.obvifen.ui.dialog.PaceMakerDialog;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.FileUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.WindowUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends FragmentActivity {
    private final String TAG = "BaseActivity";
    /**
     * Request code that onRequestPermissionsResult matches against; requestPermission overwrites
     * it with each caller's code, so only the latest request's results reach permissionSuccess or
     * permissionFail.
     */
    private int REQUEST_CODE_PERMISSION = 153;
    public static final int WIFI_PERMISSION_REQUEST_CODE = 2;
    public static final int REQUEST_OPEN_GPS = 4;
    /**
     * Request code for the unknown-sources settings screen; onActivityResult re-runs
     * checkIsAndroidO when a result with this code comes back.
     */
    public static int INSTALL_PACKAGES_REQUESTCODE = 0x03;
    public static final int BLUETOOTH_PERMISSION_REQUEST_CODE = 1;
    public FitPatchService fitPatchService;
    /**
     * Set from the server by getAppInfo and from AppPrefs by checkAppForUpdate; updateApp uses it
     * to pick the visible button group, and the download failure path uses it to decide whether
     * btnLayout comes back.
     */
    boolean forceUpdate;
    /**
     * These view fields are bound only inside updateApp, so mHandler and downloadApk's callbacks
     * assume updateApp has already run for the dialog being shown.
     */
    LinearLayout btnLayout;
    ProgressBar progressBar;
    TextView cancelBtn, confirmBtn, title, updateMsg, confirmBtn2, progressNumber;
    View spiltLine;
    /**
     * Same value as the literal code that getPermissions and requestLocationPermission pass to
     * requestPermissions.
     */
    private final int SDK_PERMISSION_REQUEST = 127;

    private String permissionInfo;
    /**
     * Replaced by each updateApp call; mHandler dismisses it once progress reaches 100.
     */
    PaceMakerDialog updateAppDialog;
    /**
     * Built during activity construction on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage may touch views; downloadApk posts progress here from
     * OkHttp's worker thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A what of 1 is a download progress message carrying the percent in arg1. Each one
            // hides the buttons and divider and shows the bar, e.g. arg1 40 shows "40%". When the
            // bytes read equal the total, downloadApk sends exactly 100 and the dialog closes.
            if (msg.what == 1) {
                int progress = msg.arg1;
                btnLayout.setVisibility(View.GONE);
                spiltLine.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressNumber.setVisibility(View.VISIBLE);
                progressNumber.setText(progress + "%");
                progressBar.setProgress(progress);
                title.setText(R.string.downloading);
                updateMsg.setText(R.string.wait);
                updateMsg.setGravity(Gravity.LEFT);
                if (progress == 100) {
                    updateAppDialog.dismiss();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked first because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        WindowUtils.initWindow(this, true);
        WindowUtils.initWindow(this);
        // Requests the startup permission set each time an activity of this type is created;
        // results come back with code 127 in onRequestPermissionsResult.
        getPermissions();
        //注册系统广播接受者：
        receiver = new SystemCloseDialogBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        //开始监听广播
        registerReceiver(receiver, filter);
        FileUtil.deleteExpiredFiles();
    }

    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    SystemCloseDialogBroadcast receiver;

    /**
     * Logs which key closed the system dialogs by reading the reason extra of
     * ACTION_CLOSE_SYSTEM_DIALOGS; a missing reason or any other value is ignored.
     */
    private class SystemCloseDialogBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //记录广播中的action值
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                //得到原因，是HOME键按下还是最近任务键按下，也有可能是锁屏等
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    //按下home键
                    if (reason.equals("homekey")) {
                        LogUtil.saveLog(BaseActivity.class, null, "PressKeyHome", null);
                    } else if (reason.equals("recentapps")) {
                        //按下最近任务键
                        LogUtil.saveLog(BaseActivity.class, null, "Press recentapps", null);
                    } else if (reason.equals("assist")) {
                        //长按home键
                        LogUtil.saveLog(BaseActivity.class, null, "PressKeyHome", "Long press");
                    }
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause--");
    }

    //GPS是否开启
    public boolean isGPSEnable() {
        // Uses the application context and asks only about the GPS provider, so a device with only
        // network location enabled reports false.
        LocationManager locationManager = (LocationManager) LienBaseApplication.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.i(TAG, "GPS 开？" + isEnable);
        return isEnable;
    }

    /**
     * 申请GPS权限
     */
    public void checkGPSState() {
        // Does nothing when GPS is on. The confirm button opens location settings with
        // REQUEST_OPEN_GPS, but onActivityResult here reacts only to INSTALL_PACKAGES_REQUESTCODE,
        // so returning from settings triggers nothing in this class.
        if (!isGPSEnable()) {
            // 没有打开则弹出对话框
            new BottomDialog.Builder(this)
                    .setTitle(R.string.remind)
                    .setTipMessage(R.string.open_gps_dialog_msg)

                    .setConfirmClickListener(R.string.set_button_text, new BottomDialog.OnConfirmClickListener() {
                        @Override
                        public void onClick(BottomDialog dialog) {
                            // The dialog is closed before settings open so it is not left on
                            // screen when the user comes back.
                            dialog.dismiss();
                            //GPS 启动惯例 action
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, REQUEST_OPEN_GPS);
                        }
                    })
                    .setCancelClickListener(R.string.cancel, new BottomDialog.OnCancelClickListener() {
                        @Override
                        public void onClick(BottomDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * When every permission is already held, the success hook runs at once with no system dialog;
     * otherwise only the missing ones are requested. E.g. with CAMERA granted and RECORD_AUDIO
     * denied, only RECORD_AUDIO is asked for, and the result must echo the stored request code.
     */
    public void requestPermission(final String[] permission, final int requestCode) {
        this.REQUEST_CODE_PERMISSION = requestCode;
        // 权限已有
        if (checkPermissions(permission)) {
            permissionSuccess(REQUEST_CODE_PERMISSION);
        } else {
            // 没有权限,申请权限。
            List<String> deniedPermissions = getDeniedPermissions(permission);
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * 检测所有的权限是否都已授权
     */
    public boolean checkPermissions(String[] permissions) {
        // Below API 23 permissions are granted at install time, so true is returned without
        // checking; an empty array also yields true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * A permission is collected when it is not granted or when the system reports that a rationale
     * should be shown; input order is kept.
     */
    public List<String> getDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needRequestPermissionList.add(permission);
            }
        }
        return needRequestPermissionList;
    }


    /**
     * Handles only results whose code matches the last requestPermission call; the startup
     * requests with code 127 fall through unless a caller also used 127. A single refused
     * permission counts as failure and also opens the dialog that leads to app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (verifyPermissions(grantResults)) {
                permissionSuccess(REQUEST_CODE_PERMISSION);
            } else {
                permissionFail(REQUEST_CODE_PERMISSION);
                showTipsDialog();

            }
        }
    }

    /**
     * Every entry must be granted; an empty array passes as all granted.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cancel only closes the dialog; confirm sends the user to this app's system settings page to
     * grant permissions by hand.
     */
    public void showTipsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.remind_str))
                .setMessage(getResources().getString(R.string.need_authority))
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                }).show();
    }

    final void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page rather than a generic settings
        // list.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 权限申请结果回调
     */

    public void permissionSuccess(int requestCode) {
        // Overridable hooks; the base versions only log the request code.
        Log.d(TAG, "获取权限成功=" + requestCode);

    }

    public void permissionFail(int requestCode) {
        Log.d(TAG, "获取权限失败=" + requestCode);

    }

    /**
     * 检测某个权限是否已经授予，如果没有授予，则显示对话框请求机主授予
     */
    public void getPermissions() {
        // Collects whichever of the six location, Bluetooth and storage permissions are not yet
        // granted and requests them in one system dialog; nothing is shown when all are held or
        // below API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            // 需要请求的权限列表
            ArrayList<String> missingRequestPermissions = new ArrayList<>();

            // 判断权限，如果没有授予则将它加入到列表中
            if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missingRequestPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missingRequestPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (this.checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                missingRequestPermissions.add(Manifest.permission.BLUETOOTH);
            }
            if (this.checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                missingRequestPermissions.add(Manifest.permission.BLUETOOTH_ADMIN);
            }
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missingRequestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missingRequestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // 请求权限
            if (missingRequestPermissions.size() > 0) {
                requestPermissions(missingRequestPermissions.toArray(new String[missingRequestPermissions.size()]), 127);
            }
        }
    }

    /**
     * Same pattern as getPermissions, limited to the two location permissions and using the same
     * code 127.
     */
    public void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            // 需要请求的权限列表
            ArrayList<String> missingRequestPermissions = new ArrayList<>();

            // 判断权限，如果没有授予则将它加入到列表中
            if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missingRequestPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missingRequestPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            // 请求权限
            if (missingRequestPermissions.size() > 0) {
                requestPermissions(missingRequestPermissions.toArray(new String[missingRequestPermissions.size()]), 127);
            }
        }
    }

    /**
     * 检查权限是否已经授予，如果没有授予且无需显示Rationale则加入列表
     *
     * @return 已授予或需要显示Rationale时返回true
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {//如果应用没有获得对应权限则添加到列表中,准备批量申请

            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    /**
     * Reverses the onCreate registrations; unregisterReceiver needs the same instance stored in
     * receiver. Clearing mHandler drops queued progress messages so they are not handled after the
     * views are gone; nothing here cancels an OkHttp download still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "===onDestroy===");
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(Object messageEvent) {


    }

    /**
     * Fetches version data and caches it in AppPrefs without showing anything; checkAppForUpdate
     * acts on what is stored. With no network it only shows a toast and sends no request.
     */
    public void getAppInfo() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils2.showToast(BaseActivity.this, getString(R.string.neterror_check_appversion_fail));
            return;
        }
        AppVersionService appVersionService = new AppVersionService(BaseActivity.this);
        appVersionService.getAppVersion(new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                // A null result or an empty value returns early and leaves the previously stored
                // prefs unchanged.
                if (result == null || TextUtils.isEmpty(result.value.toString())) {
                    Log.e(TAG, "获取应用信息为空");
                    return;
                }
                AppVersion appVersion = (AppVersion) result.convertTo(AppVersion.class);
                String version = appVersion.appVersion;
                String versionDisplay = appVersion.versionDisplay;
                String releaseNote = appVersion.releaseNote;
                // Also written to the field so a later updateApp in this activity sees the new
                // flag without rereading prefs.
                forceUpdate = appVersion.forceUpdate;
                String apkPath = appVersion.appPath;
                AppPrefs.setVersion(LienBaseApplication.getApplicationContext(), version);
                AppPrefs.setVersionDisplay(LienBaseApplication.getApplicationContext(), versionDisplay);
                AppPrefs.setReleaseNote(LienBaseApplication.getApplicationContext(), releaseNote);
                AppPrefs.setApkPath(LienBaseApplication.getApplicationContext(), apkPath);
                AppPrefs.setForceUpdate(LienBaseApplication.getApplicationContext(), forceUpdate);
            }

            @Override
            public void onFailure(String message, Throwable t) {
                // Failure is only logged; the cached values from an earlier run stay in place.
                LogUtil.saveLog(BaseActivity.class, null, "getAppVersion fail", "because of:" + message);
            }
        });
    }

    //===============================app升级===============================================

    public void checkAppForUpdate() {
        // Reads what getAppInfo cached and shows the dialog only when the stored version parses as
        // an integer greater than 11. An empty or missing value skips the dialog; Integer.valueOf
        // needs a decimal string, so other text throws NumberFormatException to the caller.
        String version = AppPrefs.getVersion(this);
        forceUpdate = AppPrefs.isForceUpdate(this);
        if (!TextUtils.isEmpty(version) && Integer.valueOf(version) > 11) {
            updateApp(this);
        }
    }

    /**
     * 升级App
     */
    public void updateApp(final Context context) {
        // Builds the dialog from cached prefs and binds the shared view fields, which must happen
        // before downloadApk because its callbacks and mHandler write to them. A second call
        // replaces updateAppDialog and rebinds the fields to the new view.
        final String versionDisplay = AppPrefs.getVersionDisplay(context);
        String releaseNote = AppPrefs.getReleaseNote(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View updateAppDialogView = inflater.inflate(R.layout.dialog_remind_layout, null);
        updateAppDialog = new PaceMakerDialog(context, updateAppDialogView);
        LinearLayout commonLayout = (LinearLayout) updateAppDialogView.findViewById(R.id.common_dialog_layout);
        LinearLayout updateAppLayout = (LinearLayout) updateAppDialogView.findViewById(R.id.update_app_dialog_layout);
        LinearLayout layout2 = (LinearLayout) updateAppDialogView.findViewById(R.id.layout2);
        // This local and the this.btnLayout field set below look up the same id, so both refer to
        // the same view.
        LinearLayout btnLayout = (LinearLayout) updateAppDialogView.findViewById(R.id.btn_layout);

        // forceUpdate chooses the visible group: btn_layout for an optional update, layout2 for a
        // forced one.
        if (forceUpdate) {
            btnLayout.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);
        } else {
            btnLayout.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
        }

        title = updateAppDialogView.findViewById(R.id.update_title_msg);
        updateMsg = updateAppDialogView.findViewById(R.id.update_msg);
        cancelBtn = updateAppDialogView.findViewById(R.id.update_cancel_btn);
        confirmBtn2 = updateAppDialogView.findViewById(R.id.update_confirm_btn2);
        confirmBtn = updateAppDialogView.findViewById(R.id.update_confirm_btn);
        this.btnLayout = updateAppDialogView.findViewById(R.id.btn_layout);
        progressBar = updateAppDialogView.findViewById(R.id.progress_bar);
        progressNumber = updateAppDialogView.findViewById(R.id.progress_number);
        spiltLine = updateAppDialogView.findViewById(R.id.spilt_line);
        // Progress views start hidden; mHandler reveals them with the first progress message.
        progressNumber.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        commonLayout.setVisibility(View.GONE);
        updateAppLayout.setVisibility(View.VISIBLE);

        title.setText("升级到V" + versionDisplay);
        // Turns each two-character backslash-n sequence in the stored note into a real line break,
        // so a note stored on one line shows as several.
        String str = releaseNote.replace("\\n", "\n");
        updateMsg.setText(str);
        cancelBtn.setText(BaseActivity.this.getString(R.string.cancel));
        confirmBtn.setText(BaseActivity.this.getString(R.string.bt_update));
        confirmBtn2.setText(BaseActivity.this.getString(R.string.bt_update));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();
            }
        });
        // Both confirm buttons share the same logic: the tapped one becomes unclickable so repeat
        // taps cannot start parallel downloads, and both failure paths make the buttons clickable
        // again.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils2.showToast(context, getString(R.string.neterror_check_appversion_fail));
                    return;
                }
                confirmBtn.setText(BaseActivity.this.getString(R.string.bt_update));
                confirmBtn.setClickable(false);
                downloadApk(context);
            }
        });
        confirmBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils2.showToast(context, getString(R.string.neterror_check_appversion_fail));
                    return;
                }
                confirmBtn2.setText(BaseActivity.this.getString(R.string.bt_update));
                confirmBtn2.setClickable(false);
                downloadApk(context);
            }
        });
        updateAppDialog.show();
        updateAppDialog.setCancelable(false);
    }


    //文件下载
    OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * Downloads from BasicService.URL plus the cached path into a fixed file under external
     * storage, reports progress through mHandler, then verifies the archive and calls
     * checkIsAndroidO. OkHttp runs both callbacks on a worker thread, so view changes go through
     * runOnUiThread or mHandler.
     */
    final void downloadApk(final Context context) {
        Request request = new Request.Builder()
                .url(BasicService.URL + AppPrefs.getApkPath(context))
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure means no response arrived and no progress was shown, so only the
                // title, message and retry buttons are reset.
                LogUtil.saveLog(BaseActivity.class, null, "", "downloadApk fail");
                Log.d("AppUpdate", "onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        title.setText("升级到V" + AppPrefs.getVersionDisplay(context));
                        progressBar.setVisibility(View.GONE);
                        progressNumber.setVisibility(View.GONE);
                        confirmBtn.setText(R.string.retry);
                        confirmBtn2.setText(R.string.retry);
                        confirmBtn.setClickable(true);
                        confirmBtn2.setClickable(true);
                        updateMsg.setText(R.string.download_apk_fail);
                        updateMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buf = new byte[2048];
                String saveDir = Environment.getExternalStorageDirectory() + "/ObviFen";
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // Total size from the Content-Length header, used as the divisor for the
                    // progress percent.
                    final long total = response.body().contentLength();
                    Log.d("AppUpdate", "apk length = " + total);
                    File file = new File(saveDir, "Obvifen.apk");
                    // Creates the directory on the first download; FileOutputStream overwrites any
                    // earlier file of the same name.
                    file.getParentFile().mkdirs();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of bytes written so far, e.g. 1,024,000 of 4,096,000 bytes gives
                        // 25.0, sent as arg1 25. A message is posted after each read of up to 2048
                        // bytes, and the last read gives exactly 100, which closes the dialog.
                        float progress = sum * 1.0f / total * 100;
                        Log.d("AppUpdate", "progress=" + (int) progress);

                        Message message = mHandler.obtainMessage();
                        message.what = 1;
                        message.arg1 = (int) progress;
                        mHandler.sendMessage(message);
                    }
                    fos.flush();
                    // Checked after the flush so the whole file is inspected. A file with another
                    // package name or other signatures is deleted, and the thrown IOException
                    // lands in the catch below, showing the same retry UI as a broken download.
                    if (!isOwnPackageArchive(file)) {
                        file.delete();
                        throw new IOException("apk package or signature mismatch");
                    }
                    Log.d("AppUpdate", "文件下载成功");
                    // Called on the worker thread; installation or the unknown-sources settings
                    // screen starts from here.
                    checkIsAndroidO();
                } catch (Exception e) {
                    String message = e.getMessage();
                    LogUtil.saveLog(LoginActivity.class, null, "", "downloadApk write data exception:" + message);
                    Log.d("AppUpdate", "文件下载失败");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            title.setText("升级到V" + AppPrefs.getVersionDisplay(context));
                            progressBar.setVisibility(View.GONE);
                            progressNumber.setVisibility(View.GONE);
                            // mHandler hid btnLayout and the divider while progress showed; both
                            // come back here, with btnLayout left hidden for a forced update to
                            // match updateApp.
                            btnLayout.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
                            spiltLine.setVisibility(View.VISIBLE);
                            confirmBtn.setText(R.string.retry);
                            confirmBtn2.setText(R.string.retry);
                            confirmBtn.setClickable(true);
                            confirmBtn2.setClickable(true);
                            updateMsg.setText(R.string.download_apk_fail);
                            updateMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                        }
                    });
                } finally {
                    // Both streams are closed on every path, and close errors are ignored because
                    // the outcome has already been decided.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * 安装新版本app
     */
    protected void installApk() {
        // Checks the file again because this can also run from onActivityResult, after a return
        // from settings; a missing or mismatching file is deleted and logged rather than
        // installed.
        String path = Environment.getExternalStorageDirectory() + "/ObviFen/Obvifen.apk";
        File file = new File(path);
        if (!isOwnPackageArchive(file)) {
            file.delete();
            LogUtil.saveLog(BaseActivity.class, null, "", "installApk package or signature mismatch");
            return;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(this, LienBaseApplication.getInstance().FILE_PROVIDER, file);

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            startActivity(installIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * True only when the file exists, parses as an archive, declares this app's package name and
     * carries a signature array equal, element by element and in order, to the installed app's;
     * any other case, including a failed lookup, gives false.
     */
    private boolean isOwnPackageArchive(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 8.0以上，请求安装未知应用的权限
     */
    final void checkIsAndroidO() {
        // On API 26 and up installing needs the unknown-sources permission; without it the
        // settings screen opens and onActivityResult calls this again on return. Below 26 it
        // installs directly.
        if (Build.VERSION.SDK_INT >= 26) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                installApk();//安装应用的逻辑
            } else {
                //打开设置页，请求安装未知应用来源的权限
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), INSTALL_PACKAGES_REQUESTCODE);
            }
        } else {
            installApk();
        }
    }

    /**
     * Each return from the unknown-sources screen re-runs the check, so a user who still refuses
     * is sent to that screen again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            checkIsAndroidO();
        }
    }
}
