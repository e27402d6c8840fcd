/*
 * Runs the SDK's main screen. It holds one home fragment in a pager that cannot be swiped, keeps
 * the display on and starts the BLE heartbeat; onDestroy later stops the heartbeat and
 * disconnects. On creation it fetches alarm settings into the application object, checks the
 * user's VIP expiry to show at most one reminder per day per user, and registers a Bluetooth state
 * receiver. When the phone's Bluetooth turns off while AppConfig.mtuChanging is set, the receiver
 * queues a message whose handler reconnects to the saved device address. EventBus handlers close
 * the screen on a test-end event of type 1 and answer one BLE event type with a command event.
 */
package com.norvotix.sdk.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norvotix.sdk.eventbus.NorvoTixTestEndStatus;
import com.norvotix.sdk.ui.fragment.NorvoTixHomeFragment;
import com.norvotix.sdk.utils.LienUserInformationUtils;
import com.obvifen.R;
import com.obvifen.config.AppConfig;
import com.obvifen.event.BleCommandEvent;
import com.obvifen.event.BleEvent;
import com.obvifen.event.BluetoothStateEvent;
import com.obvifen.event.CloseMeasureEvent;
import com.obvifen.model.AlarmSettingModel;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ecg.EcgMeasureManager;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.FitPatchService;
import com.obvifen.service.ws.AlarmSettingService;
import com.obvifen.ui.activity.BaseActivity;
import com.obvifen.ui.adapter.ViewPagerAdapter;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.component.ViewPagerFixed;
import com.obvifen.ui.dialog.BottomDialog;
import com.obvifen.ui.dialog.PaceMakerDialog;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NorvoTixLienMainActivity extends BaseActivity {

    public static final String TAG = "MainActivity";

    private NorvoTixHomeFragment homeFragment;
    private ViewPagerAdapter viewPagerAdapter;
    private FragmentManager fragmentManager;
    private List<Fragment> list;
    public ViewPagerFixed viewPager;
    /**
     * Registered on the application context in onCreate and unregistered from it in onDestroy; as
     * an inner class the receiver can reach mHandler.
     */
    private BluetoothReceiver fitPatchBroadcastReciver;

    public FitPatchService fitPatchService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_kangaroo_health_lien_main);
        // As the patch app's splash does, each start shows the home tab's guide until it is closed.
        AppPrefs.setTutorialsShown(LienBaseApplication.getApplicationContext(), true);
        // Started here and stopped in onDestroy, so the heartbeat lasts as long as this activity.
        BleManager.getInstance().startHeartbeat();

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The pager has to be found before initFragment, which sets its adapter, and before
        // setScrollable below.
        viewPager = (ViewPagerFixed) findViewById(R.id.viewPager_main_activity);
        initLocate();

        // initFragment hands this manager to the adapter, so it must be assigned first.
        fragmentManager = getSupportFragmentManager();
        initFragment();
        viewPager.setScrollable(false);
        requestAlarmSetting();
        checkGPSState();
        checkVIPExpire();
        // 注册蓝牙广播
        fitPatchBroadcastReciver = new BluetoothReceiver();
        // The custom actions are in the filter, but onReceive only reads
        // BluetoothAdapter.EXTRA_STATE; an intent without that extra yields ERROR, matches no case
        // and is ignored.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("com.sdk.bleDevice.connectedState");
        intentFilter.addAction("com.sdk.bleDevice.battery");
        intentFilter.addAction("com.sdk.ble.testState");
        // Registered on the application context rather than the activity, so it has to be
        // unregistered from that same context, as onDestroy does.
        LienBaseApplication.getApplicationContext().registerReceiver(fitPatchBroadcastReciver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that never reached the registration.
        if (fitPatchBroadcastReciver != null) {
            LienBaseApplication.getApplicationContext().unregisterReceiver(fitPatchBroadcastReciver);
        }
        BleManager.getInstance().stopHeartbeat();
        BleManager.getInstance().disconnect();
    }

    /**
     * 初始化Viewpager ，ViewPAgerAdapter,Fragment
     */
    private void initFragment() {
        // The list holds one fragment, so the adapter exposes a single page.
        list = new ArrayList<Fragment>();
        homeFragment = new NorvoTixHomeFragment();
        list.add(homeFragment);
        viewPagerAdapter = new ViewPagerAdapter(fragmentManager, list);
        viewPager.setAdapter(viewPagerAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is handled; every key, back included, makes this method return false
        // without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.saveLog(getClass(), null, "PressKeyBack", "click");
            // During a measurement of test type 1 or 2 the dialog lets the user end it or
            // continue, and the screen stays open either way; in all other cases back closes the
            // screen at once.
            if (EcgMeasureManager.getInstance().isMeasuring() && (EcgMeasureManager.getInstance().measure.getTestType() == 1 || EcgMeasureManager.getInstance().measure.getTestType() == 2)) {
                showExitDialog();
                return false;
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * The finish button posts a CloseMeasureEvent carrying the current test type for EventBus
     * subscribers to act on; the continue button only dismisses.
     */
    public void showExitDialog() {
        View view = LayoutInflater.from(NorvoTixLienMainActivity.this).inflate(R.layout.exit_dialog, null);
        PaceMakerDialog dialog = new PaceMakerDialog(NorvoTixLienMainActivity.this, view);
        TextView bt_finish = (TextView) view.findViewById(R.id.bt_finish);
        TextView bt_continue = (TextView) view.findViewById(R.id.bt_continue);
        bt_finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "Click finish measure");
                EventBus.getDefault().post(new CloseMeasureEvent(EcgMeasureManager.getInstance().measure.getTestType()));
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
        // Non-cancelable, so back or an outside touch cannot close it and one of the two buttons
        // has to be chosen.
        dialog.setCancelable(false);
    }

    /**
     * Static, so the flag is shared by all instances of this activity; it is written from the
     * Timer thread as well as the UI thread.
     */
    static Boolean isExit = false;

    /**
     * Two-press exit: a first press only arms the flag and shows a toast, and a second press
     * within 2000 ms clears the stored measurement state, stops FitPatchService and finishes.
     * Presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms just show the toast twice.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(NorvoTixLienMainActivity.this, R.string.exit_app, Toast.LENGTH_SHORT).show();
            // Each first press creates its own Timer, whose task clears the flag after 2000 ms on
            // that timer's background thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000); // 2秒后重置退出标记
        } else {
            LogUtil.saveLog(getClass(), null, "PressKeyBack", "exit app");
            AppPrefs.setLoggedIn(true, this);
            AppPrefs.setMeasureActive(false);
            AppPrefs.setMeasureModel(0);
            stopService(new Intent(NorvoTixLienMainActivity.this, FitPatchService.class));
            finish();
        }

    }

    /**
     * 请求预警设置信息
     */
    private void requestAlarmSetting() {
        // The values below reach the application object only when onSuccess runs; until then, and
        // after a failure, it keeps what it held before.
        new AlarmSettingService(LienBaseApplication.getApplicationContext()).getAlarmSetting(new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result r) {
                // 设置预警信息。
                Log.e(NorvoTixLienMainActivity.this.getClass().getSimpleName(), "预警设置信息获取成功");
                AlarmSettingModel model;
                int heartRateMax;
                int heartRateMin;
                boolean[] alarmState;
                boolean isVip = AppPrefs.isVip(LienBaseApplication.getApplicationContext());
                // VIP用户有23个预警开关，普通用户有7个预警开关。
                if (isVip) {
                    // Each index maps to one model field in a fixed order, and the layouts differ:
                    // index 0 is asys for VIP users but tac for others, so a reader of the stored
                    // array has to know which length it got.
                    alarmState = new boolean[23];
                    // An empty response and a null one (the text "null") both take the defaults.
                    if (TextUtils.isEmpty(String.valueOf(r.value)) || "null".equals(String.valueOf(r.value))) {
                        // VIP defaults turn on the first two alarms and leave the other 21 false,
                        // the default of a new boolean array, with heart-rate limits of 100 and
                        // 60.
                        alarmState[0] = true;
                        alarmState[1] = true;
                        alarmState[2] = false;
                        model = new AlarmSettingModel();
                        model.asys = true;
                        model.vfvta = true;
                        model.tacVoice = false;
                        model.heartRateLimitMax = 100;
                        model.heartRateLimitMin = 60;
                    } else {
                        model = (AlarmSettingModel) r.convertTo(AlarmSettingModel.class);
                        alarmState[0] = model.asys;
                        alarmState[1] = model.vfvta;
                        alarmState[2] = model.tac;
                        alarmState[3] = model.brd;
                        alarmState[4] = model.vta;
                        alarmState[5] = model.vbrd;
                        alarmState[6] = model.nsvt;
                        alarmState[7] = model.vrt;
                        alarmState[8] = model.run;
                        // A null cpt is read as off instead of being unboxed.
                        alarmState[9] = (model.cpt == null) ? false : model.cpt;
                        alarmState[10] = model.mti;
                        alarmState[11] = model.bgm;
                        alarmState[12] = model.tgm;
                        alarmState[13] = model.vpb;
                        alarmState[14] = model.ireg;
                        alarmState[15] = model.af;
                        alarmState[16] = model.pas;
                        alarmState[17] = model.mis;
                        alarmState[18] = model.pns;
                        alarmState[19] = model.pnp;
                        alarmState[20] = model.pnc;
                        alarmState[21] = model.stealert;
                        alarmState[22] = model.stdalert;
                    }

                } else {
                    alarmState = new boolean[7];
                    if (TextUtils.isEmpty(String.valueOf(r.value)) || "null".equals(String.valueOf(r.value))) {
                        // Without server data a regular user gets all seven alarms off, and the
                        // heart-rate limits still default to 100 and 60.
                        alarmState[0] = false;
                        alarmState[1] = false;
                        alarmState[2] = false;
                        alarmState[3] = false;
                        alarmState[4] = false;
                        alarmState[5] = false;
                        alarmState[6] = false;
                        model = new AlarmSettingModel();
                        model.heartRateLimitMax = 100;
                        model.heartRateLimitMin = 60;
                    } else {
                        model = (AlarmSettingModel) r.convertTo(AlarmSettingModel.class);
                        alarmState[0] = model.tac;
                        alarmState[1] = model.brd;
                        alarmState[2] = model.ireg;
                        alarmState[3] = model.af;
                        alarmState[4] = model.vpb;
                        alarmState[5] = model.pas;
                        alarmState[6] = model.mis;
                    }
                }
                // The limits come from the server unless a default branch above set 100 and 60.
                heartRateMax = model.heartRateLimitMax;
                heartRateMin = model.heartRateLimitMin;
                LienBaseApplication.getInstance().setHeartRateMax(heartRateMax);
                LienBaseApplication.getInstance().setHeartRateMin(heartRateMin);
                LienBaseApplication.getInstance().setAlarmSettingModel(model);
                // The stored array has 23 or 7 entries, depending on the VIP flag read when the
                // response arrived.
                LienBaseApplication.getInstance().setAlarmState(alarmState);
            }

            @Override
            public void onFailure(String errMsg, Throwable error) {
                LogUtil.saveLog(NorvoTixLienMainActivity.class, null, "getAlarmSetting", "fail");
                Log.e(TAG, "预警设置信息获取失败");
            }
        });

    }

    /**
     * Does nothing when no user model is loaded or its expirationTime is empty.
     */
    public void checkVIPExpire() {
        UserModel model = LienBaseApplication.getInstance().mUserModel;
        if (model == null) return;
        String notifyTime = AppPrefs.getNotifyTime();
        String curTime = TimeUtils.formatDateSpace(System.currentTimeMillis());
        long userId = model.id;
        long notifyUserId = AppPrefs.getNotifyUserId();
        // A reminder counts as shown only if one was recorded today for this same user, so a
        // different user signing in the same day can still be reminded.
        boolean isShowed = notifyTime.equals(curTime) && userId == notifyUserId;
        Log.i(TAG, "notifyTime = " + notifyTime + ",curTime=" + curTime + ",userId=" + userId + ",notifyUserId=" + notifyUserId + ",isShowed = " + isShowed);
        // 服务到期前15天内按固定天数提醒，每天只提醒一次；第0天提醒一次。
        if (!TextUtils.isEmpty(model.expirationTime)) {
            try {
                // The expiry string is parsed in the device's default time zone; text not in this
                // pattern throws ParseException, which is only printed, so no dialog appears.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date systemDate = new Date(System.currentTimeMillis());
                Date serverDate = format.parse(model.expirationTime);
                long systemTimes = systemDate.getTime();
                long serverTimes = serverDate.getTime();
                long dValue = serverTimes - systemTimes;
                float timeRemaining = dValue * 1.0F / 1000 / 3600 / 24;
                // Rounding up turns a partial day into a whole one: 4.2 days left gives 5 and a
                // reminder, 0.5 gives 1, and -0.5 (half a day past expiry) becomes 0 and takes the
                // expired branch below.
                int days = (int) Math.ceil(timeRemaining);
                Log.i(TAG, "计算剩余时间 " + timeRemaining + "天，服务到期剩余 " + days + " 天");
                if (days > 0 && days <= 15) {
                    // 剩余天数小于等于15天且不提示过
                    if (days == 15 || days == 10 || days == 5 || days == 3 || days == 1) {
                        // 剩余第15、10、5、3、1天的时候提醒一次
                        if (!isShowed) {
                            // Day and user are saved before the dialog shows, so a later call on
                            // the same day, such as from a new onCreate, finds isShowed true and
                            // stays quiet.
                            AppPrefs.setNotifyTime(curTime);
                            AppPrefs.setNotifyUserId(userId);
                            showExpiringDialog(days);
                        }
                    }
                }
                // 0天的时候如果没提示过，到服务期则提示一次
                if (days == 0 && !isShowed) {
                    AppPrefs.setNotifyTime(curTime);
                    AppPrefs.setNotifyUserId(userId);
                    showExpireDialog();
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    public void showExpireDialog() {
        BottomDialog.Builder builder = new BottomDialog.Builder(NorvoTixLienMainActivity.this);
        builder.setTipMessage(R.string.dialog_msg_vip_expire);
        builder.setConfirmClickListener(R.string.I_know, new BottomDialog.OnConfirmClickListener() {
            @Override
            public void onClick(BottomDialog dialog) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * The day count fills the placeholder of the expiring message, for example 5 on the
     * five-days-left reminder.
     */
    public void showExpiringDialog(Integer lastDaysOfExpire) {
        BottomDialog.Builder builder = new BottomDialog.Builder(NorvoTixLienMainActivity.this);
        builder.setTipMessage(getString(R.string.dialog_msg_vip_expiring, lastDaysOfExpire));
        builder.setConfirmClickListener(R.string.I_know, new BottomDialog.OnConfirmClickListener() {
            @Override
            public void onClick(BottomDialog dialog) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    // 蓝牙广播
    public class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 手机蓝牙开关状态监听
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                // Off is the only state that does more than log: it posts BluetoothStateEvent(1)
                // and, during an MTU change, passes reconnection to mHandler.
                case BluetoothAdapter.STATE_OFF:
                    Log.d("BluetoothReceiver", "STATE_OFF 手机蓝牙关闭");
                    LogUtil.saveLog(NorvoTixLienMainActivity.class, null, "Bluetooth off", null);
                    EventBus.getDefault().post(new BluetoothStateEvent(1));
                    if (AppConfig.mtuChanging) {
                        // setMtu(3) runs first; the reconnect message is handled later on the
                        // handler's thread, not inside this receiver call.
                        BleManager.getInstance().setMtu(3);
                        Log.e(TAG, " mtu change MainActivity BluetoothReceiver");
                        mHandler.sendEmptyMessage(BLE_DISCONNECT);
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.d("BluetoothReceiver", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.d("BluetoothReceiver", "STATE_ON 手机蓝牙开启");
                    LogUtil.saveLog(NorvoTixLienMainActivity.class, null, "Bluetooth on", null);
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.d("BluetoothReceiver", "STATE_TURNING_ON 手机蓝牙正在开启");
                    break;
            }
        }
    }

    private void initLocate(){

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(NorvoTixTestEndStatus event) {
        // Other types are ignored; type 1 passes the launching intent's "code" extra to
        // buildPluginData and then closes this screen.
        if (event.type == 1) {
            LienUserInformationUtils.buildPluginData(this, getIntent().getStringExtra("code"));
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(BleEvent event) {
        // Every BleEvent is logged with its type and data; only type 31 leads to an action,
        // posting BleCommandEvent(10), while the other listed types do nothing.
        Log.e("ooooooooooooo", " envent = " + event.type + " , " + event.data);
        if (event.type == 10) {

        } else if (event.type == 11) {

        } else if (event.type == 20) {

        } else if (event.type == 21) {

        } else if (event.type == 30) {

        } else if (event.type == 31) {
            EventBus.getDefault().post(new BleCommandEvent(10));
        } else if (event.type == 40) {

        } else if (event.type == 41) {

        } else if (event.type == 50) {

        } else if (event.type == 51) {

        } else if (event.type == 60) {

        } else if (event.type == 70) {

        }
    }

    /**
     * 自动连接蓝牙
     */
    final void bleDisConnect() {
        // Status is reset and broadcast before any reconnect, so listeners see the device as
        // disconnected even when no reconnect is tried.
        if (BleManager.getInstance().device != null) {
            BleManager.getInstance().device.status = 0;
        }
        BleManager.getInstance().broadcastConnectState();
        String address = AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext());
        // A reconnect needs both an enabled adapter and a saved, non-empty address; otherwise the
        // method only logs why.
        if (BleManager.getInstance().isBluetoothEnabled()) {
            if (!TextUtils.isEmpty(address)) {
                BleManager.getInstance().connect(address);
            } else {
                Log.d(TAG, "Connected ble auto,but address is invalid");
            }
        } else {
            Log.d(TAG, "Connected ble auto,but mobile bluetooth is disable");
        }
    }

    /**
     * The message code mHandler acts on; messages with any other what are ignored.
     */
    private final int BLE_DISCONNECT = 111;
    // 处理蓝牙断开消息，触发自动重连
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == BLE_DISCONNECT) {
                bleDisConnect();
            }
        }
    };


}
