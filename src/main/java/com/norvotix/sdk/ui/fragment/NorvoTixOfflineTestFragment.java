/*
 * Runs an offline ECG recording on a patch connected over BLE. The user picks a 12, 24 or 32 hour
 * duration; the fragment then starts the device session, counts it down and stops it, and
 * afterwards either offers the recorded data for upload or resets the screen. The screen moves
 * between init, starting, testing and upload layouts. Each layout change is posted to the UI
 * thread, because callers include BLE callbacks, a Timer and a broadcast receiver. When quick
 * upload is on, BleEvent codes from EventBus drive a chain: mHandler messages start a thread that
 * watches AppConfig.AppState against AppConfig.total, then the file goes to OSS, the server record
 * is closed and the device data is cleared. Shared state lives in the static AppConfig counters,
 * the static testTime and the EcgMeasureManager singleton; onCreate registers the receiver and
 * EventBus, and onDestroy removes both.
 */
package com.norvotix.sdk.ui.fragment;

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
import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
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

/**
 * The fragment is the click listener for the seven views wired in initEvent. It overrides the
 * base-class hooks onLazyLoad, initView, initEvent, startTest, stopTest, startTimer and stopTimer.
 */
public class NorvoTixOfflineTestFragment extends NorvoTixBaseTestFragment
        implements View.OnClickListener {
    public static final String TAG = "OfflineTestFragment";
    private View mView;
    /**
     * mClass is passed to LogUtil.saveLog so that saved log entries are tagged with this
     * fragment's runtime class.
     */
    public Class mClass = getClass();

    RelativeLayout rl_12;
    RelativeLayout rl_24;
    RelativeLayout rl_32;

    LinearLayout ll_start;
    LinearLayout ll_stop;
    LinearLayout ll_upload;

    ProgressBar pb_content;
    TextView tv_status;
    TextView tv_progress;
    TextView tv_upload_progress;

    TextView tv_total_time;
    TextView tv_clear;
    TextView tv_record;
    ImageView iv_op;

    /**
     * Durations in seconds: 43200 s is 12 h, 86400 s is 24 h and 115200 s is 32 h. The countdown
     * subtracts elapsed seconds from these, and syncTestTime multiplies them by 1000 to compare
     * them with millisecond timestamps.
     */
    public static final int TIME_H12 = 43200;
    public static final int TIME_H24 = 86400;
    public static final int TIME_H32 = 115200;

    /**
     * Mode indices are ordered by duration so that chooseTime can compare them numerically against
     * battery limits. TIME_MODE_NON (-1) means no duration is selected, and the value is cast to a
     * byte when it is handed to newPaceMeasure.
     */
    public static final int TIME_MODE_H12 = 0;
    public static final int TIME_MODE_H24 = 1;
    public static final int TIME_MODE_H32 = 2;
    public static final int TIME_MODE_NON = -1;

    /**
     * The receiver is registered on the application context in onCreate, so it outlives the view
     * and must be unregistered in onDestroy.
     */
    private BleConnectedStateReceiver receiver;
    private int battery = 0;
    /**
     * Selected duration mode. changeTab, the countdown and newPaceMeasure all read it,
     * syncTestTime sets it from a server record, and stopTest resets it to TIME_MODE_NON.
     */
    int offlineWorkMode = TIME_MODE_NON;
    /**
     * Keeps one receiver registered per instance until onDestroy clears the flag.
     */
    private boolean isRegistered = false;

    MyTimerTask task;
    Timer timer;
    /**
     * The current session, created either in startTest or, when resuming, in syncTestTime. Its
     * measureModel.timebegin is the reference for the countdown, so the timer depends on it being
     * set.
     */
    OfflineSession offlineEcgTest;

    /**
     * Elapsed seconds of the running recording minus one. It is static and volatile because the
     * timer runnable and changeTab both write it, and every instance of the fragment shares the
     * one value.
     */
    static volatile long testTime;
    /**
     * Remaining seconds shown in tv_total_time; the timer stops the test when this reaches zero or
     * below.
     */
    long surplusTime;
    /**
     * Keeps the polling loop from startThread alive. Message 100001 sets it; events 60, 70 and 80
     * and onDestroy clear it.
     */
    boolean isupload = false;
    /**
     * True while the polling thread runs, so a repeated 100001 message does not start a second
     * loop once the first has begun.
     */
    boolean mIsStartThread = false;

    @Override
    public void onLazyLoad() {
        Log.i(TAG, "Offline test onLazyLoad");
        // The parent must be a NorvoTixHomeFragment, since homeFragment supplies
        // unFinishEcgDataModel and offlineTestRunning; any other parent makes this cast throw.
        homeFragment = (NorvoTixHomeFragment) getParentFragment();
        // Runs only after homeFragment is assigned, because updateTestState reads it in its first
        // check.
        updateTestState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isRegistered) {
            isRegistered = true;
            receiver = new BleConnectedStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.sdk.bleDevice.connectedState");
            // Registered on the application context rather than the activity, which is why
            // onDestroy, not onDestroyView, unregisters it.
            LienBaseApplication.getApplicationContext()
                    .registerReceiver(receiver, intentFilter);
            Log.i(TAG, "Register Broadcast");
        }

        // Needed for onMessageEventMain to receive BleEvent posts; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Created with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that constructs the fragment. The polling thread and the EventBus handler post bare message
     * codes here: 100001 starts the upload watch, 100002 refreshes progress, and 100003 moves on
     * to the OSS upload step.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100001:
                    // isupload must be true before startThread runs, otherwise the new thread's
                    // while loop exits at once.
                    isupload = true;
                    startThread();
                    break;
                case 100002:
                    updateValue();
                    break;
                case 100003:
                    showMessage();
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // The views looked up here are used by every layout method, so those methods depend on
        // initView having run first.
        mView = inflater.inflate(R.layout.fragment_kangaroo_health_offline_test, container, false);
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
        int id = v.getId();

        if (id == R.id.rl_12) {
            chooseTime(TIME_MODE_H12);
        } else if (id == R.id.rl_24) {
            chooseTime(TIME_MODE_H24);
        } else if (id == R.id.rl_32) {
            chooseTime(TIME_MODE_H32);
        } else if (id == R.id.ll_start) {
            // When a measurement is already running, startTest is still called even without a
            // selection, and it shows its already-measuring message instead of the choose-duration
            // prompt.
            if (!EcgMeasureManager.getInstance().isMeasuring() && offlineWorkMode == TIME_MODE_NON) {
                ToastUtils2.showToast(getActivity(), getString(R.string.please_choose_offline_time));
                return;
            }
            startTest();
        } else if (id == R.id.ll_stop) {
            // Stopping requires network. stopTest switches the layout and resets the selection
            // first, and only then is the stop command sent through offlineEcgTest.
            if (!NetworkUtils.isNetworkAvailable()) {
                Toast.makeText(getActivity(), R.string.neterror_check_appversion_fail,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            stopTest();

            offlineEcgTest.sendStopTestCommand();

        } else if (id == R.id.tv_clear) {
            // A non-zero AppConfig.total means a quick upload is still counting points, so
            // clearing is ignored until updateServiceInterface zeroes it.
            if(AppConfig.total.intValue()!=0){
                return;
            }
            if (!NetworkUtils.isNetworkAvailable()) {
                Toast.makeText(getActivity(), R.string.neterror_check_appversion_fail,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            showDelDataDialog();
        } else if (id == R.id.ll_upload) {
            // Quick upload applies only when quickUpload is on and the stored patch model contains
            // "V1.1". Any other model, or quickUpload off, opens UploadOfflineDataActivity and
            // finishes the host activity.
            if(AppConfig.quickUpload){
                if(AppConfig.total.intValue()!=0){
                    return;
                }
                tv_status.setText("");
                DBFitPatch dbFitPatch= FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));
                // queryByMac may return null when no patch is stored for the saved address.
                String model = dbFitPatch != null ? dbFitPatch.model : null;
                if(model!=null && model.contains("V1.1")){
                    // The quick path needs a connected patch, a negotiated MTU (getMtu() above 0)
                    // and a battery above 30. applyEcgMode(true) then starts the transfer, whose
                    // progress comes back as BleEvent codes handled in onMessageEventMain.
                    if(BleManager.getInstance().isConnected()){

                        if(BleManager.getInstance().getMtu()>0){
                            if(LienBaseApplication.getInstance().getBattery()>30){
                                BleManager.getInstance().applyEcgMode(true);
                            }else{
                                Toast.makeText(getActivity(), "心贴电量不足,请充电30到40分钟后再进行数据的上传", Toast.LENGTH_LONG).show();
                            }
                        }else{
                            // With no MTU yet, negotiation to 253 is requested and the user is
                            // told to retry; a later tap proceeds once getMtu() is positive.
                            BleManager.getInstance().negotiateMtu(253);
                            Toast.makeText(getActivity(), "蓝牙设备未准备好，请稍后再试", Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        ToastUtils2.showToast(getActivity(), getString(R.string.please_connect_ble));
                    }
                }else{
                    Intent intent = new Intent(getContext(), UploadOfflineDataActivity.class);
                    startActivity(intent);
                    // activity is a field of the base class; finishing it leaves the upload
                    // activity as the visible screen.
                    activity.finish();
                }
            }else{
                Intent intent = new Intent(getContext(), UploadOfflineDataActivity.class);
                startActivity(intent);
                activity.finish();
            }

        }
    }

    /**
     * Checks, in order, that the patch is connected, that no measurement is running and that the
     * battery is high enough, then stores the mode and repaints the tabs. Below 20 every mode is
     * refused, below 60 only mode 0 (12 h) passes, and below 80 modes 0 and 1 pass. For example, a
     * battery of 70 accepts 12 or 24 h and refuses 32 h, because mode 2 > 1.
     */
    private void chooseTime(int timeMode) {

        if (!BleManager.getInstance().isConnected()) {
            ToastUtils2.showToast(getActivity(), getString(R.string.please_connect_ble));
            return;
        }
        if (EcgMeasureManager.getInstance().isMeasuring()) {
            ToastUtils2.showToast(getActivity(), getString(R.string.ing_not_choose_time));
            return;
        }
        // The battery is read fresh from the application on every choice, so the stored value
        // reflects the latest tap.
        this.battery = LienBaseApplication.getInstance().getBattery();
        if (this.battery < 20) {
            Toast.makeText(getActivity(), getString(R.string.low_pow), Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.battery < 60) {
            if (timeMode > 0) {
                Toast.makeText(getActivity(), getString(R.string.low_pow), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (this.battery < 80) {
            if (timeMode > 1) {
                Toast.makeText(getActivity(), getString(R.string.low_pow), Toast.LENGTH_SHORT).show();
                return;
            }
        }


        offlineWorkMode = timeMode;
        changeTab();
    }

    /**
     * Highlights the selected duration tab and unhighlights the other two. It seeds testTime to
     * the duration minus one second only when no measurement runs or testTime is not yet positive,
     * so redrawing during a running test does not overwrite the countdown.
     */
    final void changeTab() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (offlineWorkMode) {
                    case TIME_MODE_H12:
                        if (!EcgMeasureManager.getInstance().isMeasuring() || testTime <= 0) {
                            testTime = TIME_H12 - 1;
                        }

                        rl_12.setBackground(getResources()
                                .getDrawable(R.drawable.holter_12));
                        rl_24.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        rl_32.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        break;
                    case TIME_MODE_H24:
                        if (!EcgMeasureManager.getInstance().isMeasuring() || testTime <= 0) {
                            testTime = TIME_H24 - 1;
                        }

                        rl_12.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        rl_24.setBackground(getResources()
                                .getDrawable(R.drawable.holter_24));
                        rl_32.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        break;

                    case TIME_MODE_H32:
                        if (!EcgMeasureManager.getInstance().isMeasuring() || testTime <= 0) {
                            testTime = TIME_H32 - 1;
                        }

                        rl_12.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        rl_24.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        rl_32.setBackground(getResources()
                                .getDrawable(R.drawable.holter_32));
                        break;

                    // With no selection, testTime is zeroed and every tab is unhighlighted.
                    case TIME_MODE_NON:
                        testTime = 0;
                        rl_12.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        rl_24.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));
                        rl_32.setBackground(getResources().getDrawable(R.drawable.holter_unselecter));

                        break;
                }
            }
        });
    }

    /**
     * Confirm re-checks the BLE connection, since the dialog may stay open across a disconnect,
     * then asks EcgMeasureManager to delete the device's offline data. The dialog is dismissed
     * only in the result callback, so the confirm button shows the clearing label until the device
     * answers.
     */
    private void showDelDataDialog() {
        final CommonDialog dialog = new CommonDialog(getActivity(),
                getString(R.string.delete_history_offline_ecgdata),
                getString(R.string.sure_delete_device_ecgdata),
                getString(R.string.yes),
                getString(R.string.no));
        dialog.show();

        dialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                if (!BleManager.getInstance().isConnected()) {
                    ToastUtils2.showToast(getActivity(), getString(R.string.please_connect_ble));
                    return;
                }
                dialog.confirmBtn.setText("正在清除……");

                EcgMeasureManager.getInstance().deleteOfflineData(new EcgMeasureManager.DeleteCallback() {

                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            Log.d(TAG, "离线数据清除成功 " + result);
                            showInitLayout();
                            // DelReportEvent carries the current session's measure id to EventBus
                            // subscribers, and is posted only when that id exists.
                            if (offlineEcgTest != null && offlineEcgTest.measureModel != null && offlineEcgTest.measureModel.id != null) {
                                EventBus.getDefault().post(new DelReportEvent(offlineEcgTest.measureModel.id));
                            }
                        } else {
                            Log.d(TAG, "离线数据清除失败 " + result);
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
     * Confirm opens WifiSetting1Activity only when location services are on and Wi-Fi is
     * connected. With location off it shows the base class's tips dialog; with location on but
     * Wi-Fi disconnected it calls checkGPSState. Cancel only dismisses.
     */
    private void setBaseWiFi() {
        final CommonDialog dialog = new CommonDialog(getActivity(),
                getString(R.string.wifi_need_setting),
                getString(R.string.sure_need_setwifi),
                getString(R.string.yes),
                getString(R.string.no));
        dialog.show();

        dialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                if (ConnectivityUtils.isLocationEnabled(getActivity()) && ConnectivityUtils.isWifiConnected(LienBaseApplication.getApplicationContext())) {
                    Intent intent = new Intent(getActivity(), WifiSetting1Activity.class);
                    startActivity(intent);
                } else if (!ConnectivityUtils.isLocationEnabled(getActivity())) {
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
     * Both buttons just dismiss, so this dialog only informs. It is posted to the UI thread so
     * that callbacks on other threads can call it.
     */
    private void showUploadDataDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CommonDialog dialog = new CommonDialog(activity,
                        getString(R.string.notice),
                        getString(R.string.please_updata_rightnow),
                        getString(R.string.updata_offline_ecgdata_rightnow),
                        getString(R.string.not_updata_offline_ecgdata));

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

    /**
     * Resumes an unfinished server record whose status is 1. An offlineType of 12, 24 or 32
     * selects both the duration in milliseconds and the mode. If the wall-clock time since
     * timebegin has already reached that duration, nothing resumes and the mode becomes none.
     * Example: a type 24 record begun 10 h ago has 36,000,000 ms elapsed, below 86,400,000, so a
     * session is rebuilt and the timer restarts from timebegin. Any other offlineType leaves
     * typeTime at 0, which a non-negative elapsed time always reaches, so the record is not
     * resumed.
     */
    private void syncTestTime() {
        // updateTestState checks that unFinishEcgDataModel is non-null before it calls this
        // method; status is read without another check.
        EcgDataModel unFinishRecord = homeFragment.unFinishEcgDataModel;
        if (unFinishRecord.status == 1) {
            long startTime = TimeUtils.parseMillis(unFinishRecord.timebegin);
            int type = unFinishRecord.offlineType;

            Log.d(TAG, "检查测试状态 type=" + type);
            long typeTime = 0;
            switch (type) {
                case 12:
                    typeTime = TIME_H12 * 1000;
                    offlineWorkMode = TIME_MODE_H12;
                    break;
                case 24:
                    typeTime = TIME_H24 * 1000;
                    offlineWorkMode = TIME_MODE_H24;
                    break;
                case 32:
                    typeTime = TIME_H32 * 1000;
                    offlineWorkMode = TIME_MODE_H32;
                    break;
            }

            long curTime = new Date().getTime();
            Log.d(TAG, "curTime=" + curTime + ",startTime=" + startTime + ",typeTime=" + typeTime);
            if (curTime - startTime >= typeTime) {
                offlineWorkMode = TIME_MODE_NON;
            } else {
                // The session is rebuilt with the recovered mode. Flagging it as resumed and
                // attaching the server model gives the countdown the original timebegin.
                offlineEcgTest = EcgMeasureManager.getInstance().newPaceMeasureWithMode(getActivity(), offlineWorkMode);
                offlineEcgTest.resumed = true;
                offlineEcgTest.measureModel = homeFragment.unFinishEcgDataModel;

                LogUtil.saveLog(mClass, String.valueOf(offlineEcgTest.measureModel.id), "ECG Record Begin", "Continue offline test");

                try {
                    // Sleeps 500 ms on the calling thread before the lock is taken and the testing
                    // layout is shown.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                LienBaseApplication.getInstance().setLock(true);
                showTestingLayout();
                // The timer derives elapsed time from measureModel.timebegin, so the countdown
                // continues from where the original recording stands rather than from the full
                // duration.
                startTimer();
            }
        }

    }

    /**
     * Resets to the pre-test screen: the tabs are repainted from offlineWorkMode, the initial time
     * text is shown, only the start button is visible and clickable again with its start icon, and
     * any loading rotation is stopped. It is used after a deletion, a failed start, a short stop
     * and an empty device.
     */
    final void showInitLayout() {
        Log.e("ooooooooooo", "showInitLayout-------------------");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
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

                ll_start.setBackgroundResource(R.drawable.norvotix_bt_login_selector);
                iv_op.setImageResource(R.drawable.norvotix_start_test);
                tv_record.setText(R.string.record_begin);
                ll_start.setClickable(true);
                AnimationUtil.stopAllAnimations(iv_op);
            }
        });

    }

    /**
     * Shown while the start request is pending. The button is greyed and made unclickable so it
     * cannot be pressed twice, and its icon spins until showTestingLayout or showInitLayout stops
     * the animation.
     */
    final void showStartingView() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_start.setBackgroundResource(R.drawable.norvotix_blue_btn_bg_grag);
                iv_op.setImageResource(R.drawable.icon_loading);
                tv_record.setText(R.string.record_begin);
                ll_start.setClickable(false);
                AnimationUtil.startRotation(iv_op);
            }
        });

    }

    /**
     * Swaps the start button for the stop button and hides the upload, progress and clear
     * controls. tv_total_time keeps whatever text it has until the timer fills it.
     */
    final void showTestingLayout() {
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

    /**
     * Shows the upload and clear buttons. The progress bar and the status and progress texts
     * appear only for quick upload on a "V1.1" patch, matching the quick path in onClick.
     */
    final void showUploadLayout() {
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

                DBFitPatch dbFitPatch= FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));
                String model = dbFitPatch != null ? dbFitPatch.model : null;
                if(AppConfig.quickUpload){
                    if(model!=null && model.contains("V1.1")){
                        pb_content.setVisibility(View.VISIBLE);
                        tv_status.setVisibility(View.VISIBLE);
                        tv_progress.setVisibility(View.VISIBLE);
                    }
                }


                tv_clear.setVisibility(View.VISIBLE);
            }
        });


    }


    /**
     * Checks preconditions in order: Bluetooth on; patch connected with a positive battery;
     * complete patch details stored for the saved address; network available; no pending firmware
     * update; no measurement running here or in the home fragment. Each failure shows a message
     * and returns. The device is then asked how much offline data it still holds, and only an
     * empty device starts a new session.
     */
    @Override
    public void startTest() {
        if (!BleManager.getInstance().isBluetoothEnabled()) {
            Toast.makeText(getActivity(), R.string.norvotix_ble_disconnect, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (!BleManager.getInstance().isConnected()
                || LienBaseApplication.getInstance().getBattery() <= 0) {
            Toast.makeText(getActivity(), R.string.norvotix_ble_disconnect, Toast.LENGTH_SHORT)
                    .show();
            Log.d(TAG, "无法开始测量，当前心贴已连接  " + BleManager.getInstance().isConnected() +
                    ",电量 = " + LienBaseApplication.getInstance().getBattery());
            return;
        }

        // All four stored patch fields must be non-empty. A missing record or a blank field blocks
        // starting with the disconnect message.
        DBFitPatch patch = FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));
        if (patch == null || TextUtils.isEmpty(patch.deviceName) ||
                TextUtils.isEmpty(patch.serialNumber) ||
                TextUtils.isEmpty(patch.firmwareVersion) ||
                TextUtils.isEmpty(patch.model)) {
            Toast.makeText(getActivity(), R.string.norvotix_ble_disconnect, Toast.LENGTH_SHORT)
                    .show();
            Log.d(TAG, "无法开始测量，心贴信息未获取  ");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(getActivity(), R.string.neterror_check_appversion_fail,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // A required firmware update blocks starting. Both listener methods are empty, so the user
        // has to press start again afterwards.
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
        if (homeFragment.offlineTestRunning) {
            homeFragment.showOfflineTestingDialog();
            return;
        }

        EcgMeasureManager.getInstance().queryOfflineDataSize(new EcgMeasureManager.OfflineSizeCallback() {
            @Override
            public void onResult(int size) {
                // Leftover recordings on the patch lead to the upload layout instead of a new
                // session.
                if (size > 0) {
                    Log.d(TAG, "心贴中有 " + size + "离线数据，显示上传界面");
                    showUploadLayout();
                } else {
                    Log.d(TAG, " 心贴中没有离线数据，可以开始测量");

                    // The application lock is taken before the start request. It is released in
                    // onFailure below or in onDestroyView.
                    LienBaseApplication.getInstance().setLock(true);
                    showStartingView();

                    // When reached from onClick, offlineWorkMode holds a chosen mode here: a
                    // missing selection is rejected in onClick, and an already running measurement
                    // returns earlier in this method. The mode is narrowed to a byte for the
                    // device.
                    offlineEcgTest = EcgMeasureManager.getInstance().newPaceMeasure(getActivity(),
                            (byte) offlineWorkMode, new EcgCallback() {
                                @Override
                                public void onSuccess(OperationResult result) {
                                    Log.i(TAG, "开始离线测量成功");
                                    showTestingLayout();
                                    // On success the layout switches and the countdown starts from
                                    // the new record's timebegin.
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
                                            // Result codes 2, 7 and 9 each have their own message.
                                            // Any other code shows no toast, only the reset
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
    }

    @Override
    public void stopTest() {
        Log.d(TAG, "停止离线测量");
        // reset global var
        homeFragment.unFinishEcgDataModel = null;
        // Clearing unFinishEcgDataModel and the selection means a later updateTestState will not
        // resume this record, and changeTab will zero testTime.
        offlineWorkMode = TIME_MODE_NON;

        // The timer hands its elapsed seconds to setTestTime on every tick. With 30 or more
        // seconds the upload layout is shown; a shorter run, for example 20 s, returns to the
        // initial screen.
        if (EcgMeasureManager.getInstance().getTestTime() >= 30) {
            showUploadLayout();
        } else {
            showInitLayout();
        }

        // Its callbacks log the result under "ECG Record End". Only failure code 4 is shown to the
        // user; other failures are only logged.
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
        });// stop offline test

        super.stopTest();
    }


    /**
     * Only one Timer exists at a time, so a call while one is running is ignored. The task first
     * runs after 1 ms and then every 1000 ms on the Timer's own thread.
     */
    @Override
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            task = new MyTimerTask();
            timer.schedule(task, 1, 1000);
        }
    }

    /**
     * Cancels and drops both the timer and the task so that startTimer can create fresh ones; a
     * cancelled java.util.Timer cannot be scheduled again.
     */
    @Override
    public void stopTimer() {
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
     * Resumes an unfinished offline record, otherwise shows the layout
     * matching the device's offline data.
     */
    public void updateTestState() {
        // A server record of type 3 with an offlineType is resumed through syncTestTime whether or
        // not the patch is connected. Otherwise, when connected, the device's test state is
        // queried. Only state 0 leads to the data-size query that chooses between the upload and
        // initial layouts; any other state leaves the layout as it is.
        if (homeFragment.unFinishEcgDataModel != null
                && homeFragment.unFinishEcgDataModel.type == 3
                && homeFragment.unFinishEcgDataModel.offlineType != null) {
            Log.d(TAG, "Continue UnFinish offline record  " + homeFragment.unFinishEcgDataModel.toString());
            LogUtil.saveLog(mClass, String.valueOf(homeFragment.unFinishEcgDataModel.id), "ECG Record Begin", "Continue UnFinish offline record " + homeFragment.unFinishEcgDataModel.id);
            syncTestTime();
        } else if (BleManager.getInstance().isConnected()) {
            Log.d(TAG, "Device is connected");
            EcgMeasureManager.getInstance().queryTestState(new EcgMeasureManager.TestStateCallback() {
                @Override
                public void onResult(int state) {
                    if (state == 0) {
                        EcgMeasureManager.getInstance().queryOfflineDataSize(new EcgMeasureManager.OfflineSizeCallback() {
                            @Override
                            public void onResult(int size) {
                                if (size > 0) {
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
            Log.d(TAG, "Device is disconnected");
            showInitLayout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing isupload ends the polling loop at its next check. The receiver and EventBus
        // registrations made in onCreate are removed here.
        isupload = false;
        if (receiver != null) {
            isRegistered = false;
            LienBaseApplication.getApplicationContext()
                    .unregisterReceiver(receiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each tick hops to the UI thread and recomputes elapsed seconds from the record's timebegin
     * instead of counting ticks, so delays between ticks and resumed sessions still show the true
     * remaining time.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Example: a record begun 3601 s ago gives testTime 3601, then 3600 after the
                    // decrement. In 12 h mode, surplusTime is 43200 - 3600 = 39600 s. Anything
                    // under 1 s skips the tick entirely.
                    testTime = (System.currentTimeMillis() - TimeUtils.parseMillis(offlineEcgTest.measureModel.timebegin)) / 1000;
                    if (testTime < 1) {
                        return;
                    }
                    testTime = testTime - 1;

                    EcgMeasureManager.getInstance().setTestTime(testTime);

                    if (offlineWorkMode == TIME_MODE_H12) {
                        surplusTime = TIME_H12 - testTime;
                    } else if (offlineWorkMode == TIME_MODE_H24) {
                        surplusTime = TIME_H24 - testTime;
                    } else if (offlineWorkMode == TIME_MODE_H32) {
                        surplusTime = TIME_H32 - testTime;
                    }
                    tv_total_time.setText(TimeUtils.formatHms(surplusTime));

                    // When the remaining time reaches zero or below, the test stops itself through
                    // the same stopTest path as the stop button, minus the device stop command
                    // sent from onClick.
                    if (surplusTime <= 0) {
                        Log.w(TAG, "倒计时结束，自动结束测量 testTime=" + testTime);
                        stopTest();
                    }
                    surplusTime = surplusTime - 1;

                }
            });
        }
    }

    /**
     * Runs on the main thread through EventBus. Codes 10, 11, 20, 21 and 30 only append status
     * lines; 31 also shows the upload layout. Codes 40 and 50 start the upload watch through
     * updateDialog, 41 refreshes progress, and 51 opens the clear-device dialog. Code 60 ends the
     * watch and uploads the event payload, while 70 and 80 end the watch and start the OSS upload
     * through message 100003. Any other code is reported as unknown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(BleEvent bleEvent) {
        Log.e("ooooooooooooo", " envent = " + bleEvent.code + " , " + bleEvent.message);
        if (bleEvent.code == 10) {
            updateStatusContent("当前心贴版本是新版");

        } else if (bleEvent.code == 11) {
            updateStatusContent("当前心贴是旧版");
        } else if (bleEvent.code == 20) {
            updateStatusContent("当前心贴有离线数据");

        } else if (bleEvent.code == 21) {
            updateStatusContent("当前心贴没有离线数据");
        } else if (bleEvent.code == 30) {
            updateStatusContent("当前心贴正在测量中");
        } else if (bleEvent.code == 31) {
            updateStatusContent("当前心贴未在测量中");

            haveOfflineDataHint();
        } else if (bleEvent.code == 40) {
            updateStatusContent("正在进行心贴数据上传中……");

            updateDialog("心贴数据上传", "正在进行心贴数据上传中…… 请稍等");
        } else if (bleEvent.code == 41) {
            mHandler.sendEmptyMessage(100002);
        } else if (bleEvent.code == 50) {
            updateStatusContent("当前心贴有事件更新数据");

            updateDialog("心贴事件数据上传", "正在进行心贴事件数据上传中…… 请稍等");
        } else if (bleEvent.code == 51) {
            updateStatusContent("当前心贴没有事件更新");

            cleanDeviceData();
        } else if (bleEvent.code == 60) {
            isupload = false;
            setProgressNull();
            uploadEcgEventDataService(bleEvent.payload);

            updateStatusContent("获取心贴事件信息结束");
        } else if (bleEvent.code == 70) {
            isupload = false;
            updateStatusContent("获取心贴数据信息结束");

            mHandler.sendEmptyMessage(100003);
        } else if (bleEvent.code == 80) {
            isupload = false;
            updateStatusContent("接收到心贴数据结束");
            mHandler.sendEmptyMessage(100003);
        } else {
            ToastUtils2.showToast(getActivity(), "其他未知情况");
            updateStatusContent("其他未知情况");
        }
    }

    /**
     * The title and content are not used; the only effect is posting 100001, which sets isupload
     * and starts the polling thread.
     */
    private void updateDialog(String title, String content) {
        mHandler.sendEmptyMessage(100001);
    }

    // Polls the upload count every second; when it stalls, either finishes or asks the device for more.
    final void startThread() {
        if (mIsStartThread) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                mIsStartThread = true;
                // Each pass samples AppState, waits one second and samples again. If the count did
                // not move and AppState has reached total, the transfer counts as complete: 100003
                // starts the OSS upload and the loop ends. If it did not move and points are still
                // missing, sendUsageCount prompts the device again. Example: with a total of 1000,
                // a count stuck at 1000 finishes, while a count stuck at 800 sends sendUsageCount.
                while (isupload) {

                    int old = AppConfig.AppState.intValue();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e("ooooooooooooo", " startThread = " + old + " , " + AppConfig.AppState.intValue());
                    if (old == AppConfig.AppState.intValue()) {

                        // Events or onDestroy can clear isupload during the sleep. Skipping here
                        // lets the while condition end the loop without sending anything.
                        if(!isupload){
                            continue;
                        }

                        if (AppConfig.total.intValue() <= AppConfig.AppState.intValue()) {
                            mHandler.sendEmptyMessage(100003);
                            isupload = false;
                        } else {
                            BleManager.getInstance().sendUsageCount();
                        }
                    }
                }
                mIsStartThread = false;
            }
        }).start();
    }

    /**
     * Appends a new line to the status log instead of replacing it. The quick-upload click and a
     * successful server close reset it to empty.
     */
    final void updateStatusContent(final String value) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_status.setText(tv_status.getText() + "\n " + value);
            }
        });
    }

    /**
     * The percentage is AppState * 100 / total in long arithmetic, capped at 100. It is 0 when
     * total is zero, which avoids dividing by zero. Example: 250 of 1000 points gives 25.
     */
    final void updateValue() {
        int status = 0;
        if (AppConfig.total != 0) {
            status = (int) (AppConfig.AppState * 100 / AppConfig.total);
            if (status > 100) {
                status = 100;
            }
        }
        final int finalStatus = status;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_content.setProgress(finalStatus);
                tv_progress.setText(finalStatus + "%" + "  当前点数：" + AppConfig.AppState + " /  总点数: " + AppConfig.total + " \n ecgId = " + AppConfig.ecgId);
                tv_upload_progress.setText(finalStatus + "%");
            }
        });
    }

    /**
     * Resets the progress text, the bar and the button label before the next upload step reports
     * its own progress.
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
     * Moves from the device transfer to the server: it logs the step, resets progress, starts the
     * OSS file upload and calls requestUsage on the BLE manager.
     */
    final void showMessage() {
        updateStatusContent("————————开始将数据上传到OSS服务器");
        setProgressNull();
        uploadEcgDataService();
        BleManager.getInstance().requestUsage();
    }

    private void haveOfflineDataHint() {
        showUploadLayout();
    }

    boolean misUpload = false;

    private void uploadEcgDataService() {
        // misUpload allows one OSS file upload at a time. Both callbacks clear it, so after a
        // failure the next 100003 message can try again.
        if (misUpload) {
            return;
        }
        misUpload = true;
        // the event upload clears AppConfig.ecgId while this file may still be on its way
        final long ecgId = AppConfig.ecgId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The upload is launched on a new thread. Its callbacks post toasts back through
                // runOnUiThread and updateStatusContent.
                new OssUploader(getActivity()).uploadLocalFile(AppConfig.ecgId, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        LogUtil.saveLog(BleUploadDialog.class, String.valueOf(AppConfig.ecgId), "ECG Record End", "Post data success");
                        Log.d(TAG, "Upload quickly data  Success ! ");

                        // Closing the server record uses the id captured before the thread
                        // started.
                        updateServiceInterface((int) ecgId);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils2.showToast(getActivity(), "Ecg数据上传服务器成功");
                            }
                        });
                        misUpload = false;

                        updateStatusContent("————————上传OSS服务器成功");
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // 请求异常
                        LogUtil.saveLog(BleUploadDialog.class, String.valueOf(AppConfig.ecgId), "ECG Record End", "Post data fail");
                        Log.e(TAG, "Upload quickly  onFailure ! " + (serviceException != null ? serviceException.getRawMessage() : clientExcepion));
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
     * Does nothing for a null payload. On success AppConfig.ecgId is zeroed and the clear-device
     * dialog opens. A failure only logs and shows a message, leaving ecgId and the device data as
     * they are.
     */
    private void uploadEcgEventDataService(final byte[] value) {
        if(value==null){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                new OssUploader(getActivity()).uploadEventData(AppConfig.ecgId, value, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        LogUtil.saveLog(BleUploadDialog.class, String.valueOf(AppConfig.ecgId), "ECG Record End", "Post Event data success");
                        Log.d(TAG, "Upload quickly Event data  Success ! ");


                        AppConfig.ecgId = 0L;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils2.showToast(getActivity(), "Ecg事件数据上传服务器成功");
                            }
                        });
                        cleanDeviceData();
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // 请求异常
                        LogUtil.saveLog(BleUploadDialog.class, String.valueOf(AppConfig.ecgId), "ECG Record End", "Post Event data fail");
                        Log.e(TAG, "Upload quickly Event Data onFailure ! " + (serviceException != null ? serviceException.getRawMessage() : clientExcepion));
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
     * Confirm sends a Control.Lock command to the patch. Success returns to the initial layout and
     * failure logs and shows a message; both outcomes dismiss the dialog. It is reached from event
     * code 51 and after a successful event upload.
     */
    final void cleanDeviceData() {
        final CommonDialog dialog = new CommonDialog(getActivity(),
                getString(R.string.delete_history_offline_ecgdata),
                getString(R.string.sure_delete_device_ecgdata),
                getString(R.string.yes),
                getString(R.string.no));
        dialog.show();

        dialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                dialog.confirmBtn.setText("正在清除……");
                BleManager.getInstance().device
                        .send(new Control.Lock(), new ResultCallback<Response>() {
                            @Override
                            public void onSuccess(Response response) {
                                showInitLayout();
                                dialog.dismiss();
                            }

                            @Override
                            public void onFailure(Throwable error) {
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
     * Closes the record on the server with status 2 and closeType 1, stamping the end time and
     * both upload times with the current time. On success the local EcgRecord, if there is one, is
     * marked closed and keeps its position. AppConfig ecgId, total and AppState are then zeroed,
     * which reopens the clear and quick-upload guards in onClick and stops onResume from showing
     * the upload layout. A failure leaves these counters untouched.
     */
    final void updateServiceInterface(final int ecgID) {
        EcgDataModel model = new EcgDataModel();
        model.id = ecgID;
        model.closeType = 1;
        model.status = 2;
        model.timeend = TimeUtils.formatFullDateTime(System.currentTimeMillis());
        model.timeuploadend = TimeUtils.formatFullDateTime(System.currentTimeMillis());
        model.timeuploadbegin = TimeUtils.formatFullDateTime(System.currentTimeMillis());
        Log.e("oooooooooo", "data = " + model.toString());
        new EcgDataService(LienBaseApplication.getApplicationContext())
                .closeEcgMeasure(model, new ResponseCallback<AsynClient.Result>() {
                    @Override
                    public void onSuccess(AsynClient.Result result) {
                        updateStatusContent("数据上传服务器更改记录成功");

                        EcgRecord oldRecord = EcgRecordOp.queryEcgRecord(ecgID);
                        if (oldRecord != null) {
                            // A fresh EcgRecord holding only the id, the kept position and the
                            // closed flag is passed to updateEcgRecord.
                            EcgRecord record = new EcgRecord();
                            record.ecgId = String.valueOf(ecgID);
                            record.position = oldRecord.position;
                            record.isClose = true;
                            EcgRecordOp.updateEcgRecord(record);
                        }
                        AppConfig.ecgId = 0l;
                        AppConfig.total = 0l;
                        AppConfig.AppState = 0l;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_status.setText("");
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message, Throwable err) {
                        updateStatusContent("数据上传服务器更改记录失败");
                        LogUtil.saveLog(getClass(), String.valueOf(ecgID), "ECG Record End", "CloseEcgMeasure fail");
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-zero total means a quick upload was still counting, so coming back to this screen
        // shows the upload layout again.
        if (AppConfig.total.intValue() != 0) {
            showUploadLayout();
        }
    }

    /**
     * Acts only when the broadcast's Flag is 1 and the patch is connected; other flags are just
     * logged. It then queries the device's test state. For state 0 it stops a server-side or
     * in-app offline test whose serial number matches the stored patch; with neither present, it
     * picks the upload or initial layout from the device's data size.
     */
    public class BleConnectedStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.sdk.bleDevice.connectedState".equals(intent.getAction())) {
                int flag = intent.getIntExtra("Flag", 0);
                Log.d(TAG, "Flag=" + flag);

                if (BleManager.getInstance().isConnected()) {
                    if (flag == 1) {
                        EcgMeasureManager.getInstance().queryTestState(new EcgMeasureManager.TestStateCallback() {
                            @Override
                            public void onResult(int state) {
                                if (state == 0) {
                                    DBFitPatch patch = FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));

                                    if (homeFragment.unFinishEcgDataModel != null && homeFragment.unFinishEcgDataModel.type == 3
                                            && homeFragment.unFinishEcgDataModel.offlineType != null) {
                                        Log.d(TAG, "Server Offline test " + homeFragment.unFinishEcgDataModel.id);
                                        // The unfinished server record is stopped only when it
                                        // belongs to the patch that is now connected; a record for
                                        // a different patch is left untouched.
                                        if (homeFragment.unFinishEcgDataModel.fpserialnumber.equals(patch.serialNumber)) {
                                            Log.d(TAG, "Close Server Offline test " + homeFragment.unFinishEcgDataModel.id);
                                            LogUtil.saveLog(mClass, String.valueOf(homeFragment.unFinishEcgDataModel.id), "ECG Record Begin", "Close Server Offline test " + homeFragment.unFinishEcgDataModel.id);
                                            stopTest();
                                        }
                                    } else if (EcgMeasureManager.getInstance().isMeasuring() && EcgMeasureManager.getInstance().measure.getTestType() == 3) {
                                        Log.d(TAG, " App Offline test running  " + offlineEcgTest.measureModel.id);
                                        if (offlineEcgTest.measureModel.fpserialnumber.equals(patch.serialNumber)) {
                                            Log.d(TAG, "Close App Offline test " + offlineEcgTest.measureModel.id);
                                            LogUtil.saveLog(mClass, String.valueOf(offlineEcgTest.measureModel.id), "ECG Record Begin", "Close App Offline test " + offlineEcgTest.measureModel.id);
                                            stopTest();
                                        }
                                    } else {
                                        EcgMeasureManager.getInstance().queryOfflineDataSize(new EcgMeasureManager.OfflineSizeCallback() {
                                            @Override
                                            public void onResult(int size) {
                                                if (size > 0) {
                                                    Log.d(TAG, "There are " + size + " offline data ,show to user!");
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown writes to views, so the timer stops when they are destroyed. The
        // application lock taken at start or resume is released as well.
        stopTimer();
        LienBaseApplication.getInstance().setLock(false);
    }

    @Override
    public void resetUI() {

    }


}
