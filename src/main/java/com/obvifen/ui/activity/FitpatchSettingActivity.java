/*
 * Shows the information and settings screen for the paired patch device and handles its few
 * actions. Each time the screen resumes, bindData looks up the stored record for the saved BLE
 * address and fills in the name, serial, model, filter, LED and firmware fields. Clicks go through
 * onClick: back finishes the screen, the power-off button opens a confirmation that leads to
 * closeDevice, and the version row either starts the firmware update dialog or shows an up-to-date
 * notice. The MobclickAgent page start and end calls are paired across onResume and onPause.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.sdk.packet.Control;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.CommonDialog;
import com.obvifen.ui.dialog.PaceMakerDialog;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.EcgUtil;
import com.obvifen.utils.FirmwareUpdateUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 心贴的设置界面
 */
public class FitpatchSettingActivity extends BaseActivity implements OnClickListener {
    /**
     * Used as the log tag when a firmware update reports success.
     */
    private final String TAG = FitpatchSettingActivity.class.getSimpleName();
    private ImageView iv_left, iv_right;
    private TextView tv_title_name, tv_right;
    private FrameLayout ll_set_name, ll_set_light, ll_set_bo, ll_set_g_bo,check_version_layout;
    private static final int SEX_NAME = 11;
    private static final int SEX_LIGHT = 12;
    private static final int SEX_WIFI = 13;
    private static final int SEX_HEIGHT = 14;
    private static final int SEX_G_BO = 15;
    private static final int SEX_JIAOZ = 16;
    private static final int SEX_BANBEN = 17;

    private TextView tv_add_name;
    private TextView firmwareversion;
    TextView fireware_up_info;

    private TextView serialnumber;
    private TextView hardware_number;
    private TextView powerfrequencyfilter;
    private TextView highpassfiltervalue;
    private TextView light_switch;
    /**
     * deviceMac, dbFitPatch and the two version strings are reloaded by bindData on every resume,
     * so they hold the values from the last time the screen became visible.
     */
    private String deviceMac;
    PaceMakerDialog laststVersionDialog;
    DBFitPatch dbFitPatch;
    private Button powerOffDeviceBtn;
    /**
     * firmwareVersionNum comes from the stored device record, while firmwareNewVersion comes from
     * AppPrefs and is shown only after an update succeeds.
     */
    String firmwareVersionNum;
    String firmwareNewVersion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_fitpatch_setting);
        // init must run after setContentView, because findViewById only finds views in the layout
        // that has already been inflated.
        init();
    }
    /**
     * Only caches view references and wires click listeners; filling in data is left to bindData
     * so the values are rebuilt from storage each time the screen resumes.
     */
    private void init() {
        initTitleBar();
        ll_set_light = (FrameLayout) findViewById(R.id.ll_set_light);
        ll_set_bo = (FrameLayout) findViewById(R.id.ll_set_bo);
        ll_set_g_bo = (FrameLayout) findViewById(R.id.ll_set_g_bo);
        ll_set_name = (FrameLayout) findViewById(R.id.ll_set_name);
        check_version_layout = (FrameLayout) findViewById(R.id.check_version_layout);

        tv_add_name = (TextView) findViewById(R.id.tv_add_name);
        light_switch = (TextView) findViewById(R.id.light_switch);

        // Both this field and firmwareversion are looked up with R.id.version_name, so they refer
        // to the same TextView, and in bindData the text written through fireware_up_info replaces
        // the text set through firmwareversion.
        fireware_up_info = (TextView) findViewById(R.id.version_name);
        powerfrequencyfilter = (TextView) findViewById(R.id.powerfrequencyfilter);
        highpassfiltervalue = (TextView) findViewById(R.id.highpassfiltervalue);
        serialnumber = (TextView) findViewById(R.id.serialnumber);
        hardware_number = (TextView) findViewById(R.id.hardware_number);
        powerOffDeviceBtn = (Button) findViewById(R.id.power_off_device_btn);
        firmwareversion = (TextView) findViewById(R.id.version_name);


        // Together with the back arrow in initTitleBar, these are the views that send clicks to
        // this activity's onClick.
        check_version_layout.setOnClickListener(this);
        powerOffDeviceBtn.setOnClickListener(this);
    }


    /*********
     * 初始化title bar
     *********/
    private void initTitleBar() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);

        tv_title_name.setText(R.string.about_ble);
        iv_left.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);
        /*********
         * 设置样式
         *********/
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        // bindData is called here rather than in onCreate so that the screen reloads the stored
        // record every time it comes back to the foreground.
        bindData();

    }


    /**
     * Requires queryByMac to return a record for the saved address, because its fields are read
     * without a null check and a null record would throw here.
     */
    public void bindData() {
        deviceMac = AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext());
        dbFitPatch = FitpatchDaoOpe.queryByMac(deviceMac);
        firmwareVersionNum =  dbFitPatch.getFirmwareVersion();
        firmwareNewVersion = AppPrefs.getFirmwareVersion();
        tv_add_name.setText(dbFitPatch.deviceName);
        serialnumber.setText(dbFitPatch.serialNumber);
        hardware_number.setText(dbFitPatch.model);
        // ecgFilterStrength is a boxed value, so it is checked for null before it is compared; 1
        // shows the strong label, while null, 0 or any other value shows weak.
        if (dbFitPatch.ecgFilterStrength != null && dbFitPatch.ecgFilterStrength == 1) {
            highpassfiltervalue.setText(R.string.strong);
        } else {
            highpassfiltervalue.setText(R.string.weak);
        }
        // The power-frequency filter always shows the 50 Hz string, whatever the record holds.
        powerfrequencyfilter.setText(R.string.hz50);
        // A ledSwitch of 0 shows the trun_on label and any other value shows trun_off.
        if (dbFitPatch.ledSwitch == 0) {
            light_switch.setText(R.string.trun_on);
        } else {
            light_switch.setText(R.string.trun_off);
        }
       firmwareversion.setText(dbFitPatch.firmwareVersion);
        // When the application reports that an update is needed, the version row shows "NEW" in
        // the highlight color instead of the version number.
        if (LienBaseApplication.getInstance().isNeedUpdateFirmWave()){
            fireware_up_info.setText("NEW");
            fireware_up_info.setTextColor(getResources().getColor(R.color.version_color));
        }else {
            fireware_up_info.setText(firmwareVersionNum);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.ll_set_name:
            case R.id.ll_set_light:
            case R.id.ll_set_bo:
            case R.id.ll_set_g_bo:
                break;
            case R.id.power_off_device_btn: {
                creatShutdownDialog();
                break;
            }
            case R.id.check_version_layout: {
                // The network check comes first, so without a connection the user only gets a
                // toast and neither dialog opens.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils2.showToast(FitpatchSettingActivity.this, "网络异常，无法检测新的固件版本");
                    return;
                }
                // When an update is pending, the flow goes to FirmwareUpdateUtil; otherwise only
                // the up-to-date dialog is shown.
                if (LienBaseApplication.getInstance().isNeedUpdateFirmWave()){
                    FirmwareUpdateUtil.getInstance().showUpdateDialog(FitpatchSettingActivity.this, new FirmwareUpdateUtil.FirmwareUpdateListener() {
                        @Override
                        public void onSuccess() {
                            // The view change is posted with runOnUiThread, so it runs on the UI
                            // thread whichever thread calls onSuccess.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "固件升级成功");
                                    // The flag is checked again after the update: if it is still
                                    // set, the row keeps "NEW"; if not, it shows
                                    // firmwareNewVersion, read from AppPrefs at the last bindData,
                                    // and goes back to value_color.
                                    if (LienBaseApplication.getInstance().isNeedUpdateFirmWave()){
                                        fireware_up_info.setText("NEW");
                                        fireware_up_info.setTextColor(getResources().getColor(R.color.version_color));
                                    }else {
                                        fireware_up_info.setText(firmwareNewVersion);
                                        fireware_up_info.setTextColor(getResources().getColor(R.color.value_color));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                }else {
                    lastVersionDialog();
                }
                break;

            }
        }
    }


    /**
     * 关机dialog
     */
    public void creatShutdownDialog() {
        // The dialog is declared final so the anonymous listener can dismiss it from either
        // button.
        final CommonDialog dialog = new CommonDialog(this, getString(R.string.remind),
                getString(R.string.sure_shutdown_device), getString(R.string.fitpatch_shutdown), getString(R.string.cancel));
        dialog.show();
        dialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                dialog.dismiss();
                // The dialog is dismissed before closeDevice because the success path finishes
                // this activity.
                closeDevice();
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }
        });
    }


    /**
     * 关机操作
     */
    final void closeDevice() {
        // Sends a Control.Heartbeat packet on the current BLE device. Only when a reply arrives
        // does it disconnect, open MainActivity and finish this screen; a failure is only logged
        // and the user stays here.
        Control.Heartbeat heartbeat = new Control.Heartbeat();
        BleManager.getInstance().device.send(heartbeat, new ResultCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                BleManager.getInstance().disconnect();
                Intent intent = new Intent(FitpatchSettingActivity.this, MainActivity.class);
                FitpatchSettingActivity.this.startActivity(intent);
                FitpatchSettingActivity.this.finish();
                // The reply bytes are turned into hex only for the log line.
                String result = EcgUtil.bytesToHex(response.getData());
                Log.e("设备关机  SysPowerManager", "onSuccess " + result);
                // the reply comes on the SDK's callback thread: the toast needs the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils2.showToast(FitpatchSettingActivity.this, FitpatchSettingActivity.this.getString(R.string.shutdown_device_success));
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                String reason = t.getMessage();
                // The failure reason is saved through LogUtil and also written to logcat; the user
                // sees no message.
                LogUtil.saveLog(FitpatchSettingActivity.class, null, "closeDevice", "fail because of:" + reason);
                Log.e("设备关机  SysPowerManager", "onFailure" + t.toString());
            }
        });
    }

    /**
     * 固件已是最新版本的提示dialog
     */
    private void lastVersionDialog() {
        // The layout is inflated with a null parent because PaceMakerDialog holds it as its
        // content.
        View layout = LayoutInflater.from(this).inflate(R.layout.latest_version_layout, null);
        TextView ok = (TextView) layout.findViewById(R.id.dialog_ok_btn);
        TextView content = (TextView) layout.findViewById(R.id.remind_content_msg);
        content.setText("心贴固件已经是最新版本了");
        // The dialog is kept in a field so the OK listener can dismiss it; each click on the
        // version row builds a new dialog and replaces the reference.
        laststVersionDialog = new PaceMakerDialog(FitpatchSettingActivity.this, layout);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                laststVersionDialog.dismiss();
            }
        });
        laststVersionDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These calls pair with the onPageStart and onResume calls in onResume.
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }


}
