/*
 * Runs a one-tap ECG heart-rate measurement that lasts a fixed number of seconds, using a
 * connected patch. A tap on the start area either calls startTest, which checks Bluetooth, the
 * patch link, battery, stored patch details, network, firmware and any running or offline
 * measurement before asking EcgMeasureManager for a new heart-rate measurement, or it stops the
 * one in progress. On success the screen shows a live waveform and startTimer counts down,
 * refreshing heart rate and progress once a second and calling stopTest at the end. A stop result
 * of code 5 opens SleepQualityActivity, and its return closes the test in onActivityResult.
 */
package com.obvifen.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivatia.ecg.Ecg;
import com.obvifen.R;
import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ecg.EcgCallback;
import com.obvifen.sdk.ecg.EcgMeasureManager;
import com.obvifen.sdk.ecg.EcgOfflineRecorder;
import com.obvifen.ui.activity.SleepQualityActivity;
import com.obvifen.ui.component.FastMeasureCircleView;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.component.RealWaveView;
import com.obvifen.utils.AnimationUtil;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.FirmwareUpdateUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 一键快速测量
 */
public class QuicklyTestFragment extends BaseTestFragment {

    public static final String TAG = "QuicklyTestFragment";
    private View mView;
    /**
     * Passed to LogUtil.saveLog as the source class of every measurement log entry.
     */
    Class mClass = this.getClass();

    //定时器
    long time = 0;
    /**
     * startTimer replaces this with a new Timer each run, and stopTimer cancels it and sets it to
     * null, so a stopped Timer is never reused.
     */
    Timer timer = new Timer();
    TimerTask task;
    /**
     * Count of timer ticks since the countdown began. It drives the circle progress and the test
     * time given to EcgMeasureManager, while time counts down the seconds left.
     */
    int progress = 0;
    FastMeasureCircleView cv;

    /**
     * Written on the Timer thread and then read in the UI-thread runnable that the same tick
     * posts.
     */
    int heartRate;

    TextView tv_heart ;
    TextView tv_time ;
    TextView tv_record ;
    LinearLayout ll_start ;
    ImageView iv_op ;
    RealWaveView realWaveView;

    /**
     * Handle returned by newHrMeasure. Its measureModel id tags every log entry, and the waveform
     * view reads from it.
     */
    EcgOfflineRecorder quickEcgTest;

    @Override
    public void onLazyLoad() {
        Log.i(TAG, "onLazyLoad");
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_measure_fast, container, false);
        cv = (FastMeasureCircleView) mView.findViewById(R.id.cv);
        tv_time = (TextView)mView.findViewById(R.id.tv_time);
        tv_record = (TextView)mView.findViewById(R.id.tv_record);
        ll_start = (LinearLayout)mView.findViewById(R.id.ll_start);
        iv_op = (ImageView)mView.findViewById(R.id.iv_op);
        tv_heart = (TextView)mView.findViewById(R.id.tv_heart);
        realWaveView = (RealWaveView)mView.findViewById(R.id.realWaveView);
        // Starts the circle at zero progress on a 300 scale. onResume resets it the same way each
        // time the fragment comes back.
        cv.setProgress(0,300);
        return mView;
    }

    @Override
    public void initEvent() {
        // One button both starts and stops. The choice rests on the manager's measuring flag, not
        // on any state in this fragment.
        ll_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!EcgMeasureManager.getInstance().isMeasuring()) {
                    startTest();
                } else {
                    Log.i(TAG, "Stop test test time=" + time);
                    stopTest();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        cv.setProgress(0,300);
    }

    /**
     * Idle state: placeholder heart rate, countdown label, start icon, and a clickable button with
     * its loading rotation stopped.
     */
    final void showInitView() {
        tv_heart.setText("--");
        tv_time.setVisibility(View.VISIBLE);
        tv_time.setText(R.string.countdown_time);
        ll_start.setBackgroundResource(R.drawable.bt_login_selector);
        iv_op.setVisibility(View.VISIBLE);
        iv_op.setImageResource(R.drawable.begin_record);
        tv_record.setText(R.string.record_begin);
        ll_start.setClickable(true);
        AnimationUtil.stopAllAnimations(iv_op);
    }

    /**
     * Shown while the start request is pending. The button is not clickable and the icon spins
     * until success or failure replaces this state.
     */
    private void showStartingView(){
        ll_start.setBackgroundResource(R.drawable.bt_normal);
        iv_op.setImageResource(R.drawable.icon_loading);
        tv_record.setText(R.string.record_begin);
        ll_start.setClickable(false);
        AnimationUtil.startRotation(iv_op);
    }


    @Override
    public void startTest() {
        // The checks run in order, and each failing one shows its own message and returns before
        // any state is changed.
        if(!BleManager.getInstance().isBluetoothEnabled()){
            Toast.makeText(getActivity(), R.string.ble_disconnect, Toast.LENGTH_SHORT).show();
            return;
        }
        // The patch must be connected and report a battery level above zero. A level of exactly 0
        // is refused as if the patch were disconnected.
        if (BleManager.getInstance().isConnected() && LienBaseApplication.getInstance().getBattery() > 0) {
            // Looks up the stored record for the saved Bluetooth address. All four fields must be
            // non-empty, so a patch whose details have not yet been read cannot start.
            DBFitPatch fitPatch = FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));
            if (fitPatch != null && !TextUtils.isEmpty(fitPatch.deviceName)
                    && !TextUtils.isEmpty(fitPatch.serialNumber)
                    && !TextUtils.isEmpty(fitPatch.firmwareVersion)
                    && !TextUtils.isEmpty(fitPatch.model)) {
            }else {
                Toast.makeText(getActivity(), R.string.ble_disconnect, Toast.LENGTH_SHORT).show();
                Log.d(TAG,"无法开始测量，心贴信息未获取  ");
                return;
            }
        } else {
            Toast.makeText(getActivity(), R.string.ble_disconnect, Toast.LENGTH_SHORT).show();
            Log.d(TAG,"无法开始测量，当前心贴已连接  "+BleManager.getInstance().isConnected()+",电量 = "+ LienBaseApplication.getInstance().getBattery());
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(getActivity(), R.string.neterror_check_appversion_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // When a firmware update is needed, the update dialog is shown and no measurement starts,
        // whatever the dialog's outcome.
        if(LienBaseApplication.getInstance().isNeedUpdateFirmWave()){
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
        //如果当前在测心电，不允许切换
        if(EcgMeasureManager.getInstance().isMeasuring()) {
            Toast.makeText(getActivity(), R.string.change_page_forbid, Toast.LENGTH_SHORT).show();
            return;
        }
        //如果后台离线监测开启，弹窗提示开启离线监测不能开始测量
        if(homeFragment.offlineTestRunning){
            homeFragment.showOfflineTestingDialog();
            return;
        }
        // The lock is set before the async request. On the paths shown, only onFailure clears it.
        LienBaseApplication.getInstance().setLock(true);
        showStartingView();
        // Success swaps in the live layout and starts the countdown. Failure clears the lock and
        // returns to the idle view on the UI thread.
        quickEcgTest = EcgMeasureManager.getInstance().newHrMeasure(getActivity(), new EcgCallback() {
            @Override
            public void onSuccess(OperationResult operationResult) {
                Log.i(TAG, "开始快速测量成功");
                showTestingLayout();
                startTimer();
                LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record Begin", "Success");
            }

            @Override
            public void onFailure(OperationResult operationResult) {
                LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record Begin", "Success");
                LienBaseApplication.getInstance().setLock(false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 2 gets a connection message and code 7 a network message. Any other
                        // code resets the view with no toast.
                        if (operationResult.code == 2) {//蓝牙连接失败、蓝牙断开
                            Toast.makeText(getActivity(), R.string.ble_connected_fail, Toast.LENGTH_SHORT).show();
                        } else if (operationResult.code == 7) {
                            Toast.makeText(getActivity(), R.string.net_error_mesure_fail, Toast.LENGTH_SHORT).show();
                        }
                        showInitView();
                    }
                });
                Log.i(TAG, "开始快速测量失败");
            }
        });
    }

    @Override
    public void stopTest() {
        super.stopTest();
        // The outcome is handled through the callback codes. Code 5 starts the sleep-quality step,
        // code 4 shows an end-failure toast, and other failure codes only log.
        EcgMeasureManager.getInstance().startHrMeasure(new EcgCallback() {
            @Override
            public void onSuccess(OperationResult operationResult) {
                Log.i(TAG, "结束快速测量成功");
                LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record Begin", "Success");
            }

            @Override
            public void onFailure(OperationResult operationResult) {
                Log.i(TAG, "结束快速测量失败");
                LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record End", "Close fail");
                if (operationResult.code == 5){
                    //选择睡眠之类弹窗
                    LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record End", "Select Sleep quality");
                    Intent intent = new Intent(LienBaseApplication.getApplicationContext(), SleepQualityActivity.class);
                    // Request code 1 is matched in onActivityResult, which closes the test after
                    // the user returns, whatever the result code.
                    startActivityForResult(intent, 1);
                }else if (operationResult.code == 4) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), R.string.end_test_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record End", "Select Sleep quality finish");
            // Closes the measurement only after the sleep-quality screen has returned. Both
            // outcomes are only logged.
            EcgMeasureManager.getInstance().measure.closeTest(new EcgCallback() {
                @Override
                public void onSuccess(OperationResult operationResult) {
                    LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record End", "CloseEcgRecord success");
                    Log.i(TAG, "结束成功");
                }

                @Override
                public void onFailure(OperationResult operationResult) {
                    LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record End", "CloseEcgRecord fail");
                    Log.i(TAG, "结束失败");
                }
            });
        }
    }


    final void showTestingLayout() {
        // Posted to the UI thread because the measurement callback may arrive on another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationUtil.stopAllAnimations(iv_op);
                iv_op.setVisibility(View.GONE);
                tv_time.setVisibility(View.INVISIBLE);
                ll_start.setClickable(false);
                // The waveform view is given the current measurement handle so it can draw live
                // samples from it.
                realWaveView.startWork(quickEcgTest);
            }
        });
    }


    @Override
    public void startTimer() {
        // Example: ticks show 30, 29, … down to 0 in the label, so there are 31 ticks. On the tick
        // that shows 0, progress reaches 31, stopTest is called, and time then drops to -1.
        time = 30;
        progress = 0;
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                // Reads the manager's current ECG record on each tick. If the record is null, the
                // heart rate counts as 0.
                Ecg ecgRecord = EcgMeasureManager.getInstance().measure.ecg;
                heartRate = ecgRecord != null ? ecgRecord.getAverageHR() : 0;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A value of -1 or 0 means no valid average yet, so the placeholder is
                        // shown.
                        if (heartRate == -1 || heartRate == 0) {
                            tv_heart.setText("--");
                        } else {
                            tv_heart.setText(String.valueOf(heartRate));
                        }
                        // The label shows the value before this tick's decrement, so the first
                        // tick displays 30.
                        tv_record.setText(getString(R.string.measure_fast_time, time));
                        progress += 1;
                        // The circle scale is 30 here, while initView and onResume use 300.
                        cv.setProgress(progress, 30);
                        EcgMeasureManager.getInstance().setTestTime(progress);
                        if (time <= 0) {
                            Log.e(TAG, "测量结束，getTestTime()=" + progress);
                            stopTest();
                        }
                        time--;
                    }
                });
            }
        };
        // The first tick fires after 1 ms, then once every 1000 ms.
        timer.schedule(task, 1, 1000);
    }

    @Override
    public void stopTimer() {
        // Resets the counters and cancels both the Timer and its task, so no further ticks change
        // the views.
        time = 0;
        progress = 0;
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != task) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public void resetUI() {
        // Restores the idle controls, releases the waveform view, and resets the circle if it has
        // been bound.
        showInitView();
        realWaveView.release();
        if (cv != null) {
            cv.reset();
        }
    }
}
