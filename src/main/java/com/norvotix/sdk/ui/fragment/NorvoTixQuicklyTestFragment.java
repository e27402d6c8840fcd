/*
 * Runs a 30-second quick ECG heart-rate measurement from a single start/stop button. startTest
 * checks Bluetooth, connection, battery, the stored patch record, network, firmware, and any
 * running or offline test. Only then does it lock the app and ask EcgMeasureManager for a new
 * measurement. Its success callback switches to the measuring layout and starts a once-per-second
 * timer that shows the average heart rate and drives the progress circle, then calls stopTest when
 * the countdown ends. stopTest, a CloseMeasureEvent, or the activity result for request 1 end the
 * recording, and onDestroyView cancels the timer, releases the wave view, clears the lock and
 * unregisters from EventBus.
 */
package com.norvotix.sdk.ui.fragment;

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

import com.norvotix.sdk.ui.view.NorvoTixFastMeasureCircleView;
import com.mivatia.ecg.Ecg;
import com.obvifen.R;
import com.obvifen.event.CloseMeasureEvent;
import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ecg.EcgCallback;
import com.obvifen.sdk.ecg.EcgMeasureManager;
import com.obvifen.sdk.ecg.EcgOfflineRecorder;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.component.RealWaveView;
import com.obvifen.utils.AnimationUtil;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.FirmwareUpdateUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NorvoTixQuicklyTestFragment extends NorvoTixBaseTestFragment {
    public static final String TAG = "QuicklyTestFragment";
    TextView tv_heart, tv_time, tv_record;
    NorvoTixFastMeasureCircleView cv;
    LinearLayout ll_start;
    RealWaveView realWaveView;
    ImageView iv_op;
    private View mView;
    /**
     * Passed to LogUtil.saveLog as the source of every saved log entry.
     */
    Class mClass = getClass();
    /**
     * Seconds left in the countdown: set to 30 by startTimer, decremented once per tick, and
     * zeroed by stopTimer.
     */
    long time = 0;
    /**
     * Replaced by a new Timer in each startTimer call and set to null by stopTimer, so a cancelled
     * timer is never rescheduled.
     */
    Timer timer = new Timer();
    TimerTask task;
    /**
     * Ticks elapsed since startTimer; it feeds both the progress circle and
     * EcgMeasureManager.setTestTime.
     */
    int progress = 0;
    /**
     * Written on the timer thread and read in the Runnable posted to the UI thread during the same
     * tick.
     */
    int heartRate;
    /**
     * Handle returned by newHrMeasure; the callbacks read its measureModel.id for log entries, and
     * realWaveView draws from it.
     */
    EcgOfflineRecorder quickEcgTest;

    @Override
    public void onLazyLoad() {
        Log.i(TAG, "onLazyLoad");
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_kangaroo_health_quickly_test, container, false);
        cv = mView.findViewById(R.id.cv);
        tv_time = mView.findViewById(R.id.tv_time);
        tv_record = mView.findViewById(R.id.tv_record);
        ll_start = mView.findViewById(R.id.ll_start);
        iv_op = mView.findViewById(R.id.iv_op);
        tv_heart = mView.findViewById(R.id.tv_heart);
        realWaveView = mView.findViewById(R.id.realWaveView);
        // The circle starts empty with a maximum of 300, while startTimer later redraws it against
        // a maximum of 30.
        cv.setProgress(0, 300);
        // initView can run again when the view is recreated, and EventBus rejects a second
        // registration of the same subscriber, so the check is needed; onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mView;
    }

    @Override
    public void initEvent() {
        ll_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The measuring state comes from EcgMeasureManager, not from this fragment, so one
                // button toggles between starting and stopping.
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
        // Each time the fragment resumes, the circle goes back to zero.
        cv.setProgress(0, 300);
    }

    //显示初始界面
    final void showInitView() {
        // Puts the button back in a clickable idle state and stops the loading rotation that
        // showStartingView began; the failure callback and resetUI both call it.
        tv_heart.setText("--");
        tv_time.setVisibility(View.VISIBLE);
        tv_time.setText(R.string.countdown_time);
        ll_start.setBackgroundResource(R.drawable.norvotix_bt_login_selector);
        iv_op.setVisibility(View.VISIBLE);
        iv_op.setImageResource(R.drawable.norvotix_start_test);
        tv_record.setText(R.string.record_begin);
        ll_start.setClickable(true);
        AnimationUtil.stopAllAnimations(iv_op);
    }

    //显示启动中界面
    private void showStartingView() {
        // Makes the button unclickable while the start request is pending, so a second tap cannot
        // issue another newHrMeasure.
        ll_start.setBackgroundResource(R.drawable.norvotix_blue_btn_bg_grag);
        iv_op.setImageResource(R.drawable.icon_loading);
        tv_record.setText(R.string.record_begin);
        ll_start.setClickable(false);
        AnimationUtil.startRotation(iv_op);
    }

    @Override
    public void startTest() {
        // Each guard shows a toast or dialog and returns before anything changes, so a refused
        // start leaves no lock and no timer behind.
        if (!BleManager.getInstance().isBluetoothEnabled()) {
            Toast.makeText(getActivity(), R.string.norvotix_ble_disconnect, Toast.LENGTH_SHORT).show();
            return;
        }
        // A battery value of 0 or below is handled as if no patch were connected.
        if (!BleManager.getInstance().isConnected() || LienBaseApplication.getInstance().getBattery() <= 0) {
            Toast.makeText(getActivity(), R.string.norvotix_ble_disconnect, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "无法开始测量，当前心贴已连接  " + BleManager.getInstance().isConnected() + ",电量 = " + LienBaseApplication.getInstance().getBattery());
            return;
        }
        DBFitPatch dbFitPatch = FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));
        // All four patch fields must be non-empty; if any is missing, the patch info has not been
        // read yet and the measurement cannot start.
        if (dbFitPatch == null
                || TextUtils.isEmpty(dbFitPatch.deviceName)
                || TextUtils.isEmpty(dbFitPatch.serialNumber)
                || TextUtils.isEmpty(dbFitPatch.firmwareVersion)
                || TextUtils.isEmpty(dbFitPatch.model)) {
            Toast.makeText(getActivity(), R.string.norvotix_ble_disconnect, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "无法开始测量，心贴信息未获取  ");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(getActivity(), R.string.neterror_check_appversion_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // When a firmware update is needed, the update dialog opens and the measurement does not
        // start; both listener methods are empty, so nothing restarts it afterwards.
        if (LienBaseApplication.getInstance().isNeedUpdateFirmWave()) {
            //固件更新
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
        // A running offline test blocks the quick test and shows its own dialog.
        if (homeFragment.offlineTestRunning) {
            homeFragment.showOfflineTestingDialog();
            return;
        }

        // The lock is taken only after every guard passes; onFailure and onDestroyView release it.
        LienBaseApplication.getInstance().setLock(true);
        showStartingView();
        // quickEcgTest is assigned only when newHrMeasure returns, and the callbacks read
        // quickEcgTest.measureModel.
        quickEcgTest = EcgMeasureManager.getInstance().newHrMeasure(getActivity(),
                new EcgCallback() {
                    @Override
                    public void onSuccess(final OperationResult result) {
                        Log.i(TAG, "开始快速测量成功");
                        // The callback may run off the main thread, so showTestingLayout posts its
                        // view changes to the UI thread itself.
                        showTestingLayout();
                        startTimer();
                        LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record Begin", "Success");
                    }

                    @Override
                    public void onFailure(final OperationResult result) {
                        LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record Begin", "Success");
                        // The lock is cleared before the UI is reset, so the app is unlocked even
                        // if the posted Runnable has not run yet.
                        LienBaseApplication.getInstance().setLock(false);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only codes 2 and 7 get a specific toast; any other failure code
                                // just returns to the initial view.
                                if (result.code == 2) {
                                    Toast.makeText(getActivity(), R.string.ble_connected_fail,
                                            Toast.LENGTH_SHORT).show();
                                } else if (result.code == 7) {
                                    Toast.makeText(getActivity(), R.string.net_error_mesure_fail,
                                            Toast.LENGTH_SHORT).show();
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
        // The base class runs its own stop steps before the recording is ended through
        // EcgMeasureManager.
        super.stopTest();
        EcgMeasureManager.getInstance().startHrMeasure(new EcgCallback() {
            @Override
            public void onSuccess(OperationResult result) {
                Log.i(TAG, "结束快速测量成功");
                LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record Begin", "Success");
            }

            @Override
            public void onFailure(OperationResult result) {
                Log.i(TAG, "结束快速测量失败");
                LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record End", "Close fail");
                // Code 5 only adds a log entry, code 4 shows a toast on the UI thread, and any
                // other code is logged just as a close failure.
                if (result.code == 5) {
                    LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record End", "Select Sleep quality");
                } else if (result.code == 4) {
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
        // Request code 1 is the return from the sleep-quality selection that the code-5 log entry
        // records; the test is then closed through EcgMeasureManager's measure object.
        if (requestCode == 1) {
            LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record End", "Select Sleep quality finish");
            EcgMeasureManager.getInstance().measure.closeTest(new EcgCallback() {
                @Override
                public void onSuccess(OperationResult result) {
                    LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record End", "CloseEcgRecord success");
                    Log.i(TAG, "结束成功");
                }

                @Override
                public void onFailure(OperationResult result) {
                    LogUtil.saveLog(mClass, String.valueOf(quickEcgTest.measureModel.id), "ECG Record End", "CloseEcgRecord fail");
                    Log.i(TAG, "结束失败");
                }
            });
        }
    }

    //开始快速测量成功后调用 显示测量布局
    final void showTestingLayout() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationUtil.stopAllAnimations(iv_op);
                iv_op.setVisibility(View.GONE);
                tv_time.setVisibility(View.INVISIBLE);
                // The button stays unclickable while measuring, so during this phase the test ends
                // through the timer or an event rather than a tap.
                ll_start.setClickable(false);
                realWaveView.startWork(quickEcgTest);
            }
        });
    }

    @Override
    public void startTimer() {
        time = 30;
        progress = 0;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The average is read on the timer thread; a missing Ecg object gives 0, which the
                // UI shows as "--", the same as -1.
                Ecg ecg = EcgMeasureManager.getInstance().measure.ecg;
                heartRate = ecg == null ? 0 : ecg.getAverageHR();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (heartRate == -1 || heartRate == 0) {
                            tv_heart.setText("--");
                        } else {
                            tv_heart.setText(String.valueOf(heartRate));
                        }
                        // The label shows the value of time before it is decremented, so the first
                        // tick shows 30 and tick n shows 31 - n.
                        tv_record.setText(getString(R.string.measure_fast_time, time));
                        progress++;
                        cv.setProgress(progress, 30);
                        //记录测量时间
                        EcgMeasureManager.getInstance().setTestTime(progress);
                        // Time reaches 0 on the 31st tick, when progress is 31; stopTest is called
                        // there and time then drops to -1.
                        if (time <= 0) {
                            Log.e(TAG, "测量结束，getTestTime()=" + progress);
                            stopTest();
                        }
                        time--;
                    }
                });
            }
        };
        // The first tick runs after 1 ms and the rest every 1000 ms, so the countdown label
        // appears almost at once.
        timer.schedule(task, 1, 1000);
    }

    @Override
    public void stopTimer() {
        // Cancelling both the Timer and the task, then nulling them, makes a repeated stopTimer
        // call harmless.
        time = 0;
        progress = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public void resetUI() {
        showInitView();
        // The wave view is released here as well as in onDestroyView, so a reset fragment stops
        // drawing the finished recording.
        realWaveView.release();
        if (cv != null) {
            cv.reset();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(CloseMeasureEvent event) {
        // Only type 2 events end the ECG measurement here; the subscription runs on the main
        // thread, so stopTest can touch views directly.
        if (event.type == 2) {
            LogUtil.saveLog(mClass, null, "Receive CloseMeasureEvent", "close ecg");
            Log.e(TAG, "Receive CloseMeasureEvent and close ecg");
            stopTest();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled before the views go away, so no tick posts updates to destroyed
        // views.
        stopTimer();
        if (realWaveView != null) {
            realWaveView.release();
        }
        // The lock is cleared even if the measurement did not end normally, so leaving the screen
        // does not keep the app locked.
        LienBaseApplication.getInstance().setLock(false);
        EventBus.getDefault().unregister(this);
    }
}
