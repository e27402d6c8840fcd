/*
 * Hosts the app's four main tabs in a pager (with `setScrollable(false)`) that is driven by a
 * bottom navigation bar and by `PageEvent` messages, and ties the screen's lifetime to several
 * background pieces. On create it does the following: binds `FitPatchService` and publishes the
 * bound instance to `LienBaseApplication`; starts periodic Baidu location updates, each accepted
 * fix being uploaded; starts the log upload timer; fetches alarm settings into the application
 * singleton; checks VIP expiry; and registers a Bluetooth state receiver on the application
 * context. `onDestroy` undoes the binding, the location client, the timer and the receiver. When
 * `AppConfig.needMtuReset` is set, Bluetooth turning off routes through `mHandler` into
 * `bleDisConnect`, which resets the device status and tries to reconnect to the saved address. The
 * back key either asks before ending a running test or stops the service and finishes.
 */
package com.obvifen.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvifen.R;
import com.obvifen.config.AppConfig;
import com.obvifen.event.BleCommandEvent;
import com.obvifen.event.BleEvent;
import com.obvifen.event.BluetoothStateEvent;
import com.obvifen.event.CloseMeasureEvent;
import com.obvifen.event.PageEvent;
import com.obvifen.model.AlarmSettingModel;
import com.obvifen.model.LocationModel;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ecg.EcgMeasureManager;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.FitPatchService;
import com.obvifen.service.ws.AlarmSettingService;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.adapter.ViewPagerAdapter;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.component.ViewPagerFixed;
import com.obvifen.ui.dialog.BottomDialog;
import com.obvifen.ui.dialog.PaceMakerDialog;
import com.obvifen.ui.fragment.FamilyFragment;
import com.obvifen.ui.fragment.HomeFragment;
import com.obvifen.ui.fragment.MineFragment;
import com.obvifen.ui.fragment.ReportFragment;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * State here is shared by the navigation listener, the `ThreadMode.MAIN` EventBus handlers, the
 * location listener and the receiver. The receiver is registered without a `Handler`, so its
 * `onReceive` also runs on the main thread.
 */
public class MainActivity extends BaseActivity {
    public static final String TAG = "MainActivity";
    private static Boolean isExit = false;
    /**
     * Registered on the application context in `onCreate` and unregistered from that same context
     * in `onDestroy`. The application context outlives this activity, so skipping the unregister
     * would keep the receiver alive.
     */
    private BluetoothReceiver fitPatchBroadcastReciver;
    public BottomNavigationView navigation;

    private List<Fragment> list;                      //tab页面的fragment
    private HomeFragment homeFragment;
    private ReportFragment reportFragment;
    private FamilyFragment familyFragment;
    private MineFragment mineFragment;
    private FragmentManager fragmentManager;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Null until the asynchronous bind finishes in `onServiceConnected`, and null again after a
     * disconnect, so it cannot be relied on during `onCreate`.
     */
    public FitPatchService fitPatchService;
    public ViewPagerFixed viewPager;
    public LogUtil logUtil;
    /**
     * Created in `initLocate` and released in `onDestroy`, which dereferences it without a null
     * check; `onCreate` always calls `initLocate` first.
     */
    private LocationClient mClient;
    /**
     * Holds the latest accepted fix. It is replaced only by GPS, network or offline results; any
     * other result type leaves the previous value in place.
     */
    BDLocation mLoca;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Blocks tab switching while the app is locked or an ECG measurement runs. Returning
            // false tells `BottomNavigationView` not to select the tapped item, so the highlight
            // stays on the current tab.
            if (LienBaseApplication.getInstance().isLock() || EcgMeasureManager.getInstance().isMeasuring()) {
                return false;
            }
            // Item-to-page indices follow the order `initFragment` adds fragments: home 0, report
            // 1, family 2, mine 3. An unknown item id falls through and returns false.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.navigation_report:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.navigation_family:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.navigation_mine:
                    viewPager.setCurrentItem(3);
                    return true;
            }
            return false;
        }
    };

    /**
     * Bridges the asynchronous bind started in `onCreate` to the activity field and to
     * `LienBaseApplication`, so both hold the same service instance or both hold null.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("MainActivity", "      绑定service失败！！！");
            LogUtil.saveLog(BaseActivity.class ,null ,"ServiceDisconnected",null);
            // Cleared on both the activity and the application so callers stop using the lost
            // service instance.
            fitPatchService = null;
            LienBaseApplication.getInstance().setFitPatchService(fitPatchService);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.saveLog(BaseActivity.class ,null ,"ServiceConnected", null);
            // The cast requires the returned binder to be a `FitPatchService.FitPatchBinder`; any
            // other binder type would throw `ClassCastException` here.
            FitPatchService.FitPatchBinder callback = (FitPatchService.FitPatchBinder) service;
            fitPatchService = callback.getService();
            // Published to the application singleton so code outside this activity can reach the
            // bound service.
            LienBaseApplication.getInstance().setFitPatchService(fitPatchService);
            Log.e("MainActivity", "绑定service成功--");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity's window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main_lien260);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        viewPager = findViewById(R.id.viewPager_main_activity);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setItemIconTintList(null);

        Intent intent = new Intent(this, FitPatchService.class);
        // `BIND_AUTO_CREATE` creates the service if it is not already running. The connection
        // result arrives later through `conn`, not within this call.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);

        initLocate();

        fragmentManager = getSupportFragmentManager();
        initFragment();
        // Page changes in this class go through `setCurrentItem`, called from the navigation
        // listener and the `PageEvent` handler.
        viewPager.setScrollable(false);

        logUtil = new LogUtil();
        // The upload timer started here is stopped in `onDestroy`.
        logUtil.startUploadTimer();

        // when enter main activity ,then get alarm setting
        requestAlarmSetting();

        // check if run to new app version ,then update app
        checkAppForUpdate();

        checkGPSState();

        // Depends on `LienBaseApplication.mUserModel` having been set already; if it is null, the
        // check returns without showing anything.
        checkVIPExpire();


        fitPatchBroadcastReciver = new BluetoothReceiver();
        // The receiver reads only `BluetoothAdapter.EXTRA_STATE`. The three custom actions
        // therefore reach a case only if they carry that extra with one of the four adapter
        // states; otherwise the state is `BluetoothAdapter.ERROR` and nothing happens.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.sdk.bleDevice.connectedState");
        filter.addAction("com.sdk.bleDevice.battery");
        filter.addAction("com.sdk.ble.testState");
        LienBaseApplication.getApplicationContext().registerReceiver(fitPatchBroadcastReciver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // `conn` is set to null after unbinding so a repeated `onDestroy` does not call
        // `unbindService` again, which throws `IllegalArgumentException` for a connection that is
        // no longer bound.
        if (conn != null) {
            unbindService(conn);
            conn = null;
        }
        // Foreground location is disabled, the listener detached and the client stopped, so no
        // further fixes reach `mListener` after the activity is gone.
        mClient.disableLocInForeground(true);
        mClient.unRegisterLocationListener(mListener);
        mClient.stop();

        if (logUtil != null) {
            logUtil.stopUploadTimer();
        }

        if(fitPatchBroadcastReciver!=null){
            LienBaseApplication.getApplicationContext().unregisterReceiver(fitPatchBroadcastReciver);
        }
    }

    /**
     * The list order fixes each fragment's page index. The navigation listener and
     * `changeBottomTabSelect` both rely on this order matching the bottom menu items.
     */
    private void initFragment() {
        list = new ArrayList<>();
        homeFragment = new HomeFragment();
        list.add(homeFragment);
        reportFragment = new ReportFragment();
        familyFragment = new FamilyFragment();
        list.add(reportFragment);
        list.add(familyFragment);
        mineFragment = new MineFragment();
        list.add(mineFragment);
        viewPagerAdapter = new ViewPagerAdapter(fragmentManager, list);
        viewPager.setAdapter(viewPagerAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is logged, then either prompts during a running test or exits right away. The
        // method returns false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.saveLog(this.getClass() ,null ,"PressKeyBack","click");
            // measure type 1 is a running test
            if (EcgMeasureManager.getInstance().isMeasuring() && (EcgMeasureManager.getInstance().measure.getTestType()
                    == 1)) {
                showExitDialog();
            } else {
                exitBy2Click();
            }
        }
        return false;
    }

    /**
     * Shown only while a test of type 1 is measuring. The user must pick finish or continue.
     */
    private void showExitDialog() {
        View viewDialog = LayoutInflater.from(this)
                .inflate(R.layout.exit_dialog, null);
        final PaceMakerDialog dialog = new PaceMakerDialog(this, viewDialog);
        TextView finishBtn = viewDialog.findViewById(R.id.bt_finish);
        TextView continueBtn = viewDialog.findViewById(R.id.bt_continue);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "Click finish measure");
                // Posts `CloseMeasureEvent` carrying the current test type so subscribers can end
                // that measurement. The dialog itself only dismisses.
                EventBus.getDefault().post(new CloseMeasureEvent(EcgMeasureManager.getInstance().measure.getTestType()));
                dialog.dismiss();
            }
        });
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Non-cancelable, so neither the back key nor an outside tap dismisses it; one of the two
        // buttons must be pressed.
        dialog.setCancelable(false);
    }

    /**
     * Exits on the first call. It resets measurement prefs, stops the service and finishes the
     * activity.
     */
    private void exitBy2Click() {
        LogUtil.saveLog(this.getClass() ,null ,"PressKeyBack","exit app");
        AppPrefs.setShowFlag(true, this);
        // Measurement is marked inactive and the measure model reset to 0 before the service
        // stops.
        AppPrefs.setMeasureActive(false);
        AppPrefs.setMeasureModel(0);
        Intent intent = new Intent(this, FitPatchService.class);
        // The service is also bound through `conn`, and a bound service keeps running after
        // `stopService`. It can end only once `onDestroy` unbinds, which follows `finish`.
        stopService(intent);
        this.finish();
    }

    private void initLocate() {
        mClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        // Requests a fix every 300000 ms, that is, every five minutes, in bd09ll coordinates, with
        // address fields and GPS enabled.
        option.setScanSpan(300000);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mClient.setLocOption(option);
        // `mListener` is a field initializer, so it is set before `onCreate` runs, even though it
        // is declared lower in the class.
        mClient.registerLocationListener(mListener);
        mClient.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(PageEvent event) {
        Log.i(this.getClass().getSimpleName(), "PageEvent " + event.page);
        viewPager.setCurrentItem(event.page);
        changeBottomTabSelect(event.page);
    }

    private void changeBottomTabSelect(int page) {
        Menu menu = navigation.getMenu();
        // Relies on the menu items being in the same order as the pager's fragment list.
        MenuItem menuItem = menu.getItem(page);
        menuItem.setChecked(true);
    }

    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null location is ignored, leaving `mLoca` and the server-side location unchanged.
            if (bdLocation == null) {
                return;
            }
            int type = bdLocation.getLocType();
            Log.i(TAG, "LocType=" + type);
            // Only GPS, network and offline fixes are accepted. Failure types skip both the
            // `mLoca` update and the upload.
            if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation || type == BDLocation.TypeOffLineLocation) {
                mLoca = bdLocation;
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(bdLocation.getTime());
                sb.append("\nlocType : ");// 定位类型
                sb.append(bdLocation.getLocType());
                sb.append("\nlocType description : ");// *****对应的定位类型说明*****
                sb.append(bdLocation.getLocTypeDescription());
                sb.append("\nlatitude : ");// 纬度
                sb.append(bdLocation.getLatitude());
                sb.append("\nlontitude : ");// 经度
                sb.append(bdLocation.getLongitude());
                sb.append("\nradius : ");// 半径
                sb.append(bdLocation.getRadius());
                sb.append("\nCountryCode : ");// 国家码
                sb.append(bdLocation.getCountryCode());
                sb.append("\nCountry : ");// 国家名称
                sb.append(bdLocation.getCountry());
                sb.append("\ncitycode : ");// 城市编码
                sb.append(bdLocation.getCityCode());
                sb.append("\ncity : ");// 城市
                sb.append(bdLocation.getCity());
                sb.append("\nDistrict : ");// 区
                sb.append(bdLocation.getDistrict());
                sb.append("\nStreet : ");// 街道
                sb.append(bdLocation.getStreet());
                sb.append("\naddr : ");// 地址信息
                sb.append(bdLocation.getAddrStr());
                sb.append("\nUserIndoorState: ");// *****返回用户室内外判断结果*****
                sb.append(bdLocation.getUserIndoorState());
                sb.append("\nDirection(not all devices have value): ");
                sb.append(bdLocation.getDirection());// 方向
                sb.append("\nlocationdescribe: ");
                sb.append(bdLocation.getLocationDescribe());// 位置语义化信息
                sb.append("\nPoi: ");// POI信息
                // The null-and-empty check lets a fix without POIs append nothing after the `Poi`
                // label.
                if (bdLocation.getPoiList() != null && !bdLocation.getPoiList().isEmpty()) {
                    for (int i = 0; i < bdLocation.getPoiList().size(); i++) {
                        Poi p = bdLocation.getPoiList().get(i);
                        sb.append(p.getName() + ";");
                    }
                }
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                    sb.append("\nspeed : ");
                    sb.append(bdLocation.getSpeed());// 速度 单位：km/h
                    sb.append("\nsatellite : ");
                    sb.append(bdLocation.getSatelliteNumber());// 卫星数目
                    sb.append("\nheight : ");
                    sb.append(bdLocation.getAltitude());// 海拔高度 单位：米
                    sb.append("\ngps status : ");
                    sb.append(bdLocation.getGpsAccuracyStatus());// *****gps质量判断*****
                    sb.append("\ndescribe : ");
                    sb.append("gps定位成功");
                } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                    if (bdLocation.hasAltitude()) {// *****如果有海拔高度*****
                        sb.append("\nheight : ");
                        sb.append(bdLocation.getAltitude());// 单位：米
                    }
                    sb.append("\noperationers : ");// 运营商信息
                    sb.append(bdLocation.getOperators());
                    sb.append("\ndescribe : ");
                    sb.append("网络定位成功");
                } else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                    sb.append("\ndescribe : ");
                    sb.append("离线定位成功，离线定位结果也是有效的");
                } else if (bdLocation.getLocType() == BDLocation.TypeServerError) {
                    sb.append("\ndescribe : ");
                    sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
                    sb.append("\ndescribe : ");
                    sb.append("网络不同导致定位失败，请检查网络是否通畅");
                } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                    sb.append("\ndescribe : ");
                    sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }

                // Each accepted fix uploads the account id plus latitude and longitude, so uploads
                // happen about once per scan span. The null callback means the upload result is
                // not handled here.
                LocationModel model = new LocationModel();
                model.accountId = AppPrefs.getAccountId(MainActivity.this);
                model.latitude = bdLocation.getLatitude();
                model.longitude = bdLocation.getLongitude();
                UserService service = new UserService(MainActivity.this);
                service.uploadLocation(model, null);
            }
        }
    };

    /**
     * The result is written to `LienBaseApplication` only on success. On failure, whatever alarm
     * values the application already held stay in place.
     */
    private void requestAlarmSetting() {
        AlarmSettingService service = new AlarmSettingService(LienBaseApplication.getApplicationContext());
        service.getAlarmSetting(new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result data) {
                Log.e(MainActivity.this.getClass().getSimpleName(), "预警设置信息获取成功");

                AlarmSettingModel settingModel;
                int maxRate = 100;
                int minRate = 60;
                boolean alarmState[];
                // VIP users get a 23-slot alarm array; other users get 7 slots.
                if (AppPrefs.isVip(LienBaseApplication.getApplicationContext())) {
                    alarmState = new boolean[23];
                    // `String.valueOf` turns a null value into the text "null", so both a null and
                    // an empty value take the default branch.
                    if (TextUtils.isEmpty(String.valueOf(data.value)) || "null".equals(String.valueOf(data.value))) {
                        // In the default VIP array, slots 3 to 22 stay false from Java's boolean
                        // array default.
                        alarmState[0] = true;//asys;
                        alarmState[1] = true;//vfvta;
                        alarmState[2] = false;//tac;
                        settingModel = new AlarmSettingModel();
                        settingModel.asys = true;
                        settingModel.vfvta = true;
                        settingModel.tacVoice = false;
                        settingModel.heartRateLimitMax = maxRate;
                        settingModel.heartRateLimitMin = minRate;
                    } else {
                        // Slot order in the VIP array is `asys`, `vfvta`, `tac`, `brd` and so on
                        // through `stdalert` at slot 22.
                        settingModel = data.convertTo(AlarmSettingModel.class);
                        alarmState[0] = settingModel.asys;
                        alarmState[1] = settingModel.vfvta;
                        alarmState[2] = settingModel.tac;
                        alarmState[3] = settingModel.brd;
                        alarmState[4] = settingModel.vta;
                        alarmState[5] = settingModel.vbrd;
                        alarmState[6] = settingModel.nsvt;
                        alarmState[7] = settingModel.vrt;
                        alarmState[8] = settingModel.run;
                        // `cpt` is read through a null check, and a null `cpt` is stored as false.
                        alarmState[9] = settingModel.cpt != null ? settingModel.cpt : false;
                        alarmState[10] = settingModel.mti;
                        alarmState[11] = settingModel.bgm;
                        alarmState[12] = settingModel.tgm;
                        alarmState[13] = settingModel.vpb;
                        alarmState[14] = settingModel.ireg;
                        alarmState[15] = settingModel.af;
                        alarmState[16] = settingModel.pas;
                        alarmState[17] = settingModel.mis;
                        alarmState[18] = settingModel.pns;
                        alarmState[19] = settingModel.pnp;
                        alarmState[20] = settingModel.pnc;
                        alarmState[21] = settingModel.stealert;
                        alarmState[22] = settingModel.stdalert;
                    }
                } else {
                    // The non-VIP array uses a different order from the VIP array: `tac` is slot 0
                    // here but slot 2 in the VIP array.
                    alarmState = new boolean[7];
                    if (TextUtils.isEmpty(String.valueOf(data.value)) || "null".equals(String.valueOf(data.value))) {
                        alarmState[0] = false;//tac;
                        alarmState[1] = false;//brd;
                        alarmState[2] = false;//ireg;
                        alarmState[3] = false;//af;
                        alarmState[4] = false;//vpb;
                        alarmState[5] = false;//pas;
                        alarmState[6] = false;//mis;
                        // The default non-VIP model carries only the rate limits; its alarm flags
                        // are not set here.
                        settingModel = new AlarmSettingModel();
                        settingModel.heartRateLimitMax = maxRate;
                        settingModel.heartRateLimitMin = minRate;
                    } else {
                        settingModel = data.convertTo(AlarmSettingModel.class);
                        alarmState[0] = settingModel.tac;
                        alarmState[1] = settingModel.brd;
                        alarmState[2] = settingModel.ireg;
                        alarmState[3] = settingModel.af;
                        alarmState[4] = settingModel.vpb;
                        alarmState[5] = settingModel.pas;
                        alarmState[6] = settingModel.mis;
                    }
                }
                // The 100 and 60 defaults reach the application only through the default branches,
                // where they were copied into the model. For example, a server value with
                // `heartRateLimitMax` 120 and `heartRateLimitMin` 50 stores 120 and 50.
                maxRate = settingModel.heartRateLimitMax;
                minRate = settingModel.heartRateLimitMin;

                LienBaseApplication.getInstance().setHeartRateMax(maxRate);
                LienBaseApplication.getInstance().setHeartRateMin(minRate);
                LienBaseApplication.getInstance().setAlarmSettingModel(settingModel);
                LienBaseApplication.getInstance().setAlarmState(alarmState);
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                LogUtil.saveLog(MainActivity.class ,null ,"getAlarmSetting","fail");
                Log.e(TAG, "预警设置信息获取失败");

            }
        });
    }

    /**
     * Shows at most one expiry dialog per stored notify value and user. It compares today's
     * `TimeUtils.formatDateSpace` string and the user id with those saved when a dialog was last
     * shown.
     */
    public void checkVIPExpire() {

        UserModel mUserModel = LienBaseApplication.getInstance().mUserModel;
        if (mUserModel == null) {
            return;
        }
        String notifyTime = AppPrefs.getNotifyTime();
        String curTime = TimeUtils.formatDateSpace(System.currentTimeMillis());
        long userId = mUserModel.id;
        long notifyUserId = AppPrefs.getNotifyUserId();
        // `isShowed` is true only when both the formatted time and the user id match the stored
        // pair. Another user on the same day is still notified.
        boolean isShowed = notifyTime.equals(curTime) && (userId == notifyUserId);
        Log.i(TAG, "notifyTime = " + notifyTime + ",curTime=" + curTime + ",userId=" + userId + ",notifyUserId=" + notifyUserId + ",isShowed = " + isShowed);
        if (!TextUtils.isEmpty(mUserModel.expirationTime)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());
                // Millisecond difference converted to days as a float. For example, an expiry 4.2
                // days ahead gives 4.2, and one 0.4 days past gives -0.4.
                float diffDays = (format.parse(mUserModel.expirationTime).getTime() - curDate.getTime()) * 1.0f / 1000 / 3600 / 24;
                // Rounding up turns 4.2 into 5 and 0.3 into 1. A value of -0.4 becomes `-0.0`,
                // which casts to 0; -1.5 becomes -1.
                int iDiffDays = (int) Math.ceil(diffDays);

                Log.i(TAG, "计算剩余时间 " + diffDays + "天，服务到期剩余 " + iDiffDays + " 天");
                // Only 15, 10, 5, 3 and 1 days left trigger the expiring dialog. For example, 4.2
                // days rounds to 5 and shows it, while 6 days shows nothing.
                if (iDiffDays > 0 && iDiffDays <= 15 && (iDiffDays == 15 || iDiffDays == 10 || iDiffDays == 5 || iDiffDays == 3 || iDiffDays == 1)) {
                    if (!isShowed) {
                        // The notify time and user are stored before the dialog is shown, so the
                        // same check later on the same formatted value skips it.
                        AppPrefs.setNotifyTime(curTime);
                        AppPrefs.setNotifyUserId(userId);
                        showExpiringDialog(iDiffDays);
                    }
                }
                // 0 covers an expiry at the current moment or up to just under a day past, such as
                // -0.4 days. Anything a full day or more past rounds to a negative number and
                // shows no dialog.
                if (iDiffDays == 0) {
                    if (!isShowed) {
                        AppPrefs.setNotifyTime(curTime);
                        AppPrefs.setNotifyUserId(userId);
                        showExpireDialog();
                    }
                }

            } catch (ParseException e) {
                // An unparseable `expirationTime` only prints a stack trace; no dialog is shown.
                e.printStackTrace();
            }
        }


    }

    /**
     * Single-button bottom dialog telling the user the VIP service has expired; the button only
     * dismisses it.
     */
    public void showExpireDialog() {
        BottomDialog.Builder builder = new BottomDialog.Builder(this);
        builder.setTipMessage(R.string.dialog_msg_vip_expire);
        builder.setConfirmClickListener(R.string.I_know, new BottomDialog.OnConfirmClickListener() {
            @Override
            public void onClick(BottomDialog dialog) {
                dialog.dismiss();
            }
        });
        BottomDialog dialog = builder.create();
        dialog.show();
    }

    public void showExpiringDialog(Integer days) {
        BottomDialog.Builder builder = new BottomDialog.Builder(this);
        // The day count is formatted into the `dialog_msg_vip_expiring` string resource.
        builder.setTipMessage(getString(R.string.dialog_msg_vip_expiring, days));
        builder.setConfirmClickListener(R.string.I_know, new BottomDialog.OnConfirmClickListener() {
            @Override
            public void onClick(BottomDialog dialog) {
                dialog.dismiss();
            }
        });
        BottomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Inner class so it can post to `mHandler` and use the activity `TAG`.
     */
    public class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*
             * 蓝牙状态
             * int STATE_OFF 10 手机的蓝牙功能已经关闭
             * int STATE_TURNING_ON 11 手机的蓝牙功能正在打开，但尚未开启完成
             * int STATE_ON 12 手机的蓝牙功能已经开启，
             * int STATE_TURNING_OFF 13 手机的蓝牙功能正在关闭，但尚未关闭完成
             */
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Log.d("BluetoothReceiver", "STATE_OFF 手机蓝牙关闭");
                    LogUtil.saveLog(MainActivity.class, null, "Bluetooth off", null);
                    // Posts `BluetoothStateEvent(1)` on every switch-off, whatever the value of
                    // `needMtuReset`.
                    EventBus.getDefault().post(new BluetoothStateEvent(1));

                    // Only when `AppConfig.needMtuReset` is set does it set the MTU to 3 and queue
                    // the disconnect handling. The handling runs on a later main-loop pass instead
                    // of inside `onReceive`.
                    if (AppConfig.needMtuReset) {
                        BleManager.getInstance().setMtu(3);
                        Log.e(TAG, " mtu change MainActivity BluetoothReceiver");
                        mHandler.sendEmptyMessage(BLE_DISCONNECT);
                    }
                    break;
                // The transitional states are only logged.
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.d("BluetoothReceiver", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.d("BluetoothReceiver", "STATE_ON 手机蓝牙开启");
                    LogUtil.saveLog(MainActivity.class, null, "Bluetooth on", null);
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.d("BluetoothReceiver", "STATE_TURNING_ON 手机蓝牙正在开启");
                    break;
            }
        }
    }

    /**
     * Message id shared between the receiver's `sendEmptyMessage` and `handleMessage`; no other
     * `what` value is handled.
     */
    private final int BLE_DISCONNECT = 111;
    /**
     * A `Handler` built with no `Looper` uses the looper of the thread that creates the activity,
     * the main thread, so `bleDisConnect` runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BLE_DISCONNECT) {
                bleDisConnect();
            }
        }
    };

    /**
     * Resets the device status to 0 when a device exists, broadcasts the connect state, then
     * reconnects to the saved address only if Bluetooth is enabled and that address is non-empty.
     */
    final void bleDisConnect() {
        if (BleManager.getInstance().device != null)
            BleManager.getInstance().device.status = 0;
        // Called after the status reset, so it runs even when `device` is null.
        BleManager.getInstance().broadcastConnectState();
        String ble_address = AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext());
        // When the adapter is off, or no address is saved, the method only logs and no reconnect
        // is attempted.
        if (BleManager.getInstance().isBluetoothEnabled()) {
            if (!TextUtils.isEmpty(ble_address))
                BleManager.getInstance().connect(ble_address);
            else
                Log.d(TAG, "Connected ble auto,but address is invalid");
        } else {
            Log.d(TAG, "Connected ble auto,but mobile bluetooth is disable");
        }
    }

    /*处理ble事件*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(BleEvent event) {
        Log.e("ooooooooooooo", " envent = " + event.code + " , " + event.message);

        // Only code 31 acts, by posting `BleCommandEvent(10)`. Every other listed code, and any
        // unlisted code, does nothing here.
        switch (event.code) {
            case 10:
                break;
            case 11:
                break;
            case 20:
                break;
            case 21:
                break;
            case 30:
                break;
            case 31:
                EventBus.getDefault().post(new BleCommandEvent(10));
                break;
            case 40:
                break;
            case 41:
                break;
            case 50:
                break;
            case 51:
                break;
            case 60:
                break;
            case 70:
                break;
        }
    }
}
