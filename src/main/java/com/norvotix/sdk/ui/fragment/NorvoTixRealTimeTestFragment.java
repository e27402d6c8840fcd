/*
 * Runs the real-time ECG recording screen, where one button starts a measurement through
 * EcgMeasureManager or, while one is running, asks the user to confirm ending it. Once a start
 * succeeds, detectHandler receives detection events from the running test and a one-second Timer
 * refreshes heart rate, elapsed time and lead-off tracking. Alarms, event texts and end-of-test
 * steps are passed to the parent home fragment's handler as Messages. While the fragment is
 * resumed, EventBus events can stop the test or resume an unfinished one. The detection callbacks
 * write the lead-off flag and its timestamps and the timer reads them, while the app-wide lock is
 * taken on start and released on a failed start or when the view is destroyed.
 */
package com.norvotix.sdk.ui.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.norvotix.sdk.ui.view.NorvoTixRealtimeMeasureCircleView;
import com.mivatia.ecg.DetectHandler;
import com.mivatia.ecg.Ecg;
import com.mivatia.ecg.EventInfo;
import com.mivatia.ecg.QrsInfo;
import com.mivatia.ecg.StatisticElement;
import com.mivatia.ecg.TrendElement;
import com.obvifen.R;
import com.obvifen.config.AppConfig;
import com.obvifen.event.CloseMeasureEvent;
import com.obvifen.event.ContinueTestEvent;
import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.model.EcgDataModel;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ecg.EcgCallback;
import com.obvifen.sdk.ecg.EcgMeasure;
import com.obvifen.sdk.ecg.EcgMeasureManager;
import com.obvifen.sdk.ecg.RealTimeEcgTest;
import com.obvifen.ui.activity.SleepQualityActivity;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.component.RealWaveView;
import com.obvifen.ui.dialog.PaceMakerDialog;
import com.obvifen.utils.AlarmVoiceUtil;
import com.obvifen.utils.AnimationUtil;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.EcgUtil;
import com.obvifen.utils.FirmwareUpdateUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fills in the start, stop, timer and reset hooks declared by NorvoTixBaseTestFragment, and keeps
 * the state for one recording at a time.
 */
public class NorvoTixRealTimeTestFragment extends NorvoTixBaseTestFragment {

    public static final String TAG = "RealTimeTestFragment";

    /**
     * Passed to LogUtil.saveLog as the class that owns each saved log entry.
     */
    public Class mClass = getClass();


    private NorvoTixRealtimeMeasureCircleView cv;

    TextView tv_time, tv_record, tv_heart;
    RealWaveView realWaveView;
    ImageView iv_op;
    LinearLayout ll_start;

    /**
     * Set by startTest or continueTest; stopTest, the timer and onActivityResult read its
     * measureModel, so they expect a test to have been created first.
     */
    RealTimeEcgTest realTimeEcgTest;
    /**
     * Stays null while no test runs; startTimer uses the null check so that only one Timer is ever
     * scheduled, and stopTimer sets it back to null.
     */
    Timer timer;
    TimerTask task;

    private View mView;
    private Handler mHandler;
    private SoundPool soundPool;
    /**
     * The sound id returned by SoundPool.load, which playSound uses to play the alarm sound.
     */
    private int loadId;

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onLazyLoad() {
        Log.i(TAG, "onLazyLoad");
        // The cast requires the parent fragment to be a NorvoTixHomeFragment, or a
        // ClassCastException is thrown; the home fragment's handler, offline-test flag and
        // unfinished record are all used later.
        homeFragment = (NorvoTixHomeFragment) getParentFragment();
        // The sound pool is built here rather than in onCreate, so playSound does nothing until
        // the lazy load has run.
        initSoundPool();


    }

    @Override
    public View initView(LayoutInflater layoutInflater,ViewGroup mContainer) {

        // Inflated with attachToRoot false because the base class attaches the returned root
        // itself.
        mView = layoutInflater.inflate(R.layout.fragment_kangaroo_health_real_time_test, mContainer, false);
        cv = (NorvoTixRealtimeMeasureCircleView) mView.findViewById(R.id.cv);
        tv_time = (TextView) mView.findViewById(R.id.tv_time);

        tv_record = (TextView) mView.findViewById(R.id.tv_record);

        ll_start = (LinearLayout) mView.findViewById(R.id.ll_start);
        iv_op = (ImageView) mView.findViewById(R.id.iv_op);

        tv_heart = (TextView) mView.findViewById(R.id.tv_heart);
        realWaveView = (RealWaveView) mView.findViewById(R.id.realWaveView);

        return mView;
    }

    @Override
    public void initEvent() {

        // The button toggles: with no measurement running it starts one, and otherwise it opens
        // the confirmation dialog; the version check runs before either branch.
        ll_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Click button isMeasuring=" + EcgMeasureManager.getInstance().isMeasuring());

                //check ecg version
                if (!NetworkUtils.isVersionValid()) {
                    Toast.makeText(getActivity(), R.string.neterror_check_appversion_fail, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!EcgMeasureManager.getInstance().isMeasuring()) {
                    startTest();
                } else {
                    endTestDialog();
                }
            }
        });

    }

   /**
    * Builds the end-of-test confirmation on the UI thread; only the finish button calls stopTest,
    * while cancel just closes the dialog and leaves the recording running.
    */
   final void endTestDialog() {
       getActivity().runOnUiThread(new Runnable() {
           @Override
           public void run() {
               View remindContentView = LayoutInflater.from(getActivity()).inflate(R.layout.exit_dialog, null);

               final PaceMakerDialog dialog = new PaceMakerDialog(
                       getActivity(), remindContentView);
               TextView bt_finish = (TextView) remindContentView.findViewById(R.id.bt_finish);
               final TextView bt_continue = (TextView) remindContentView.findViewById(R.id.bt_continue);
               final TextView content_msg = (TextView) remindContentView.findViewById(R.id.remind_content_msg);
               content_msg.setText(R.string.norvotix_main_test_end_hint);
               bt_finish.setText(R.string.activate_service_ok);
               bt_continue.setText(R.string.cancel);

               bt_finish.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Log.i(TAG, "Stop test test time=" + time);
                       stopTest();
                       dialog.dismiss();
                   }
               });

               bt_continue.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       dialog.dismiss();
                   }
               });
               dialog.show();
               // Turning off cancelable means the back key cannot close the dialog, so the user
               // has to pick one of the two buttons.
               dialog.setCancelable(false);
           }
       });
   }

    /**
     * Registers with EventBus here and unregisters in onPause, so CloseMeasureEvent and
     * ContinueTestEvent reach this fragment only while it is resumed; the two calls must stay
     * paired, because EventBus throws if the same subscriber registers twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Resume");
        //注册
        EventBus.getDefault().register(this);

}


    @Override
    public void onPause() {
        super.onPause();

        //解注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * The SoundPool is released only when the fragment is destroyed, not when its view is, so the
     * alarm sound survives a view rebuild.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (soundPool != null) {
            soundPool.release();
        }
    }


    private void initSoundPool() {
        // Allows up to 10 streams at once on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        loadId = soundPool.load(getContext(), R.raw.event_alarm, 1);
    }

    /**
     * Plays the loaded alarm once, at full volume on both channels, with priority 1, no loop and
     * normal speed.
     */
    public void playSound() {
        if (soundPool != null)
            soundPool.play(loadId, 1, 1, 1, 0, 1);
    }

    /**
     * Puts the button back into its idle "start" state and shows placeholders for heart rate and
     * time; this is used after a failed start and by resetUI.
     */
    final void showInitView() {
        tv_heart.setText("--");

        tv_time.setText(R.string.init_time);

        ll_start.setBackgroundResource(R.drawable.norvotix_bt_login_selector);
        iv_op.setImageResource(R.drawable.norvotix_start_test);
        tv_record.setText(R.string.record_begin);
        // Makes the button clickable again after showStartingView disabled it.
        ll_start.setClickable(true);
        AnimationUtil.stopAllAnimations(iv_op);
    }

    private void showStartingView() {
        ll_start.setBackgroundResource(R.drawable.norvotix_blue_btn_bg_grag);
        iv_op.setImageResource(R.drawable.icon_loading);
        tv_record.setText(R.string.record_begin);
        // Taps are blocked while the start request is pending, so a second tap cannot begin
        // another measurement; showTestingLayout or showInitView makes the button clickable again.
        ll_start.setClickable(false);
        AnimationUtil.startRotation(iv_op);
    }

    /**
     * Runs its checks in order and stops at the first one that fails: Bluetooth enabled, device
     * connected with battery above 0, a complete stored patch record, no pending firmware update,
     * no measurement already running and no offline test running; only then does it reset state
     * and ask the manager for a new measurement.
     */
    @Override
    public void startTest() {

        if (!BleManager.getInstance().isBluetoothEnabled()) {
            Toast.makeText(getActivity(), R.string.norvotix_ble_disconnect, Toast.LENGTH_SHORT).show();
            return;
        }

        // A connected device that reports battery 0 or less is handled the same way as a
        // disconnected one.
        if (!BleManager.getInstance().isConnected() || LienBaseApplication.getInstance().getBattery() <= 0) {
            Toast.makeText(getActivity(), R.string.norvotix_ble_disconnect, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "无法开始测量，当前心贴已连接  " + BleManager.getInstance().isConnected() + ",电量 = " + LienBaseApplication.getInstance().getBattery());
            return;
        }

        //获取不到心贴信息
        DBFitPatch fitPatch = FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));
        // The patch record is looked up by the saved Bluetooth address, and all four of its
        // identity fields must be non-empty before a test can start.
        if (fitPatch == null
                || TextUtils.isEmpty(fitPatch.deviceName)
                || TextUtils.isEmpty(fitPatch.serialNumber)
                || TextUtils.isEmpty(fitPatch.firmwareVersion)
                || TextUtils.isEmpty(fitPatch.model)) {
            Toast.makeText(getActivity(), R.string.norvotix_ble_disconnect, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "无法开始测量，心贴信息未获取  ");
            return;
        }
        // need to update firmware before test
        if (LienBaseApplication.getInstance().isNeedUpdateFirmWave()) {
            // Both listener methods are empty, so the start attempt simply ends here; the user has
            // to press start again once the update is done.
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

        // Only one of the offline and real-time tests can run at once; the home fragment shows its
        // own dialog explaining why.
        if (homeFragment.offlineTestRunning) {
            homeFragment.showOfflineTestingDialog();
            return;
        }

        // Clears the lead-off tracking and the static EcgMeasure flags left over from an earlier
        // test, so the timer's 30-minute check starts again from zero.
        isContinueTest = false;
        fall_off_begin = 0;
        fall_off_end = 0;
        EcgMeasure.ecgMeasuring = false;
        is_lead_off = false;
        EcgMeasure.ecgTesting = false;

        // The lock is taken before the asynchronous start and released in onFailure, so a failed
        // start does not leave it held.
        LienBaseApplication.getInstance().setLock(true);

        // A snapshot of the alarm switches is read once per test start; detectHandler reads isOff
        // by index, and in this class the array is only set again by the next start or continue.
        isOff = LienBaseApplication.getInstance().getAlarmState();

        showStartingView();

        // The measurement and realTimeEcgTest are created together; the callbacks read
        // realTimeEcgTest, which has been assigned by the time a result arrives.
        realTimeEcgTest = EcgMeasureManager.getInstance().newEcgMeasure(getActivity(), new EcgCallback() {
            @Override
            public void onSuccess(OperationResult result) {
                Log.i(TAG, "开始连续测量成功");
                // The order matters: the detect handler is attached first so events feed the
                // alarms, then the button switches to stop, then the one-second timer starts.
                realTimeEcgTest.addDetectHandler(detectHandler);
                showTestingLayout();
                startTimer();
                LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record Begin", "Success");
            }

            @Override
            public void onFailure(OperationResult result) {
                // The failure path releases the lock and returns to the idle view; result code 2
                // and code 7 each show their own toast, and any other code just resets the view.
                LienBaseApplication.getInstance().setLock(false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.code == 2) {
                            Toast.makeText(getActivity(), R.string.ble_connected_fail, Toast.LENGTH_SHORT).show();
                        }else if (result.code == 7) {
                            Toast.makeText(getActivity(), R.string.net_error_mesure_fail, Toast.LENGTH_SHORT).show();
                        }
                        showInitView();
                    }
                });
                LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record Begin", "fail");
                Log.i(TAG, "开始连续测量失败");
            }
        });
    }

    /**
     * continue unfinish real time test
     * @param ecgDataModel
     */
    private void continueTest(EcgDataModel ecgDataModel) {
        // Resumes an unfinished real-time record from the model passed in, after checking that
        // Bluetooth is enabled and connected, the version is valid and no firmware update is
        // pending; no battery, patch record, running-measurement or offline-test check is made
        // here.
        if (!BleManager.getInstance().isBluetoothEnabled()) {
            Toast.makeText(getActivity(), R.string.norvotix_ble_disconnect, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!BleManager.getInstance().isConnected()) {
            Toast.makeText(getActivity(), R.string.norvotix_ble_disconnect, Toast.LENGTH_SHORT).show();
            return;
        }

        //check ecg version
        if (!NetworkUtils.isVersionValid()) {
            Toast.makeText(getActivity(), R.string.neterror_check_appversion_fail, Toast.LENGTH_SHORT).show();
            return;
        }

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

        // isContinueTest is set to true, while the lead-off and EcgMeasure flags are reset in the
        // same way as in startTest.
        isContinueTest = true;
        is_lead_off = false;
        fall_off_begin = 0;
        fall_off_end = 0;
        EcgMeasure.ecgMeasuring = false;
        EcgMeasure.ecgTesting = false;

        LienBaseApplication.getInstance().setLock(true);

        isOff = LienBaseApplication.getInstance().getAlarmState();


        Log.d(TAG, "Continue test id=" + ecgDataModel.id);
        LogUtil.saveLog(mClass, String.valueOf(ecgDataModel.id), "ECG Record Begin", "Continue unFinish test " + ecgDataModel.id);
        // The manager is given the unfinished model so it can resume that record; the success path
        // attaches detectHandler, shows the stop button and starts the timer, just as startTest
        // does.
        realTimeEcgTest = EcgMeasureManager.getInstance().newEcgMeasureWithModel(getActivity(), new EcgCallback() {
            @Override
            public void onSuccess(OperationResult result) {
                Log.d(TAG, "继续连续测量成功 id=" + realTimeEcgTest.measureModel.id);
                LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record Begin", "Continue unFinish test success" + realTimeEcgTest.measureModel.id);
                realTimeEcgTest.addDetectHandler(detectHandler);
                showTestingLayout();
                startTimer();
            }

            @Override
            public void onFailure(OperationResult result) {
                LienBaseApplication.getInstance().setLock(false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.code == 2) {
                            Toast.makeText(getActivity(), R.string.ble_connected_fail, Toast.LENGTH_SHORT).show();
                        }
                        showInitView();
                    }
                });
                LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record Begin", "Continue unFinish test fail" + realTimeEcgTest.measureModel.id);
                Log.i(TAG, "继续连续测量失败");

            }
        }, ecgDataModel);
    }

    /**
     * Ends the running test: it clears the stored state, detaches detection, tells the home
     * fragment, then asks the manager to close the record; a result of code 5 sends the user to
     * choose sleep quality, and the close is retried in onActivityResult.
     */
    @Override
    public void stopTest() {
        super.stopTest();
        // The send-pack time is stored as -1 after stopping.
        AppPrefs.setSendPackTime(-1);
        // Clearing the unfinished model means a later ContinueTestEvent will not resume the record
        // that is being stopped.
        homeFragment.unFinishEcgDataModel = null;
        // The handler is removed before the close request, so no alarm or lead-off change can
        // arrive while the record is closing.
        realTimeEcgTest.removeDetectHandler(detectHandler);
        // Message 102 is delivered to the home fragment's handler 100 ms later.
        Message message = homeFragment.handler.obtainMessage();
        message.what = 102;
        homeFragment.handler.sendMessageDelayed(message, 100);
        // The same startEcgMeasure call is used to close the record, both here and in
        // onActivityResult.
        EcgMeasureManager.getInstance().startEcgMeasure(new EcgCallback() {
            @Override
            public void onSuccess(OperationResult result) {
                LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record End", "Success");
                Log.d(TAG, "结束连续测量成功 id=" + realTimeEcgTest.measureModel.id);
            }

            @Override
            public void onFailure(OperationResult result) {
                LogUtil.saveLog(this.getClass(), String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record End", "Close fail");
                Log.e(TAG, "结束连续测量失败 id=" + realTimeEcgTest.measureModel.id);
                if (result.code == 5) {
                    LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record End", "Select Sleep quality");
                    Intent sIntent = new Intent(LienBaseApplication.getApplicationContext(), SleepQualityActivity.class);
                    startActivityForResult(sIntent, 1);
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


    /**
     * Posted to the UI thread because it is called from the start callbacks, whose thread is not
     * fixed here.
     */
    final  void showTestingLayout() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_start.setBackgroundResource(R.drawable.norvotix_bt_login_selector);
                ll_start.setClickable(true);
                iv_op.setImageResource(R.drawable.norvotix_stop_test);
                tv_record.setText(R.string.record_stop);
                // The wave view is bound to this test's data once the start has succeeded.
                realWaveView.startWork(realTimeEcgTest);
                AnimationUtil.stopAllAnimations(iv_op);
            }
        });
    }


    /**
     * Request code 1 is the sleep-quality screen started by stopTest; this branch does not check
     * resultCode, so it tries again to close the record however that screen was left.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record End", "Select Sleep quality finish");
            // close the record once the sleep quality has been selected
            EcgMeasureManager.getInstance().startEcgMeasure(new EcgCallback() {
                @Override
                public void onSuccess(OperationResult result) {
                    Log.i(TAG, "结束成功");
                    LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record End", "CloseEcgRecord success");
                }

                @Override
                public void onFailure(OperationResult result) {
                    Log.i(TAG, "结束失败");
                    LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record End", "CloseEcgRecord fail");
                }
            });
        }
    }

    /**
     * Schedules one task that runs every second on the Timer thread: it reads the average heart
     * rate there, then posts the view updates, the elapsed time and the lead-off timeout check to
     * the UI thread.
     */
    @Override
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {

                    //get average heart rate every 1s
                    final Ecg f = EcgMeasureManager.getInstance().measure.ecg;
                    // A null ecg gives 0, which the UI shows as "--".
                    heartRate = f != null ? f.getAverageHR() : 0;

                    // The fragment may already be detached when the timer fires; in that case this
                    // tick is skipped, but the timer keeps running until stopTimer is called.
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            //ecg 8s no data ，alarm for changing delectrode
                            if(f != null && f.getCostTime() > 8000){
                                // The alarm is raised on every tick for as long as getCostTime
                                // stays above 8000 ms, not only once.
                                homeFragment.showAlarm();
                            }

                            // Both -1 and 0 are treated as no reading.
                            if (heartRate == -1 || heartRate == 0 ) {
                                tv_heart.setText("--");
                            } else {
                                tv_heart.setText(String.valueOf(heartRate));
                            }

                            // Elapsed seconds are counted from the record's begin time, and
                            // integer division drops the remainder; for example, a begin time
                            // 65,900 ms ago gives 65 seconds.
                            time = (System.currentTimeMillis() - TimeUtils.parseMillis(realTimeEcgTest.measureModel.timebegin))/1000;
                            tv_time.setText(TimeUtils.formatDuration(time));
                            // The same elapsed value is shared with the manager.
                            EcgMeasureManager.getInstance().setTestTime(time);

                            //deal ble fall off,30min,auto finish ecg test
                            if (is_lead_off) {
                                fall_off_end = System.currentTimeMillis();
                                // fall_off_end moves forward each tick while the lead is off; with
                                // off_time at 1,800,000 ms, a lead-off that starts at T finishes
                                // the test on the first tick at or after T plus 30 minutes.
                                if (fall_off_end - fall_off_begin >= off_time) {
                                    Log.e(TAG, "#Ble fall off 30min,finish ecg,fall_off_begin=" + TimeUtils.formatFullDateTime(fall_off_begin)
                                            + ",fall_off_end=" + TimeUtils.formatFullDateTime(fall_off_end)
                                            + ",div=" + (fall_off_end - fall_off_begin)
                                            + ",autoClose=" + EcgMeasure.ecgTesting
                                            + ",is_lead_off=" + is_lead_off);
                                    LogUtil.saveLog(mClass, String.valueOf(f.ecgId), "Ble fall off 30min", "fall_off_begin=" + TimeUtils.formatFullDateTime(fall_off_begin)
                                            + ",fall_off_end=" + TimeUtils.formatFullDateTime(fall_off_end)
                                            + ",div=" + (fall_off_end - fall_off_begin));
                                    // Clearing the flag before stopTest makes sure the automatic
                                    // stop fires only once, even if another tick runs before the
                                    // test has ended.
                                    is_lead_off = false;
                                    // flag that the test is closed automatically
                                    EcgMeasure.ecgTesting = true;
                                    // EcgMeasure.ecgTesting has just been set to true, which marks
                                    // this stopTest as the automatic close.
                                    stopTest();
                                }
                            }
                            else {
                                // While the lead is attached, the automatic-close flag is reset on
                                // every tick.
                                EcgMeasure.ecgTesting = false;
                            }

                        }
                    });

                }
            };
            // The first run is after 1 ms and then every 1000 ms.
            timer.schedule(task, 1, 1000);
        }
    }

    /**
     * Resetting time to 0 here means the next test's display starts from zero; the timer is also
     * set back to null so that startTimer can create a new one.
     */
    @Override
    public void stopTimer() {
        time = 0;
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
     * Returns the button to idle and releases the wave view.
     */
    @Override
    public void resetUI() {
        showInitView();
        realWaveView.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onMessageEventMain(CloseMeasureEvent event) {

        // Only type 1 stops the test; other types are ignored.
        if(event.type == 1){
            LogUtil.saveLog(mClass, null, "Receive CloseMeasureEvent", "close ecg");
            Log.e(TAG, "Receive CloseMeasureEvent and close ecg");
            stopTest();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onMessageEventMain(ContinueTestEvent event) {
        Log.i(TAG, "Receive EcgEvent " + event.type);
        // Resumes only when the home fragment holds an unfinished record of type 1; event.type
        // itself is only logged.
        if (homeFragment.unFinishEcgDataModel != null
                && homeFragment.unFinishEcgDataModel.type == 1) {
            LogUtil.saveLog(mClass,null, "Receive EcgEvent to continue real time test", "");
            Log.d(TAG, "UnFinish record  " + homeFragment.unFinishEcgDataModel.toString());
            continueTest(homeFragment.unFinishEcgDataModel);
        }
    }

    /**
     * The timer is stopped here because its task updates views that belong to this layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimer();
        if (realWaveView != null) {
            realWaveView.release();
        }
        // when the flag is set, keep the lock this time and reset the flag
        if (!AppConfig.keepLock) {
            // The lock is released unless AppConfig.keepLock is set; in that case the lock is kept
            // this one time and the flag is cleared, so the next view destruction releases it.
            LienBaseApplication.getInstance().setLock(false);
        } else {
            AppConfig.keepLock = false;
        }
    }

    /**
     * The lead-off timeout in milliseconds: 1,800,000 ms is 30 minutes.
     */
    public static  int off_time = 1800000;
    /**
     * Written on the Timer thread and read in the UI runnable that the same tick posts.
     */
    int heartRate;

    /**
     * lead-off state of the running realtime test
     */
    protected static volatile boolean is_lead_off = false;
    /**
     * Set when a lead-off begins while connected, and reset to the current time when it ends; the
     * timer measures the timeout from this value.
     */
    long fall_off_begin = 0;
    long fall_off_end = 0;
    long time = 0;

    /**
     * True when the current test resumed an unfinished record, and false for a fresh start.
     */
    private boolean isContinueTest = false;
    /**
     * Per-index alarm switches read when a test starts; detectHandler reads them by alarm-setting
     * index.
     */
    boolean[] isOff;

    /**
     * Attached to realTimeEcgTest after a successful start and removed in stopTest; the
     * event-begin and event-end callbacks drive the alarms, the home-fragment messages and the
     * lead-off state that the timer checks.
     */
    DetectHandler detectHandler =   new DetectHandler() {

        @Override
        public void onDetectQRS(QrsInfo qrsInfo) {

        }

        // Maps the event type to an alarm-setting index, using a different table for VIP and
        // non-VIP users, then decides whether to alert at all; lead-off events change the lead-off
        // state, while other events send their text to the home fragment.
        @Override
        public void onDetectEventBegin(EventInfo eventInfo) {
            String event_info = EcgUtil.getAbnormalText(getContext(), eventInfo.eventType);
            Log.d("Alarm", "Receive event " + event_info + ",type=" + eventInfo.eventType);

            // An index of -1 means the event has no alarm-setting entry; it is still passed to
            // AlarmVoiceUtil as it is.
            int index = -1;
            boolean isEventAlertOpen = false;
            //有事件
            if (AppPrefs.isVip(LienBaseApplication.getApplicationContext())) {
                // vip
                switch (eventInfo.eventType) {
                    // In the VIP table, types 1 and 2 always alert, while the other types read
                    // their switch from isOff; several types share one index, for example 9 and 10
                    // both give index 8, and 11 to 13 give index 9.
                    case 1:
                        index = 0;
                        isEventAlertOpen = true;
                        break;
                    case 2:
                        index = 1;
                        isEventAlertOpen = true;
                        break;
                    case 3:
                        index = 4;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 4:
                        index = 5;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 7:
                        index = 6;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 8:
                        index = 7;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 9:
                    case 10:
                        index = 8;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 11:
                    case 12:
                    case 13:
                        index = 9;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 14:
                        index = 10;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 16:
                        index = 11;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 17:
                        index = 12;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 18:
                        index = 13;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 19:
                        index = 16;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 20:
                        index = 20;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 21:
                        index = 19;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 22:
                        index = 17;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 23:
                        index = 2;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 24:
                        index = 3;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 25:
                        index = 14;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 26:
                        index = 15;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 32:
                        index = 18;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 33:
                        index = 21;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 34:
                        index = 22;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 50:
                        // no alarm for this event
                        index = -1;
                        isEventAlertOpen = false;
                        break;
                    default:
                        // other events (e.g. lead off) are passed on without an alarm index
                        index = -1;
                        isEventAlertOpen = true;
                        break;
                }

            } else {
                // not vip
                switch (eventInfo.eventType) {
                    // For non-VIP users the indexes differ from the VIP table, for example type 18
                    // gives index 4 here but 13 for VIP; any type not listed keeps index -1 and no
                    // alert, so nothing further happens for it.
                    case 18:
                        index = 4;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 19:
                        index = 5;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 22:
                        index = 6;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 23:
                        index = 0;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 24:
                        index = 1;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 25:
                        index = 2;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 26:
                        index = 3;
                        isEventAlertOpen = isOff[index];
                        break;
                    case 48:
                    case 51:
                        //不提示 图片已经提示
                        index = -1;
                        isEventAlertOpen = true;
                        break;
                }

            }

            //有事件
            if (isEventAlertOpen) {
                // Whether sound plays depends on the voice setting for this index in the app's
                // alarm-setting model.
                boolean isVoiceEnabled = AlarmVoiceUtil.isVoiceAlarmEnabled(LienBaseApplication.getInstance().getAlarmSettingModel(), index);
                Log.d("Alarm", "Broadcast event begin " + eventInfo.eventType + event_info + ",isOpen=" + isVoiceEnabled);
                // Types above 34, such as 48 and 51, never play a sound even when alerting is on.
                if (eventInfo.eventType <= 34 && isVoiceEnabled) {
                    Log.i(TAG, "Play sound " + eventInfo.eventType + " -- " + event_info);
                    playSound();
                }

                // Type 48 sends no message and only starts the lead-off tracking that the timer
                // reads.
                if(eventInfo.eventType == 48){
                    Log.i("Alarm", "发送 导联脱落begin");
                    // A lead-off reported while disconnected leaves is_lead_off false, so the
                    // 30-minute auto-stop does not start.
                    if( BleManager.getInstance().isConnected()){
                        is_lead_off = true;
                        fall_off_begin = System.currentTimeMillis();
                    }
                    Log.e(TAG, "Ble fall off begin fall_off_begin=" + fall_off_begin + "Current Thread is " + Thread.currentThread().getName() + ",is_lead_off=" + is_lead_off);
                    LogUtil.saveLog(mClass, null, "fall off begin is_lead_off=" + is_lead_off, "fall_off_begin=" + TimeUtils.formatFullDateTime(fall_off_begin));
                }
                else {
                    // Every other alerting event sends its text to the home fragment as message
                    // 100, 100 ms later.
                    Message message = homeFragment.handler.obtainMessage();
                    message.what = 100;
                    message.obj = event_info;
                    homeFragment.handler.sendMessageDelayed(message, 100);
                }
            }


        }

        // Sends the event text to the home fragment as message 101 after 3000 ms, pauses the
        // callback thread for 1 s after some event types, and for type 48 ends the lead-off
        // tracking.
        @Override
        public void onDetectEventEnd(EventInfo eventInfo) {
            try {
                String event_info = EcgUtil.getAbnormalText(getContext(), eventInfo.eventType);
                Log.d("Alarm", "Broadcast event end " + event_info);


                Message message = homeFragment.handler.obtainMessage();
                message.what = 101;
                message.obj = event_info;
                homeFragment.handler.sendMessageDelayed(message, 3000);

                // The pause blocks whichever thread delivers detection callbacks for one second,
                // after the message has been queued.
                if (eventInfo.eventType == 1
                        || eventInfo.eventType == 18
                        || eventInfo.eventType == 19
                        || eventInfo.eventType == 7
                        || eventInfo.eventType == 11
                        || eventInfo.eventType == 22
                        || eventInfo.eventType == 13
                        || eventInfo.eventType == 20)
                    Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (eventInfo.eventType == 48){
                // Setting both timestamps to now makes their difference zero, so a later lead-off
                // starts a fresh 30-minute period.
                is_lead_off = false;
                fall_off_end = fall_off_begin = System.currentTimeMillis();

                Log.e(TAG, "Ble fall off end,Current Thread is " + Thread.currentThread().getName() + ",is_lead_off=" + is_lead_off);
                LogUtil.saveLog(mClass, null, "fall off end,is_lead_off=" + is_lead_off, "fall_off_begin=" + TimeUtils.formatFullDateTime(fall_off_begin));
            }

        }

        @Override
        public void onGetTrend(TrendElement trendElement) {

        }

        @Override
        public void onGetIntervalStatistic(StatisticElement statisticElement) {
        }

        @Override
        public void onGetTotalStatistic(StatisticElement statisticElement) {
            Log.e("   ", statisticElement.toString());
        }

        @Override
        public void onGetTotalHRHist(TrendElement.StrHRhist strHRhist) {

        }
    };
}
