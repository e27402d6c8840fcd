/*
 * Runs a real-time ECG recording screen. A start/stop button checks network, Bluetooth, battery,
 * patch details and firmware, then asks the measure manager for a new or resumed measurement; its
 * success callback attaches a detect handler, switches the layout and starts a one-second timer.
 * The detect handler maps each detected event type to an alarm-switch index, plays a sound, posts
 * messages to the parent home fragment's handler and tracks lead-off times. Each timer tick
 * refreshes heart rate and elapsed time, and ends the recording once lead-off has lasted off_time.
 * EventBus events can close or resume a recording, but they are handled only between onResume and
 * onPause.
 */
package com.obvifen.ui.fragment;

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

import com.mivatia.ecg.DetectHandler;
import com.mivatia.ecg.Ecg;
import com.mivatia.ecg.EventInfo;
import com.mivatia.ecg.QrsInfo;
import com.mivatia.ecg.StatisticElement;
import com.mivatia.ecg.TrendElement;
import com.obvifen.R;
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
import com.obvifen.ui.component.RealtimeMeasureCircleView;
import com.obvifen.utils.AlarmVoiceUtil;
import com.obvifen.utils.AnimationUtil;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.EcgUtil;
import com.obvifen.utils.FirmwareUpdateUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.TimeUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RealTimeTestFragment extends BaseTestFragment {


    /**
     * Static and volatile because detect-handler callbacks write it and the timer's UI runnable
     * reads it. It is set only when a lead-off begin arrives while the patch is connected. It is
     * cleared at start, at continue, on lead-off end and just before an automatic stop.
     */
    protected static volatile boolean is_lead_off = false;
    public static final String TAG = "RealTimeTestFragment";
    /**
     * Passed as the class argument to every LogUtil.saveLog call in this fragment, except one in
     * the stop-failure callback, which calls getClass() there instead.
     */
    public Class mClass = getClass();
    private RealtimeMeasureCircleView cv;
    private Handler mHandler;
    /**
     * 事件报警提示音
     */
    private SoundPool soundPool;
    /**
     * Sample id returned by SoundPool.load in initSoundPool; playSound passes it to play().
     */
    private int loadId;
    /**
     * Written on the timer thread and read inside the runnable that the same tick posts to the UI
     * thread.
     */
    int heartRate;
    /**
     * 当前的实时测量
     */
    RealTimeEcgTest realTimeEcgTest;
    private View mView;
    RealWaveView realWaveView;
    TextView tv_time, tv_heart, tv_record;
    LinearLayout ll_start;
    ImageView iv_op;
    /**
     * Elapsed seconds of the current recording. Each tick recomputes it from the model's begin
     * time instead of incrementing it, so missed ticks do not make it drift. stopTimer resets it
     * to 0.
     */
    long time = 0;
    /**
     * A null timer means no timer is running. startTimer creates one only when this is null, so
     * repeated success callbacks cannot stack two timers.
     */
    Timer timer;
    TimerTask task;

    /**
     * False after startTest and true after continueTest, so it shows which path opened the current
     * recording.
     */
    private boolean isContinueTest = false;

    /**
     * Snapshot of the alarm switches, taken from the application at each start or continue. A true
     * entry at the mapped index lets that event type alarm. The VIP mapping reads indices up to
     * 22, so the array must hold at least 23 entries.
     */
    boolean[] isOff;

    /**
     * Millisecond time at which lead-off began. It is 0 after start or continue, and it is reset
     * to the end time when lead-off ends.
     */
    long fall_off_begin;
    /**
     * Updated on every tick while lead-off lasts. For example, a begin of 1,000,000 and a tick at
     * 2,800,000 give a difference of 1,800,000, which equals off_time (60*30*1000), so the
     * recording stops.
     */
    long fall_off_end;
    //导联脱落超过30分钟则自动结束测量
    public static int off_time = 60 * 30 * 1000;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets homeFragment by casting the parent fragment, so the parent must be a HomeFragment.
     * startTest, stopTest, the detect handler and the timer all dereference homeFragment, so they
     * depend on this having run first.
     */
    @Override
    public void onLazyLoad() {
        Log.i(TAG, "onLazyLoad");
        homeFragment = (HomeFragment) getParentFragment();
        initSoundPool();

    }

    /**
     * Keeps references to the views that showInitView, showStartingView, showTestingLayout and the
     * timer update later.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_measure_real_time, container, false);
        cv = mView.findViewById(R.id.cv);
        tv_time = mView.findViewById(R.id.tv_time);
        tv_record = mView.findViewById(R.id.tv_record);
        ll_start = mView.findViewById(R.id.ll_start);
        iv_op = mView.findViewById(R.id.iv_op);
        tv_heart = mView.findViewById(R.id.tv_heart);
        realWaveView = mView.findViewById(R.id.realWaveView);
        return mView;
    }

    @Override
    public void initEvent() {

        // The network check runs before either branch, so without a network the button can neither
        // start nor stop a recording. Start or stop is chosen from the manager's isMeasuring, not
        // from fields in this fragment.
        ll_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Click button isMeasuring=" + EcgMeasureManager.getInstance().isMeasuring());
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), R.string.neterror_check_appversion_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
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
        Log.i(TAG, "Resume");
        // Paired with the unregister in onPause. This keeps a single registration and means
        // CloseMeasureEvent and ContinueTestEvent are delivered only while the fragment is
        // resumed.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the native audio resources that initSoundPool allocated.
        if (soundPool != null) {
            soundPool.release();
        }
    }

    /**
     * Creates the pool and starts loading the alarm sample each time onLazyLoad runs. playSound
     * depends on the loadId stored here.
     */
    private void initSoundPool() {
        //第一个参数10，允许传入多少个音频
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        //参数是：上下文、资源Id、优先级
        loadId = soundPool.load(getContext(), R.raw.event_alarm, 1);
    }

    public void playSound() {
        if (soundPool != null) {
            // Plays the sample once at full left and right volume: priority 1, loop 0 (no repeat)
            // and rate 1 (normal speed).
            soundPool.play(loadId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Idle state: the button shows the begin icon and text, is clickable again, and any loading
     * rotation is stopped. The failure callbacks and resetUI return here.
     */
    final void showInitView() {
        tv_heart.setText("--");
        tv_time.setText(R.string.init_time);
        ll_start.setBackgroundResource(R.drawable.bt_login_selector);
        iv_op.setImageResource(R.drawable.begin_record);
        tv_record.setText(R.string.record_begin);
        ll_start.setClickable(true);
        AnimationUtil.stopAllAnimations(iv_op);
    }

    /**
     * Makes the button unclickable and spins a loading icon while the start request is pending.
     * This blocks a second tap until showTestingLayout or showInitView restores the button.
     */
    private void showStartingView() {
        ll_start.setBackgroundResource(R.drawable.bt_normal);
        iv_op.setImageResource(R.drawable.icon_loading);
        tv_record.setText(R.string.record_begin);
        ll_start.setClickable(false);
        AnimationUtil.startRotation(iv_op);
    }

    /**
     * Each check shows a toast and returns early. The order is: Bluetooth off, then not connected
     * or battery at or below 0, then incomplete patch record, then pending firmware update, then
     * an existing measurement, then an offline test. The firmware dialog's listener does nothing,
     * so after updating the user must tap again to start.
     */
    @Override
    public void startTest() {
        if (!BleManager.getInstance().isBluetoothEnabled()) {
            Toast.makeText(getActivity(), R.string.ble_disconnect, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!BleManager.getInstance().isConnected() || LienBaseApplication.getInstance().getBattery() <= 0) {
            Toast.makeText(getActivity(), R.string.ble_disconnect, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "无法开始测量，当前心贴已连接  " + BleManager.getInstance().isConnected() + ",电量 = " + LienBaseApplication.getInstance().getBattery());
            return;
        }
        DBFitPatch fitPatch = FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));
        // The patch record is looked up by the saved BLE address. A missing row, or an empty
        // device name, serial number, firmware version or model, blocks the start with the same
        // disconnect toast.
        if (((fitPatch == null ||
                TextUtils.isEmpty(fitPatch.deviceName) ||
                TextUtils.isEmpty(fitPatch.serialNumber) ||
                TextUtils.isEmpty(fitPatch.firmwareVersion) ||
                TextUtils.isEmpty(fitPatch.model)))) {
            Toast.makeText(getActivity(), R.string.ble_disconnect, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "无法开始测量，心贴信息未获取  ");
            return;
        }
        //检查固件升级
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
        // Clears lead-off timing and the measure flags before a new measurement, so a lead-off
        // left over from an earlier recording cannot trigger the 30-minute auto-stop.
        isContinueTest = false;
        //Ble fall off 30min
        fall_off_begin = 0;
        fall_off_end = 0;
        EcgMeasure.ecgMeasuring = false;
        is_lead_off = false;
        EcgMeasure.ecgTesting = false;
        // Takes the application lock for the recording. The failure callbacks release it again.
        LienBaseApplication.getInstance().setLock(true);
        isOff = LienBaseApplication.getInstance().getAlarmState();
        showStartingView();
        // On success, the detect handler is attached before the testing layout and timer start, so
        // events are handled from the first tick. showTestingLayout posts to the UI thread itself,
        // so this callback does not need to run there.
        realTimeEcgTest = EcgMeasureManager.getInstance().newEcgMeasure(getActivity(),
                new EcgCallback() {
                    @Override
                    public void onSuccess(EcgCallback.OperationResult kOperationResult) {
                        //下发取数指令成功
                        Log.i(TAG, "开始连续测量成功");
                        realTimeEcgTest.addDetectHandler(detectHandler);
                        showTestingLayout();
                        startTimer();
                        LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record Begin", "Success");
                    }

                    @Override
                    public void onFailure(EcgCallback.OperationResult kOperationResult) {
                        // The lock is released right away, while the UI reset is posted to the UI
                        // thread.
                        LienBaseApplication.getInstance().setLock(false);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Result code 2 shows the connection-failure toast and 7 the
                                // network-failure toast. Any other code shows no toast, but the
                                // view is always reset to idle.
                                if (kOperationResult.code == 2) {
                                    Toast.makeText(getActivity(), R.string.ble_connected_fail, Toast.LENGTH_SHORT).show();
                                } else if (kOperationResult.code == 7) {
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
     * Resumes an unfinished record from the given model. Unlike startTest it does not check
     * battery, patch details, an existing measurement or an offline test.
     */
    private void continueTest(EcgDataModel model) {

        // This path starts from a ContinueTestEvent rather than a button tap, so it repeats the
        // Bluetooth, connection and network checks itself. It does not call showStartingView, so
        // the button keeps its current look until a callback changes it.
        if (!BleManager.getInstance().isBluetoothEnabled()) {
            Toast.makeText(getActivity(), R.string.ble_disconnect, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!BleManager.getInstance().isConnected()) {
            Toast.makeText(getActivity(), R.string.ble_disconnect, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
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
        // Applies the same reset of lead-off timing, measure flags, lock and alarm-switch snapshot
        // as startTest before asking the manager to resume.
        isContinueTest = true;
        is_lead_off = false;
        //Ble fall off 30min
        fall_off_begin = 0;
        fall_off_end = 0;
        EcgMeasure.ecgMeasuring = false;
        EcgMeasure.ecgTesting = false;
        LienBaseApplication.getInstance().setLock(true);
        isOff = LienBaseApplication.getInstance().getAlarmState();
        Log.d(TAG, "Continue test id=" + model.id);
        LogUtil.saveLog(mClass, String.valueOf(model.id), "ECG Record Begin", "Continue unFinish test " + model.id);
        // Passes the unfinished model, so the manager works from that record rather than a new
        // one. On success it attaches the handler, shows the testing layout and starts the timer,
        // the same as startTest.
        realTimeEcgTest = EcgMeasureManager.getInstance().newEcgMeasureWithModel(getActivity(), new EcgCallback() {
            @Override
            public void onSuccess(EcgCallback.OperationResult kOperationResult) {
                //下发取数指令成功
                Log.d(TAG, "继续连续测量成功 id=" + realTimeEcgTest.measureModel.id);
                LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record Begin", "Continue unFinish test success" + realTimeEcgTest.measureModel.id);
                realTimeEcgTest.addDetectHandler(detectHandler);
                showTestingLayout();
                startTimer();
            }

            @Override
            public void onFailure(EcgCallback.OperationResult kOperationResult) {
                LienBaseApplication.getInstance().setLock(false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 2 shows a toast on this path; the view is reset to idle for
                        // every failure code.
                        if (kOperationResult.code == 2) {
                            Toast.makeText(getActivity(), R.string.ble_connected_fail, Toast.LENGTH_SHORT).show();
                        }
                        showInitView();
                    }
                });
                LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record Begin", "Continue unFinish test fail" + realTimeEcgTest.measureModel.id);
                Log.i(TAG, "继续连续测量失败");
            }
        }, model);
    }


    @Override
    public void stopTest() {
        // The order matters. First clear the saved send-pack time and the unfinished model, so a
        // later ContinueTestEvent cannot resume this record. Then detach the detect handler so no
        // further alarms arrive. Then post message 102 to the home handler after 100 ms. Last,
        // send the command that the callback comments call the stop command.
        super.stopTest();
        AppPrefs.setSendPackTime(-1L);
        homeFragment.unFinishEcgDataModel = null;
        realTimeEcgTest.removeDetectHandler(detectHandler);
        Message message = homeFragment.handler.obtainMessage();
        message.what = 102;
        homeFragment.handler.sendMessageDelayed(message, 100);
        EcgMeasureManager.getInstance().startEcgMeasure(new EcgCallback() {
            @Override
            public void onSuccess(OperationResult result) {
                //停止取数指令成功
                LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record End", "Success");
                Log.d(TAG, "结束连续测量成功 id=" + realTimeEcgTest.measureModel.id);
            }

            @Override
            public void onFailure(EcgCallback.OperationResult result) {
                //停止取数指令失败
                LogUtil.saveLog(getClass(), String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record End", "Close fail");
                Log.e(TAG, "结束连续测量失败 id=" + realTimeEcgTest.measureModel.id);
                // Code 5 opens the sleep-quality screen with request code 1, and onActivityResult
                // then closes the test. Code 4 shows the end-failure toast on the UI thread. Any
                // other code is only logged.
                if (result.code == 5) {
                    LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record End", "Select Sleep quality");
                    Intent intent = new Intent(LienBaseApplication.getApplicationContext(), SleepQualityActivity.class);
                    startActivityForResult(intent, 1);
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
     * Posted to the UI thread because it is called from a measurement callback. It re-enables the
     * button, shows the pause icon, feeds the current test to the wave view and stops the loading
     * rotation.
     */
    final void showTestingLayout() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_start.setBackgroundResource(R.drawable.bt_login_selector);
                ll_start.setClickable(true);
                iv_op.setImageResource(R.drawable.icon_pause);
                tv_record.setText(R.string.record_stop);
                realWaveView.startWork(realTimeEcgTest);
                AnimationUtil.stopAllAnimations(iv_op);
            }
        });
    }

    /**
     * Attached to the measurement only after a start or continue succeeds, and removed in
     * stopTest, so alarms fire only while a recording is active.
     */
    DetectHandler detectHandler = new DetectHandler() {
        @Override
        public void onDetectEventBegin(EventInfo info) {
            // An index of -1 means no switch applies. isOpen decides whether the event goes on to
            // the sound and message steps.
            boolean isOpen = false;
            int index = -1;
            String msg = EcgUtil.getAbnormalText(getContext(), info.eventType);
            Log.d("Alarm", "Receive event " + msg + ",type=" + info.eventType);

            // In the VIP mapping, types 1 and 2 always open, at indices 0 and 1. Type 50 never
            // opens. Any type not listed opens with index -1. The other listed types open only if
            // their switch is true. For example, type 20 maps to index 20, but type 21 maps to 19
            // and type 23 to 2.
            if (AppPrefs.isVip(LienBaseApplication.getApplicationContext())) {
                switch (info.eventType) {
                    case 1:
                        index = 0;
                        isOpen = true;
                        break;
                    case 2:
                        index = 1;
                        isOpen = true;
                        break;
                    case 3:
                        index = 4;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 4:
                        index = 5;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 7:
                        index = 6;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 8:
                        index = 7;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 9:
                    case 10:
                        index = 8;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 11:
                    case 12:
                    case 13:
                        index = 9;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 14:
                        index = 10;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 16:
                        index = 11;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 17:
                        index = 12;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 18:
                        index = 13;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 19:
                        index = 16;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 20:
                        index = 20;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 21:
                        index = 19;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 22:
                        index = 17;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 23:
                        index = 2;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 24:
                        index = 3;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 25:
                        index = 14;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 26:
                        index = 15;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 32:
                        index = 18;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 33:
                        index = 21;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 34:
                        index = 22;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 50:
                        break;
                    default:
                        //其余事件（含导联脱落）不受报警开关限制
                        isOpen = true;
                        break;
                }
            } else {
                // In the non-VIP mapping, only types 18, 19, 22, 23, 24, 25 and 26 are gated, at
                // indices 4, 5, 6, 0, 1, 2 and 3. Types 48 and 51 always open. Every other type
                // leaves isOpen false and is ignored. For example, type 23 checks isOff[0].
                switch (info.eventType) {
                    case 18:
                        index = 4;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 19:
                        index = 5;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 22:
                        index = 6;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 23:
                        index = 0;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 24:
                        index = 1;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 25:
                        index = 2;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 26:
                        index = 3;
                        if (isOff[index]) {
                            isOpen = true;
                        }
                        break;
                    case 48:
                        isOpen = true;
                        break;
                    case 51:
                        isOpen = true;
                        break;
                }
            }
            if (isOpen) {
                // The voice setting is looked up with the mapped index, which is -1 for events
                // that no switch covers.
                boolean isAlarm = AlarmVoiceUtil.isVoiceAlarmEnabled(LienBaseApplication.getInstance().getAlarmSettingModel(), index);
                Log.d("Alarm", "Broadcast event begin " + info.eventType + msg + ",isOpen=" + isAlarm);
                // A sound plays only for types up to 34, so types 48 and 51 never beep even when
                // they open.
                if (info.eventType <= 34 && isAlarm) {
                    Log.i(TAG, "Play sound " + info.eventType + " -- " + msg);
                    playSound();
                }
                // Type 48 is the lead-off begin, as the log calls it. It records the start time
                // only while the patch is connected, and it never posts a home message; every
                // other opened type posts message 100 with its text after 100 ms.
                if (info.eventType == 48) {
                    Log.i("Alarm", "发送 导联脱落begin");
                    if (BleManager.getInstance().isConnected()) {
                        is_lead_off = true;
                        fall_off_begin = System.currentTimeMillis();
                    }

                    Log.e(TAG, "Ble fall off begin fall_off_begin=" + fall_off_begin + "Current Thread is " + Thread.currentThread().getName() + ",is_lead_off=" + is_lead_off);
                    LogUtil.saveLog(mClass, null, "fall off begin is_lead_off=" + is_lead_off, "fall_off_begin=" + TimeUtils.formatFullDateTime(fall_off_begin));
                } else {
                    Message message = homeFragment.handler.obtainMessage();
                    message.what = 100;
                    message.obj = msg;
                    homeFragment.handler.sendMessageDelayed(message, 100);
                }

            }
        }

        @Override
        public void onDetectEventEnd(EventInfo info) {
            try {
                String msg = EcgUtil.getAbnormalText(getContext(), info.eventType);
                Log.d("Alarm", "Broadcast event end " + msg);
                Message message = homeFragment.handler.obtainMessage();
                message.what = 101;
                message.obj = msg;
                homeFragment.handler.sendMessageDelayed(message, 3000);
                if (info.eventType == 1 || info.eventType == 18
                        || info.eventType == 19 || info.eventType == 7
                        || info.eventType == 11 || info.eventType == 22
                        || info.eventType == 13 || info.eventType == 20) {
                    Thread.sleep(1000);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Ending lead-off clears the flag and sets begin and end to the same moment, so the
            // measured gap restarts at 0.
            if (info.eventType == 48) {
                is_lead_off = false;
                fall_off_begin = System.currentTimeMillis();
                fall_off_end = fall_off_begin;
                Log.e(TAG, "Ble fall off end,Current Thread is " + Thread.currentThread().getName() + ",is_lead_off=" + is_lead_off);
                LogUtil.saveLog(mClass, null, "fall off end,is_lead_off=" + is_lead_off, "fall_off_begin=" + TimeUtils.formatFullDateTime(fall_off_begin));
            }
        }


        // The QRS, trend, interval-statistic and histogram callbacks do nothing; only the total
        // statistic is logged.
        @Override
        public void onDetectQRS(QrsInfo qrsInfo) {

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


    /**
     * Request code 1 comes from the sleep-quality screen opened by stopTest. The test is closed
     * through the manager's current measure whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record End", "Select Sleep quality finish");
            EcgMeasureManager.getInstance().measure.closeTest(new EcgCallback() {
                @Override
                public void onSuccess(OperationResult kOperationResult) {
                    Log.i(TAG, "结束成功");
                    LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record End", "CloseEcgRecord success");
                }

                @Override
                public void onFailure(OperationResult kOperationResult) {
                    Log.i(TAG, "结束失败");
                    LogUtil.saveLog(mClass, String.valueOf(realTimeEcgTest.measureModel.id), "ECG Record End", "CloseEcgRecord fail");
                }
            });
        }

    }


    @Override
    public void startTimer() {
        // The first run is after 1 ms, and after that it runs every 1000 ms on the timer's own
        // thread. That thread reads the ECG and heart rate, then posts the view updates to the UI
        // thread. If the fragment is detached, the tick returns without touching views.
        if (timer == null) {
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    Ecg ecg = EcgMeasureManager.getInstance().measure.ecg;
                    // A missing ECG gives 0, which shows as "--", the same as a rate of -1.
                    heartRate = ecg != null ? ecg.getAverageHR() : 0;
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ecg != null) {
                                // showAlarm is called on every tick for as long as the ECG reports
                                // a cost time above 8000.
                                if (ecg.getCostTime() > 8000) {
                                    homeFragment.showAlarm();
                                }
                            }
                            if (heartRate == -1 || heartRate == 0) {
                                tv_heart.setText("--");
                            } else {
                                tv_heart.setText(String.valueOf(heartRate));
                            }
                            // Elapsed seconds are counted from the model's begin time. For
                            // example, a begin 125,000 ms ago gives (125,000)/1000 = 125 seconds,
                            // and the value is pushed to the manager on the next line.
                            time = (System.currentTimeMillis() - TimeUtils.parseMillis(realTimeEcgTest.measureModel.timebegin)) / 1000;
                            tv_time.setText(TimeUtils.formatDuration(time));
                            EcgMeasureManager.getInstance().setTestTime(time);
                            // While lead-off lasts, each tick checks the gap against off_time.
                            // Outside lead-off, ecgTesting is reset to false on every tick, so it
                            // is true only around an automatic stop.
                            if (is_lead_off) {
                                fall_off_end = System.currentTimeMillis();
                                if ((fall_off_end - fall_off_begin) >= off_time) {
                                    Log.e(TAG, "#Ble fall off 30min,finish ecg,fall_off_begin=" + TimeUtils.formatFullDateTime(fall_off_begin) + ",fall_off_end=" + TimeUtils.formatFullDateTime(fall_off_end) + ",div=" + (fall_off_end - fall_off_begin) + ",autoClose=" + EcgMeasure.ecgTesting + ",is_lead_off=" + is_lead_off);
                                    LogUtil.saveLog(mClass, String.valueOf(ecg.ecgId), "Ble fall off 30min", "fall_off_begin=" + TimeUtils.formatFullDateTime(fall_off_begin) + ",fall_off_end=" + TimeUtils.formatFullDateTime(fall_off_end) + ",div=" + (fall_off_end - fall_off_begin));
                                    // The flag is cleared before stopTest, so later ticks skip
                                    // this branch and do not call stopTest again.
                                    is_lead_off = false;
                                    EcgMeasure.ecgTesting = true;
                                    stopTest();
                                }
                            } else {
                                EcgMeasure.ecgTesting = false;
                            }
                        }
                    });
                }
            };
            timer.schedule(task, 1, 1000);
        }
    }

    @Override
    public void stopTimer() {
        // Both the timer and the task are cancelled and set to null, so the next startTimer builds
        // a fresh pair.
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

    @Override
    public void resetUI() {
        // Returns the button to its idle state and releases the wave view.
        showInitView();
        realWaveView.release();
    }

    /**
     * 收到关闭测量事件时在主线程中结束测量
     *
     * @param event EventBus 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(CloseMeasureEvent event) {
        // Runs on the main thread because of ThreadMode.MAIN, and stops the current recording
        // through the same path as the button.
        LogUtil.saveLog(mClass, null, "Receive CloseMeasureEvent", "close ecg");
        Log.e(TAG, "Receive CloseMeasureEvent and close ecg");
        stopTest();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(ContinueTestEvent event) {
        Log.i(TAG, "Receive EcgEvent " + event.message);

        // A resume happens only when the home fragment holds an unfinished model of type 1; any
        // other type is ignored. stopTest clears this model, so a finished recording is not
        // resumed.
        if (homeFragment.unFinishEcgDataModel != null && homeFragment.unFinishEcgDataModel.type == 1) {
            LogUtil.saveLog(mClass, null, "Receive EcgEvent to continue real time test", "");

            Log.d(TAG, "UnFinish record  " + homeFragment.unFinishEcgDataModel.toString());
            continueTest(homeFragment.unFinishEcgDataModel);
        }
    }
}
