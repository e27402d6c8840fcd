/*
 * Drives the offline recording screen: the user picks a 12, 24 or 32 hour length, a measurement is
 * started and stopped through EcgMeasureManager, and a once-per-second Timer recomputes elapsed
 * seconds from the record's start time to count down what remains. The screen switches among an
 * init, a testing and an upload layout, chosen from the patch's test state and stored-data count,
 * which are queried on lazy load, on a BLE connected broadcast and around start and stop. BleEvent
 * codes, delivered on the main thread, walk the in-app transfer of patch data begun by
 * applyEcgMode: a watchdog thread polls AppConfig.AppState against AppConfig.total, then the data
 * file and event bytes go to OSS, the record is closed on the server and the patch is cleared.
 * AppConfig.total, AppState and ecgId are static counters shared with that transfer; a nonzero
 * total blocks the upload and clear taps until updateServiceInterface sets it back to 0.
 */
package com.obvifen.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.obvifen.R;
import com.obvifen.config.AppConfig;
import com.obvifen.event.BleEvent;
import com.obvifen.event.DelReportEvent;
import com.obvifen.localdb.action.EcgRecordOp;
import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.localdb.model.EcgRecord;
import com.obvifen.model.EcgDataModel;
import com.obvifen.oss.OssUploader;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ble.Response;
import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.packet.Control;
import com.obvifen.sdk.ecg.EcgCallback;
import com.obvifen.sdk.ecg.EcgMeasureManager;
import com.obvifen.sdk.ecg.OfflineSession;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.EcgDataService;
import com.obvifen.ui.activity.UploadOfflineDataActivity;
import com.obvifen.ui.activity.WifiSetting1Activity;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.BleUploadDialog;
import com.obvifen.ui.dialog.CommonDialog;
import com.obvifen.utils.AnimationUtil;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.ConnectivityUtils;
import com.obvifen.utils.FirmwareUpdateUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.TimeUtils;
import com.obvifen.utils.ToastUtils2;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OfflineTestFragment extends BaseTestFragment implements View.OnClickListener {

    /**
     * Passed to LogUtil.saveLog so the saved log entries for this screen carry this fragment's
     * class.
     */
    public Class mClass = this.getClass();

    public static final String TAG = "OfflineTestFragment";
    /**
     * The mode values are also the byte handed to newPaceMeasure and the tab index that
     * chooseTime's battery checks compare against; TIME_MODE_NON means no length has been chosen
     * yet.
     */
    public static final int TIME_MODE_H12 = 0;    // 工作12小时
    public static final int TIME_MODE_H24 = 1;    // 工作24小时
    public static final int TIME_MODE_H32 = 2;    // 工作32小时
    public static final int TIME_MODE_NON = -1;    // 未选择时长

    /**
     * Lengths in seconds (12 × 3600 = 43200, 24 × 3600 = 86400, 32 × 3600 = 115200); the timer
     * subtracts the elapsed seconds from the one matching offlineWorkMode.
     */
    public static final int TIME_H12 = 43200;    // 工作12小时
    public static final int TIME_H24 = 86400;    // 工作24小时
    public static final int TIME_H32 = 115200;    // 工作32小时

    private View mView;
    LinearLayout ll_start;// 开始按钮
    LinearLayout ll_stop;// 停止按钮
    TextView tv_clear;// 清除按钮
    TextView tv_record;// 记录态
    TextView tv_total_time;
    RelativeLayout rl_12, rl_24, rl_32;
    ProgressBar pb_content;
    LinearLayout ll_upload;// 上传数据
    ImageView iv_op;
    TextView tv_status, tv_upload_progress;
    /**
     * Starts unset, so ll_start refuses to start until a tab is chosen; stopTest and a resumed
     * record whose length has run out put it back to TIME_MODE_NON.
     */
    int offlineWorkMode = TIME_MODE_NON;
    /**
     * Elapsed seconds of the running measurement, static so it outlives a recreated fragment;
     * changeTab only overwrites it when nothing is measuring or it is not positive, so redrawing
     * tabs mid-test keeps the count.
     */
    static volatile long testTime;
    /**
     * Remaining seconds, recomputed on every timer tick from the chosen length and testTime.
     */
    long surplusTime;
    TextView tv_progress;

    /**
     * Set together in startTimer and nulled together in stopTimer; startTimer checks timer so only
     * one countdown is scheduled at a time.
     */
    MyTimerTask task;
    Timer timer;
    private BleConnectedStateReceiver receiver;
    /**
     * Last battery level read by chooseTime; the other checks read the application's value
     * directly each time.
     */
    private int battery = 0;

    /**
     * Session of the current or resumed measurement, assigned in startTest and syncTestTime; the
     * timer reads its start time, and the receiver and the clear dialog read its record id and
     * serial number.
     */
    OfflineSession offlineEcgTest;

    /**
     * Keeps onCreate from registering a second receiver on the application context; onDestroy
     * resets it after unregistering.
     */
    private boolean isRegistered = false;

    @Override
    public void onLazyLoad() {

        Log.i(TAG, "Offline test onLazyLoad");
        // homeFragment has to be set before updateTestState, which reads its unFinishEcgDataModel.
        homeFragment = (HomeFragment) getParentFragment();
        updateTestState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isRegistered) {
            isRegistered = true;
            receiver = new BleConnectedStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sdk.bleDevice.connectedState");
            // Registered on the application context rather than the Activity, so onDestroy must
            // unregister on that same context or the receiver stays registered after the fragment
            // is gone.
            LienBaseApplication.getApplicationContext().registerReceiver(receiver, filter);
            Log.i(TAG, "Register Broadcast");
        }

        // Makes onMessageEventMain receive BleEvents; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_measure_offline, container, false);
        rl_12 = (RelativeLayout) mView.findViewById(R.id.rl_12);
        rl_24 = (RelativeLayout) mView.findViewById(R.id.rl_24);
        rl_32 = (RelativeLayout) mView.findViewById(R.id.rl_32);
        ll_start = (LinearLayout) mView.findViewById(R.id.ll_start);
        ll_stop = (LinearLayout) mView.findViewById(R.id.ll_stop);
        ll_upload = (LinearLayout) mView.findViewById(R.id.ll_upload);
        pb_content = (ProgressBar) mView.findViewById(R.id.pb_content);
        tv_status = (TextView) mView.findViewById(R.id.tv_status);
        tv_progress = (TextView) mView.findViewById(R.id.tv_progress);
        tv_upload_progress = (TextView) mView.findViewById(R.id.tv_upload_progress);
        tv_total_time = (TextView) mView.findViewById(R.id.tv_total_time);
        tv_clear = (TextView) mView.findViewById(R.id.tv_clear);
        tv_record = (TextView) mView.findViewById(R.id.tv_record);
        iv_op = (ImageView) mView.findViewById(R.id.iv_op);
        return mView;
    }

    @Override
    public void initEvent() {
        rl_12.setOnClickListener(this);
        rl_24.setOnClickListener(this);
        rl_32.setOnClickListener(this);

        ll_start.setOnClickListener(this);
        ll_stop.setOnClickListener(this);
        ll_upload.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_12:
                chooseTime(TIME_MODE_H12);
                break;
            case R.id.rl_24:
                chooseTime(TIME_MODE_H24);
                break;
            case R.id.rl_32:
                chooseTime(TIME_MODE_H32);
                break;
            case R.id.ll_start:
                // A length must be chosen to start; while a measurement already runs the tap
                // passes through and startTest answers with its own isMeasuring toast.
                if (!EcgMeasureManager.getInstance().isMeasuring() && offlineWorkMode == TIME_MODE_NON) {
                    ToastUtils2.showToast(getActivity(), getString(R.string.please_choose_offline_time));
                    return;
                }
                startTest();
                break;
            case R.id.ll_stop:
                // Stopping needs the network; without it neither the layout nor the patch is
                // touched.
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), R.string.neterror_check_appversion_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                stopTest();
                // Runs after stopTest has already switched the layout, cleared the mode and asked
                // the manager to end the measurement.
                offlineEcgTest.sendStopTestCommand();
                break;
            case R.id.tv_clear:
                // A nonzero AppConfig.total means a patch data transfer still has its counters set
                // (updateServiceInterface zeroes them once the record is closed), so clearing is
                // ignored until then.
                if (AppConfig.total.intValue() != 0) {
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), R.string.neterror_check_appversion_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                showDelDataDialog();
                break;
            case R.id.ll_upload: {

                if (AppConfig.bleNewVersion) {
                    if (AppConfig.total.intValue() != 0) {
                        return;
                    }
                    // Empties the status log so the lines appended by onMessageEventMain for this
                    // transfer start fresh.
                    tv_status.setText("");

                    DBFitPatch fitPatch = FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));
                    String model = fitPatch != null ? fitPatch.model : null;

                    // Only a stored patch whose model contains "V1.1", on the new BLE version,
                    // transfers data in-app; no stored patch or any other model opens
                    // UploadOfflineDataActivity instead.
                    if (model != null && model.contains("V1.1")) {

                        if (BleManager.getInstance().isConnected()) {
                            // An MTU of 0 is taken as not yet negotiated: negotiation is requested
                            // and the user is asked to try again instead of waiting for it.
                            if (BleManager.getInstance().getMtu() > 0) {

                                // Above 30% battery applyEcgMode(true) is called; at 30 or less
                                // the user is told to charge first and nothing is sent.
                                if (LienBaseApplication.getInstance().getBattery() > 30) {

                                    BleManager.getInstance().applyEcgMode(true);
                                } else {
                                    Toast.makeText(getActivity(), "心贴电量不足,请充电30到40分钟后再进行数据的上传", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                BleManager.getInstance().negotiateMtu(253);
                                Toast.makeText(getActivity(), "蓝牙设备未准备好，请稍后再试", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            ToastUtils2.showToast(getActivity(), getString(R.string.please_connect_ble));
                        }
                    } else {
                        startActivity(new Intent(getContext(), UploadOfflineDataActivity.class));
                    }
                } else {
                    startActivity(new Intent(getContext(), UploadOfflineDataActivity.class));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Picks a recording length only when the patch is connected, idle and charged enough for it;
     * longer lengths need more battery.
     */
    private void chooseTime(int timeTab) {
        if (!BleManager.getInstance().isConnected()) {
            ToastUtils2.showToast(getActivity(), getString(R.string.please_connect_ble));
            return;
        }
        if (EcgMeasureManager.getInstance().isMeasuring()) {
            ToastUtils2.showToast(getActivity(), getString(R.string.ing_not_choose_time));
            return;
        }
        // Worked thresholds: at 15 every length is refused; at 50 only 12 h (tab 0) passes, since
        // 24 and 32 h need 60; at 70, 12 and 24 h pass and 32 h (tab 2) needs 80.
        battery = LienBaseApplication.getInstance().getBattery();
        if (battery < 20) {
            Toast.makeText(getActivity(), getString(R.string.low_pow), Toast.LENGTH_SHORT).show();
            return;
        }
        if (battery < 60 && timeTab > 0) {
            Toast.makeText(getActivity(), getString(R.string.low_pow), Toast.LENGTH_SHORT).show();
            return;
        }
        if (battery < 80 && timeTab > 1) {
            Toast.makeText(getActivity(), getString(R.string.low_pow), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored only after every check passes, so a refused tap keeps the previous choice and
        // highlight.
        offlineWorkMode = timeTab;

        changeTab();
    }

    /**
     * Redraws the three tabs from offlineWorkMode and primes testTime to the length minus one
     * second; it posts to the UI thread, so the show* methods and chooseTime can call it from any
     * thread.
     */
    final void changeTab() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (offlineWorkMode) {
                    case TIME_MODE_H12:
                        // While a measurement is running with a positive count, the count is left
                        // alone so the countdown does not jump back to the full length.
                        if (!EcgMeasureManager.getInstance().isMeasuring() || testTime <= 0) {
                            testTime = TIME_H12 - 1;
                        }
                        rl_12.setBackground(getResources().getDrawable(R.drawable.holter_12));
                        rl_24.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        rl_32.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        break;
                    case TIME_MODE_H24:
                        if (!EcgMeasureManager.getInstance().isMeasuring() || testTime <= 0) {
                            testTime = TIME_H24 - 1;
                        }
                        rl_12.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        rl_24.setBackground(getResources().getDrawable(R.drawable.holter_24));
                        rl_32.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        break;
                    case TIME_MODE_H32:
                        if (!EcgMeasureManager.getInstance().isMeasuring() || testTime <= 0) {
                            testTime = TIME_H32 - 1;
                        }
                        rl_12.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        rl_24.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        rl_32.setBackground(getResources().getDrawable(R.drawable.holter_32));
                        break;
                    case TIME_MODE_NON:
                        // No mode means no countdown: the count is zeroed along with every
                        // highlight.
                        testTime = 0;
                        rl_12.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        rl_24.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        rl_32.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        break;
                    default:
                        break;
                }
            }
        });

    }

    // 清除时提示弹窗
    private void showDelDataDialog() {
        // Confirm deletes the patch's offline data through the manager; the dialog stays up
        // showing the in-progress label until the callback dismisses it on either outcome.
        final CommonDialog dialog = new CommonDialog(getActivity(),
                getString(R.string.delete_history_offline_ecgdata),
                getString(R.string.sure_delete_device_ecgdata), getString(R.string.yes), getString(R.string.no));
        dialog.show();
        dialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                dialog.confirmBtn.setText("正在清除……");
                EcgMeasureManager.getInstance().deleteOfflineData(new EcgMeasureManager.DeleteCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            Log.d(TAG, "离线数据清除成功 " + success);

                            showInitLayout();
                            // DelReportEvent is posted only when a session with a record id
                            // exists, so a clear with no session in this fragment just resets the
                            // layout.
                            if (offlineEcgTest != null && offlineEcgTest.measureModel != null && offlineEcgTest.measureModel.id != null) {
                                EventBus.getDefault().post(new DelReportEvent(offlineEcgTest.measureModel.id));
                            }
                        } else {
                            Log.d(TAG, "离线数据清除失败 " + success);
                            ToastUtils2.showToast(getContext(), "离线数据清除失败");
                        }
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 提示设置WiFi，需要GPS和WiFi都可用
     */
    private void setBaseWiFi() {
        // Asks whether to set up WiFi; on confirm, GPS on and WiFi connected opens
        // WifiSetting1Activity.
        final CommonDialog dialog = new CommonDialog(getActivity(), getString(R.string.wifi_need_setting), getString(R.string.sure_need_setwifi), getString(R.string.yes), getString(R.string.no));
        dialog.show();
        dialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                if (ConnectivityUtils.isGpsEnabled(getActivity()) && ConnectivityUtils.isWifiConnected(LienBaseApplication.getApplicationContext())) {
                    Intent intent = new Intent(getActivity(), WifiSetting1Activity.class);
                    startActivity(intent);
                } else if (!ConnectivityUtils.isGpsEnabled(getActivity())) {
                    showTipsDialog();
                } else {
                    checkGPSState();
                }
                dialog.dismiss();
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }

        });
    }

    /**
     * 上传数据提示框
     */
    private void showUploadDataDialog() {
        // Built on the UI thread; both buttons only dismiss the dialog.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CommonDialog dialog = new CommonDialog(activity, getString(R.string.notice),
                        getString(R.string.please_updata_rightnow), getString(R.string.updata_offline_ecgdata_rightnow), getString(R.string.not_updata_offline_ecgdata));
                dialog.show();
                dialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        dialog.dismiss();
                    }

                    @Override
                    public void doCancel() {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    // Sync time
    private void syncTestTime() {
        // Resumes an unfinished record held by the home fragment, but only when its status is 1
        // and its chosen length has not yet run out.
        EcgDataModel unFinishEcgDataModel = homeFragment.unFinishEcgDataModel;
        long testMaxTime = 0;
        if (unFinishEcgDataModel.status == 1) {
            long startTime = TimeUtils.parseMillis(unFinishEcgDataModel.timebegin);
            int offlineType = unFinishEcgDataModel.offlineType;
            Log.d(TAG, "检查测试状态 type=" + offlineType);
            switch (offlineType) {
                case 32:
                    // These lengths are milliseconds because they are compared with wall-clock
                    // millis; 3600 × 32 × 1000 = 115,200,000 fits in an int before it widens to
                    // the long.
                    testMaxTime = 3600 * 32 * 1000;
                    offlineWorkMode = TIME_MODE_H32;
                    break;
                case 24:
                    testMaxTime = 3600 * 24 * 1000;
                    offlineWorkMode = TIME_MODE_H24;
                    break;
                case 12:
                    testMaxTime = 3600 * 12 * 1000;
                    offlineWorkMode = TIME_MODE_H12;
                    break;
                // An unknown offlineType leaves testMaxTime at 0, so any start time not in the
                // future falls into TIME_MODE_NON below.
                default:
                    break;
            }

            long curTime = new Date().getTime();
            Log.d(TAG, "curTime=" + curTime + ",startTime=" + startTime + ",typeTime=" + testMaxTime);
            // Example: a 24 h record begun 25 h ago gives 90,000,000 ≥ 86,400,000 ms, so the mode
            // is cleared and nothing resumes; begun 2 h ago it resumes.
            if (curTime - startTime >= testMaxTime) {
                offlineWorkMode = TIME_MODE_NON;
            } else {
                // The resumed session takes the server record as its measureModel, so the timer
                // counts from that record's timebegin instead of from now.
                offlineEcgTest = EcgMeasureManager.getInstance().newPaceMeasureWithMode(this.getActivity(), offlineWorkMode);
                offlineEcgTest.resumed = true;
                offlineEcgTest.measureModel = homeFragment.unFinishEcgDataModel;
                LogUtil.saveLog(mClass, String.valueOf(offlineEcgTest.measureModel.id), "ECG Record Begin", "Continue offline test");

                // The lock is held while measuring, as in startTest; measureModel is set above
                // before startTimer because every tick reads it.
                LienBaseApplication.getInstance().setLock(true);
                showTestingLayout();
                startTimer();
            }
        }
    }

    final void showInitLayout() {
        // Init layout: start button, cleared tabs and the initial time text, with upload, stop,
        // progress and clear hidden.
        Log.e("ooooooooooo", "showInitLayout-------------------");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After stopTest the mode is TIME_MODE_NON, so this clears the tab highlights and
                // zeroes testTime.
                changeTab();
                tv_total_time.setVisibility(View.VISIBLE);
                tv_total_time.setText(R.string.init_time);
                ll_start.setVisibility(View.VISIBLE);
                ll_stop.setVisibility(View.GONE);
                ll_upload.setVisibility(View.GONE);
                pb_content.setVisibility(View.GONE);
                tv_status.setVisibility(View.GONE);
                tv_progress.setVisibility(View.GONE);

                tv_clear.setVisibility(View.GONE);
                ll_start.setBackgroundResource(R.drawable.bt_login_selector);
                iv_op.setImageResource(R.drawable.begin_record);
                tv_record.setText(R.string.record_begin);
                // Re-enables ll_start, which showStartingView disabled, and stops its spinning
                // icon.
                ll_start.setClickable(true);
                AnimationUtil.stopAllAnimations(iv_op);
            }
        });
    }

    /**
     * Shown while newPaceMeasure is pending: ll_start is made unclickable so a second tap cannot
     * request another measurement, until showTestingLayout hides it or showInitLayout re-enables
     * it.
     */
    final void showStartingView() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_start.setBackgroundResource(R.drawable.bt_normal);
                iv_op.setImageResource(R.drawable.icon_loading);
                tv_record.setText(R.string.record_begin);
                ll_start.setClickable(false);
                AnimationUtil.startRotation(iv_op);
            }
        });
    }

    final void showTestingLayout() {
        // Testing layout: only the stop button and the remaining time show; the time text itself
        // is written by the timer.
        Log.e("ooooooooooo", "showTestingLayout-------------------");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeTab();
                tv_total_time.setVisibility(View.VISIBLE);
                ll_start.setVisibility(View.GONE);
                ll_stop.setVisibility(View.VISIBLE);
                ll_upload.setVisibility(View.GONE);
                pb_content.setVisibility(View.GONE);
                tv_status.setVisibility(View.GONE);
                tv_progress.setVisibility(View.GONE);

                tv_clear.setVisibility(View.GONE);
                AnimationUtil.stopAllAnimations(iv_op);
            }
        });
    }

    final void showUploadLayout() {
        // Upload layout: start and stop are hidden, and upload plus clear are shown, with
        // tv_total_time reset to the initial text.
        Log.e("ooooooooooo", "showUploadLayout-------------------");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeTab();
                tv_total_time.setVisibility(View.VISIBLE);
                tv_total_time.setText(R.string.init_time);
                ll_start.setVisibility(View.GONE);
                ll_stop.setVisibility(View.GONE);
                ll_upload.setVisibility(View.VISIBLE);
                // Looks the patch up by stored address on each call; the progress views appear
                // only for new-version V1.1 patches, the same case in which onClick starts an
                // in-app transfer.
                DBFitPatch fitPatch = FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));
                String model = fitPatch != null ? fitPatch.model : null;
                if (AppConfig.bleNewVersion && model != null && model.contains("V1.1")) {
                    pb_content.setVisibility(View.VISIBLE);
                    tv_status.setVisibility(View.VISIBLE);
                    tv_progress.setVisibility(View.VISIBLE);
                }

                // This is the only layout that shows the clear button.
                tv_clear.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void startTest() {
        // Each precondition below returns with a toast or dialog; a measurement is requested only
        // after all of them pass and the patch reports no stored data.
        if (!BleManager.getInstance().isBluetoothEnabled()) {
            Toast.makeText(getActivity(), R.string.ble_disconnect, Toast.LENGTH_SHORT).show();
            return;
        }

        // A battery reading of 0 is handled like a disconnect.
        if (BleManager.getInstance().isConnected() && LienBaseApplication.getInstance().getBattery() > 0) {

            DBFitPatch fitPatch = FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));

            // All four patch fields must be stored; missing information gets the same disconnect
            // toast.
            if (fitPatch == null || TextUtils.isEmpty(fitPatch.deviceName)
                    || TextUtils.isEmpty(fitPatch.serialNumber) ||
                    TextUtils.isEmpty(fitPatch.firmwareVersion) ||
                    TextUtils.isEmpty(fitPatch.model)) {

                Toast.makeText(getActivity(), R.string.ble_disconnect, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "无法开始测量，心贴信息未获取  ");
                return;
            }

            if (!NetworkUtils.isNetworkAvailable()) {
                Toast.makeText(getActivity(), R.string.neterror_check_appversion_fail, Toast.LENGTH_SHORT).show();
                return;
            }

            // A pending firmware update shows its dialog and this start is abandoned, so the user
            // has to tap start again afterwards.
            if (LienBaseApplication.getInstance().isNeedUpdateFirmWave()) {
                FirmwareUpdateUtil.getInstance().showUpdateDialog(activity, new FirmwareUpdateUtil.FirmwareUpdateListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail() {
                    }
                });
                return;
            }

            if (EcgMeasureManager.getInstance().isMeasuring()) {
                Toast.makeText(getActivity(), R.string.change_page_forbid, Toast.LENGTH_SHORT).show();
                return;
            }

            // An offline test already marked running on the home fragment is reported through its
            // dialog instead of starting another.
            if (homeFragment.offlineTestRunning) {
                homeFragment.showOfflineTestingDialog();
                return;
            }

            // Data still on the patch has to be uploaded first: a count above 0 switches to the
            // upload layout instead of starting.
            EcgMeasureManager.getInstance().queryOfflineDataSize(new EcgMeasureManager.OfflineSizeCallback() {
                @Override
                public void onResult(int count) {
                    if (count > 0) {
                        Log.d(TAG, "心贴中有 " + count + "离线数据，显示上传界面");
                        showUploadLayout();
                    } else {
                        Log.d(TAG, " 心贴中没有离线数据，可以开始测量");

                        // The lock is taken before the request and released in onFailure.
                        LienBaseApplication.getInstance().setLock(true);
                        showStartingView();
                        // From the ll_start path the mode is 0, 1 or 2; offlineEcgTest is assigned
                        // from the returned session, whose measureModel both callbacks read.
                        offlineEcgTest = EcgMeasureManager.getInstance().newPaceMeasure(getActivity(), (byte) offlineWorkMode, new EcgCallback() {
                            @Override
                            public void onSuccess(OperationResult result) {
                                Log.i(TAG, "开始离线测量成功");
                                showTestingLayout();
                                startTimer();
                                LogUtil.saveLog(mClass, String.valueOf(offlineEcgTest.measureModel.id), "ECG Record Begin", "Success");
                            }

                            @Override
                            public void onFailure(final OperationResult result) {
                                LogUtil.saveLog(mClass, String.valueOf(offlineEcgTest.measureModel.id), "ECG Record Begin", "fail");
                                LienBaseApplication.getInstance().setLock(false);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Codes 2, 7 and 9 each get their own toast; any other
                                        // code shows none, but every failure returns to the init
                                        // layout.
                                        if (result.code == 2) {
                                            Toast.makeText(getActivity(), R.string.ble_connected_fail, Toast.LENGTH_SHORT).show();
                                        } else if (result.code == 7) {
                                            Toast.makeText(getActivity(), R.string.net_error_mesure_fail, Toast.LENGTH_SHORT).show();
                                        } else if (result.code == 9) {
                                            Toast.makeText(getActivity(), R.string.sync_clock_fail, Toast.LENGTH_SHORT).show();
                                        }
                                        showInitLayout();
                                    }
                                });

                                Log.i(TAG, "开始离线测量失败");
                            }
                        });
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.ble_disconnect, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "无法开始测量，当前心贴已连接  " + BleManager.getInstance().isConnected() + ",电量 = " + LienBaseApplication.getInstance().getBattery());
        }
    }

    @Override
    public void stopTest() {
        Log.d(TAG, "停止离线测量");
        // Clearing the unfinished record keeps updateTestState and the connected receiver from
        // resuming or stopping it again.
        homeFragment.unFinishEcgDataModel = null;
        offlineWorkMode = TIME_MODE_NON;

        // getTestTime holds the seconds the timer last stored: 30 or more leads to the upload
        // layout, less to the init layout (a stop after 20 s shows the start button again).
        if (EcgMeasureManager.getInstance().getTestTime() >= 30) {
            showUploadLayout();
        } else {
            showInitLayout();
        }

        // The measurement is ended through startPaceMeasure; its callback only logs, and shows a
        // toast for failure code 4.
        EcgMeasureManager.getInstance().startPaceMeasure(new EcgCallback() {
            @Override
            public void onSuccess(OperationResult result) {
                Log.d(TAG, "结束离线测量成功");
                LogUtil.saveLog(mClass, null, "ECG Record End", "Success");
            }

            @Override
            public void onFailure(final OperationResult result) {
                LogUtil.saveLog(mClass, null, "ECG Record End", "fail,code=" + result.code);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.code == 4) {
                            Log.d(TAG, "结束离线测量失败");
                            Toast.makeText(getActivity(), R.string.end_test_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // Runs after the layout switch and the manager request.
        super.stopTest();
    }

    @Override
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            task = new MyTimerTask();
            // First tick after 1 ms, then every 1000 ms on the Timer's own thread.
            timer.schedule(task, 1, 1000);
        }
    }

    @Override
    public void stopTimer() {
        // A cancelled java.util.Timer cannot schedule again, so both fields are nulled to let
        // startTimer build a fresh pair.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * One tick of the countdown; it reads offlineEcgTest.measureModel, so the session must be set
     * before startTimer.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // Hops from the Timer thread to the UI thread because the tick writes views and may
            // call stopTest.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Elapsed time comes from the wall clock each tick rather than a counter, so
                    // late or missed ticks do not drift; for example, begun 3601 s ago gives 3601,
                    // then 3600 below.
                    testTime = (System.currentTimeMillis() - TimeUtils.parseMillis(offlineEcgTest.measureModel.timebegin)) / 1000;
                    // Within the first second nothing is shown or stored.
                    if (testTime < 1) {
                        return;
                    }
                    testTime = testTime - 1;
                    // Stored on the manager so stopTest's 30-second rule sees it.
                    EcgMeasureManager.getInstance().setTestTime(testTime);
                    // Example in 12 h mode with testTime 3600: 43200 − 3600 = 39600 s remain; with
                    // TIME_MODE_NON no branch runs and surplusTime keeps its last value.
                    if (offlineWorkMode == TIME_MODE_H12) {
                        surplusTime = TIME_H12 - testTime;
                    } else if (offlineWorkMode == TIME_MODE_H24) {
                        surplusTime = TIME_H24 - testTime;
                    } else if (offlineWorkMode == TIME_MODE_H32) {
                        surplusTime = TIME_H32 - testTime;
                    }

                    tv_total_time.setText(TimeUtils.formatHms(surplusTime));

                    // Once the remainder reaches 0 or below, the measurement stops by itself.
                    if (surplusTime <= 0) {
                        Log.w(TAG, "倒计时结束，自动结束测量 testTime=" + testTime);
                        stopTest();
                    }

                    // This decrement is overwritten by the next tick's recomputation.
                    surplusTime = surplusTime - 1;
                }
            });
        }

    }

    /**
     * 更新测试状态
     */
    public void updateTestState() {
        //using pre unfinish data
        if (homeFragment.unFinishEcgDataModel != null && homeFragment.unFinishEcgDataModel.type == 3 && homeFragment.unFinishEcgDataModel.offlineType != null) {
            // An unfinished type 3 record from the home fragment with a known offlineType is
            // resumed through syncTestTime; otherwise the patch itself is asked.
            Log.d(TAG, "Continue UnFinish offline record  " + homeFragment.unFinishEcgDataModel.toString());
            LogUtil.saveLog(mClass, String.valueOf(homeFragment.unFinishEcgDataModel.id), "ECG Record Begin", "Continue UnFinish offline record " + homeFragment.unFinishEcgDataModel.id);
            syncTestTime();
        } else {
            // When connected, only a test state of 0 leads to a layout choice by data count; any
            // other state leaves the layout unchanged.
            if (BleManager.getInstance().isConnected()) {
                Log.d(TAG, "Device is connected");
                EcgMeasureManager.getInstance().queryTestState(new EcgMeasureManager.TestStateCallback() {
                    @Override
                    public void onResult(int testState) {
                        if (testState == 0) {
                            EcgMeasureManager.getInstance().queryOfflineDataSize(new EcgMeasureManager.OfflineSizeCallback() {
                                @Override
                                public void onResult(int count) {
                                    if (count > 0) {
                                        Log.d(TAG, "There are offline data ,show to user!");
                                        showUploadLayout();
                                    } else {
                                        Log.d(TAG, "Offline data is empty");
                                        showInitLayout();
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                // Disconnected, the init layout is shown without asking the patch anything.
                Log.d(TAG, "Device is disconnected");
                showInitLayout();
            }
        }
    }

    @Override
    public void resetUI() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing isupload ends the watchdog loop after its current one-second sleep.
        isupload = false;
        // Unregistered on the application context it was registered with in onCreate.
        if (receiver != null) {
            isRegistered = false;
            LienBaseApplication.getApplicationContext().unregisterReceiver(receiver);
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Loop condition of the watchdog thread; set by message 100001, cleared by events 60, 70 and
     * 80, by onDestroy, and by the watchdog itself once it posts 100003.
     */
    boolean isupload = false;

    /**
     * True while the watchdog loop runs; startThread returns early when it is set.
     */
    boolean mIsStartThread = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment; the
     * watchdog posts 100003 here so showMessage runs there instead of on the worker thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message codes: 100001 starts the upload watchdog, 100002 refreshes progress,
                // 100003 requests the event data (the OSS upload follows it).
                case 100001:
                    // isupload is set before startThread so the loop's first check passes.
                    isupload = true;
                    startThread();
                    break;
                case 100002:
                    updateValue();
                    // 更新界面显示数据
                    break;
                case 100003:
                    // 改变更新本地服务和UI的状态
                    showMessage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reacts to the SDK's connected-state broadcast; only an explicit Flag of 1 (a missing extra
     * reads as 0) with a live connection makes it query the patch.
     */
    public class BleConnectedStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.sdk.bleDevice.connectedState".equals(action)) {
                int flag = intent.getIntExtra("Flag", 0);
                Log.d(TAG, "Flag=" + flag);
                if (BleManager.getInstance().isConnected() && flag == 1) {

                    EcgMeasureManager.getInstance().queryTestState(new EcgMeasureManager.TestStateCallback() {
                        @Override
                        public void onResult(int testState) {
                            // Only an idle patch (state 0) is acted on: an unfinished record on
                            // this patch is closed, or the layout is chosen from the stored-data
                            // count.
                            if (testState == 0) {

                                // The stored patch for the saved address supplies the serial
                                // number compared below.
                                DBFitPatch fitPatch = FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));

                                if (homeFragment.unFinishEcgDataModel != null && homeFragment.unFinishEcgDataModel.type == 3 && homeFragment.unFinishEcgDataModel.offlineType != null) {
                                    // The serial numbers must match: a different patch
                                    // reconnecting leaves the unfinished record alone.
                                    Log.d(TAG, "Server Offline test " + homeFragment.unFinishEcgDataModel.id);

                                    // 如果当前心贴和初始值的心贴是同一个
                                    if (homeFragment.unFinishEcgDataModel.fpserialnumber.equals(fitPatch.serialNumber)) {
                                        Log.d(TAG, "Close Server Offline test " + homeFragment.unFinishEcgDataModel.id);
                                        LogUtil.saveLog(mClass, String.valueOf(homeFragment.unFinishEcgDataModel.id), "ECG Record Begin", "Close Server Offline test " + homeFragment.unFinishEcgDataModel.id);
                                        stopTest();
                                    }
                                } else if (EcgMeasureManager.getInstance().isMeasuring() && EcgMeasureManager.getInstance().measure.getTestType() == 3) {
                                    // An app-started session of test type 3 is likewise stopped
                                    // only when the reconnected patch's serial matches its record.
                                    Log.d(TAG, " App Offline test running  " + offlineEcgTest.measureModel.id);
                                    if (offlineEcgTest.measureModel.fpserialnumber.equals(fitPatch.serialNumber)) {
                                        Log.d(TAG, "Close App Offline test " + offlineEcgTest.measureModel.id);
                                        LogUtil.saveLog(mClass, String.valueOf(offlineEcgTest.measureModel.id), "ECG Record Begin", "Close App Offline test " + offlineEcgTest.measureModel.id);
                                        stopTest();
                                    }
                                } else {
                                    // Neither case applies, so stored data on the patch leads to
                                    // the upload layout and none to the init layout.
                                    EcgMeasureManager.getInstance().queryOfflineDataSize(new EcgMeasureManager.OfflineSizeCallback() {
                                        @Override
                                        public void onResult(int count) {
                                            if (count > 0) {
                                                Log.d(TAG, "There are " + count + " offline data ,show to user!");
                                                showUploadLayout();
                                            } else {
                                                Log.d(TAG, "Offline data is empty");
                                                showInitLayout();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Watchdog for the patch data transfer: once a second it checks whether AppState has moved and
     * either asks the patch again or moves the transfer to its next stage.
     */
    final void startThread() {
        if (mIsStartThread) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                mIsStartThread = true;
                while (isupload) {
                    // Snapshot taken before the one-second sleep, so the comparison below detects
                    // whether AppState changed during that second.
                    int count = AppConfig.AppState.intValue();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e("ooooooooooooo", " startThread = " + count + " , " + AppConfig.AppState.intValue());
                    // A second with no change counts as a stall: once AppState has reached total
                    // (say 1000 of 1000) 100003 is posted and the loop ends; below total
                    // sendUsageCount asks the patch again. While AppState keeps rising the loop
                    // only waits.
                    if (count == AppConfig.AppState.intValue()) {
                        if (isupload)
                            if (AppConfig.total.intValue() <= AppConfig.AppState.intValue()) {
                                mHandler.sendEmptyMessage(100003);
                                isupload = false;
                            } else {
                                // 发送命令请求
                                BleManager.getInstance().sendUsageCount();
                            }
                    }
                }

                // Reset so a later 100001 can start a new loop.
                mIsStartThread = false;
            }
        }).start();
    }

    /**
     * Appends a line to the status log on the UI thread; the log keeps growing until the upload
     * tap or a successful close empties it.
     */
    final void updateStatusContent(final String s) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_status.setText(tv_status.getText() + "\n " + s);
            }
        });
    }

    // 此方法是在主ui线程中被执行
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(BleEvent event) {
        // Codes come in pairs per stage (10/11, 20/21, and so on); most only append a status line,
        // while 31, 40, 41, 50, 51, 60, 70 and 80 also move the transfer on.
        Log.e("ooooooooooooo", " envent = " + event.code + " , " + event.message);
        // 判断是否新版本
        if (event.code == 10) {
            updateStatusContent("当前心贴版本是新版");

        } else if (event.code == 11) {
            updateStatusContent("当前心贴是旧版");
        }
        // 判断是否有离线数据
        else if (event.code == 20) {
            updateStatusContent("当前心贴有离线数据");
        } else if (event.code == 21) {

            updateStatusContent("当前心贴没有离线数据");
        }
        // 判断心贴是否测量
        else if (event.code == 30) {
            updateStatusContent("当前心贴正在测量中");
        } else if (event.code == 31) {
            updateStatusContent("当前心贴未在测量中");
            // A patch that is not measuring goes straight to the upload layout.
            haveOfflineDataHint();
        }
        // 上传离线心贴数据(获取当前心贴离线数据信息)
        else if (event.code == 40) {
            updateStatusContent("正在进行心贴数据上传中……");
            // Through updateDialog this posts 100001, which starts the watchdog.
            updateDialog("心贴数据上传", "正在进行心贴数据上传中…… 请稍等");
        } else if (event.code == 41) {

            // Progress is redrawn through the handler from the shared counters.
            mHandler.sendEmptyMessage(100002);
        }
        // 获取心贴事件信息
        else if (event.code == 50) {
            updateStatusContent("当前心贴有事件更新数据");
            updateDialog("心贴事件数据上传", "正在进行心贴事件数据上传中…… 请稍等");

        } else if (event.code == 51) {
            updateStatusContent("当前心贴没有事件更新");
            // The file upload runs on its own thread while the clear dialog opens at once, so the
            // dialog can appear before the upload has finished.
            uploadEcgDataService();

            //  清除数据
            cleanDeviceData();
        }
        // 停止心贴的数据
        else if (event.code == 60) {
            // Stops the watchdog, then uploads the event bytes and the data file; the event
            // upload's success also opens the clear dialog.
            isupload = false;
            setProgressNull();
            // 获取心贴的事件数据并上传服务器
            uploadEcgEventDataService(event.data);
            uploadEcgDataService();
            updateStatusContent("获取心贴事件信息结束");
            // 停止心贴的命令
        } else if (event.code == 70) {
            // Ending the watchdog here and posting 100003 requests the event data right away,
            // without waiting for the counts to match.
            isupload = false; // 停止线程消息
            updateStatusContent("获取心贴数据信息结束");
            // 停止离线数据数据上传，弹出上传OSS服务器
            mHandler.sendEmptyMessage(100003);
        }
        // 返回心贴数据结束
        else if (event.code == 80) {
            // Handled like 70: the watchdog stops and 100003 requests the event data at once.
            isupload = false;
            updateStatusContent("接收到心贴数据结束");
            // 开始弹窗
            mHandler.sendEmptyMessage(100003);
        } else {
            // Any code not listed gets a toast plus a status line.
            ToastUtils2.showToast(getActivity(), "其他未知情况");
            updateStatusContent("其他未知情况");
        }
    }

    /**
     * Posts 100001, which starts the upload watchdog through the handler.
     */
    private void updateDialog(String title, String content) {
        mHandler.sendEmptyMessage(100001);
    }

    /**
     * Runs from the handler after 100003: logs the OSS stage, resets the progress views, then
     * calls requestUsage; the uploads themselves start on events 51 and 60.
     */
    final void showMessage() {
        updateStatusContent("————————开始将数据上传到OSS服务器");
        setProgressNull();
        // 请求数据服务接口，同步到OSS上: once the event data is in (60/51), as closing the record resets
        // the counters the event download runs on

        // 发送获取数据命令，获取数据信息
        BleManager.getInstance().requestUsage();
    }

    /**
     * Transfer progress as a whole percent: for example AppState 250 of total 1000 gives 25; the
     * product is taken in long arithmetic, so large counts do not overflow an int.
     */
    final void updateValue() {
        int percent = 100;
        // A total of 0 shows 0% rather than dividing by zero.
        if (AppConfig.total != 0) {
            percent = (int) ((AppConfig.AppState * 100) / AppConfig.total);
        } else {
            percent = 0;
        }

        // AppState can pass total, e.g. 1200 of 1000 gives 120, which is capped to 100.
        if (percent > 100)
            percent = 100;

        final int i = percent;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_content.setProgress(i);
                // Shows the percent with the raw counts and the current ecgId.
                tv_progress.setText(i + "%  当前点数：" + AppConfig.AppState + " /  总点数: " + AppConfig.total + " \n ecgId = " + AppConfig.ecgId);
                tv_upload_progress.setText(i + "%");

            }
        });

    }

    /**
     * Blanks the progress text, zeroes the bar and resets the upload label, on the UI thread.
     */
    private void setProgressNull() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_progress.setText("");
                pb_content.setProgress(0);
                tv_upload_progress.setText("上传数据");
            }
        });
    }

    /**
     * Called for event 31, when the patch reports it is not measuring.
     */
    private void haveOfflineDataHint() {
        // 当前心贴是否有离线数据没有上传
        // 修改显示状态
        showUploadLayout();
    }

    // 是否正在上传离线数据
    boolean misUpload = false;

    private void uploadEcgDataService() {

        if (misUpload)
            return;
        misUpload = true;
        // the event upload clears AppConfig.ecgId while this file may still be on its way
        final long ecgId = AppConfig.ecgId;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The uploader is built on the worker thread; its callbacks may arrive on another
                // thread, so every view update goes through runOnUiThread or updateStatusContent.
                OssUploader uploader = new OssUploader(getActivity());
                uploader.uploadLocalFile(ecgId, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        LogUtil.saveLog(BleUploadDialog.class, String.valueOf(AppConfig.ecgId), "ECG Record End", "Post data success");
                        Log.d(TAG, "Upload quickly data  Success ! ");

                        // The snapshotted id is narrowed to int for the close call that marks the
                        // record finished on the server.
                        updateServiceInterface((int) ecgId);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ToastUtils2.showToast(getActivity(), "Ecg数据上传服务器成功");
                            }
                        });
                        // Cleared only after the callback's work, so the next 51 or 60 event can
                        // upload again.
                        misUpload = false;

                        updateStatusContent("————————上传OSS服务器成功");
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        LogUtil.saveLog(BleUploadDialog.class, String.valueOf(AppConfig.ecgId), "ECG Record End", "Post data fail");
                        Log.e(TAG, "Upload quickly  onFailure ! " + (serviceException != null ? serviceException.getRawMessage() : String.valueOf(clientException)));

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils2.showToast(getActivity(), "Ecg数据上传服务器失败------");
                            }
                        });
                        misUpload = false;

                        updateStatusContent("————————上传OSS服务器失败");
                    }

                });
            }
        }).start();

    }

    /**
     * 上传事件数据到服务器
     *
     * @param bytes
     */
    private void uploadEcgEventDataService(final byte[] bytes) {

        // With no bytes nothing is uploaded, so event 60 without data also skips the clear dialog
        // that a successful event upload opens.
        if (bytes == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                OssUploader uploader = new OssUploader(getActivity());
                uploader.uploadEventData(AppConfig.ecgId.longValue(), bytes, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        LogUtil.saveLog(BleUploadDialog.class, String.valueOf(AppConfig.ecgId), "ECG Record End", "Post Event data success");
                        Log.d(TAG, "Upload quickly Event data  Success ! ");

                        // Zeroed once the event data is stored; uploadEcgDataService took its own
                        // copy of the id beforehand.
                        AppConfig.ecgId = 0L;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ToastUtils2.showToast(getActivity(), "Ecg事件数据上传服务器成功");
                                // 清除心贴数据 (its dialog is made on the main thread)
                                cleanDeviceData();
                            }
                        });
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        LogUtil.saveLog(BleUploadDialog.class, String.valueOf(AppConfig.ecgId), "ECG Record End", "Post Event data fail");
                        Log.e(TAG, "Upload quickly Event Data onFailure ! " + serviceException.getRawMessage());

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils2.showToast(getActivity(), "Ecg事件数据上传服务器失败------");
                            }
                        });
                    }
                });
            }
        }).start();

    }

    /**
     * 清除心贴里面的数据
     */
    final void cleanDeviceData() {
        // Asks before clearing the patch; confirm sends Control.Lock, and on success the screen
        // returns to the init layout while on failure a toast is shown, with the dialog dismissed
        // either way.
        final CommonDialog dialog = new CommonDialog(getActivity(),
                getString(R.string.delete_history_offline_ecgdata),
                getString(R.string.sure_delete_device_ecgdata), getString(R.string.yes), getString(R.string.no));
        dialog.show();
        dialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                dialog.confirmBtn.setText("正在清除……");
                // Sent straight to the connected device object; the dialog keeps its in-progress
                // label until one of the callbacks dismisses it.
                BleManager.getInstance().device.send(new Control.Lock(), new ResultCallback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        showInitLayout();
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        LogUtil.saveLog(getClass(), null, "showDelDataDialog and DelOfflineData", "fail");
                        ToastUtils2.showToast(getContext(), "离线数据清除失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 通知服务器接口
     */
    final void updateServiceInterface(final int ecgId) {
        //       通知服务器状态
        EcgDataModel data = new EcgDataModel();
        // Builds the close request for a record whose data reached OSS: closeType 1 and status 2,
        // with the end and upload timestamps all taken from the current time.
        data.id = ecgId;
        data.closeType = 1;//上传完成
        data.status = 2;//上传完成状态码
        // Each timestamp calls currentTimeMillis on its own, so they agree to within milliseconds.
        data.timeend = TimeUtils.formatFullDateTime(System.currentTimeMillis());
        data.timeuploadend = TimeUtils.formatFullDateTime(System.currentTimeMillis());
        data.timeuploadbegin = TimeUtils.formatFullDateTime(System.currentTimeMillis());

        Log.e("oooooooooo", "data = " + data.toString());
        // On success the local record is marked closed and the shared counters are reset; on
        // failure only a status line and a log entry are written.
        new EcgDataService(LienBaseApplication.getApplicationContext()).closeEcgMeasure(data, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result object) {

                updateStatusContent("数据上传服务器更改记录成功");
                // The update copies only ecgId, position and isClose into a new record, so the
                // existing record has to be found first; no local record means no local update.
                EcgRecord record = EcgRecordOp.queryEcgRecord(ecgId);
                if (record != null) {
                    EcgRecord closedRecord = new EcgRecord();
                    closedRecord.ecgId = String.valueOf(ecgId);
                    closedRecord.position = record.position;
                    closedRecord.isClose = true;
                    EcgRecordOp.updateEcgRecord(closedRecord);
                }

                // Zeroing total re-enables the upload and clear taps, which ignore taps while it
                // is nonzero, and stops onResume forcing the upload layout.
                AppConfig.ecgId = 0L;
                AppConfig.total = 0L;
                AppConfig.AppState = 0L;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_status.setText("");
                    }
                });
            }

            @Override
            public void onFailure(String error, Throwable throwable) {

                // The counters stay set here, so the upload and clear taps remain ignored and
                // onResume keeps showing the upload layout.
                updateStatusContent("数据上传服务器更改记录失败");
                LogUtil.saveLog(getClass(), String.valueOf(ecgId), "ECG Record End", "CloseEcgMeasure fail");
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Counters still set from an unfinished transfer bring back the upload layout on every
        // return to the screen.
        if (AppConfig.total.intValue() != 0) {
            showUploadLayout();
        }
    }
}
