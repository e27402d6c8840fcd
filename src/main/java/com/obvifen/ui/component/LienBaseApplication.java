/*
 * Holds process-wide app state as a lazily created singleton that is not itself an Android
 * Application. setApplicationContext must run first because every context lookup, including those
 * in initOtherInfo and requestPower, reads the static context it stores. initOtherInfo binds
 * FitPatchService, whose connection callback later publishes the service through
 * setFitPatchService, and also sets up sharing, image loading, analytics, location and the WeChat
 * API. The instance also tracks the live activities and stores the user, alarm settings, battery,
 * heart-rate limits and ECG bytes for other screens. A static block installs the default
 * pull-to-refresh header and footer when the class loads.
 */
package com.obvifen.ui.component;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvotix.sdk.eventbus.NorvoTixBackStatus;
import com.obvifen.R;
import com.obvifen.model.AlarmSettingModel;
import com.obvifen.model.UserModel;
import com.obvifen.service.FitPatchService;
import com.obvifen.ui.activity.AppStartActivity;
import com.obvifen.ui.activity.BaseActivity;
import com.obvifen.utils.BaiduLocationHelper;
import com.obvifen.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用主要入口
 *
 */
public class LienBaseApplication {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LienBaseApplication application;

    /**
     * Activities in the order added; the last entry is what getActivity returns. The list is not
     * synchronized.
     */
    private List<Activity> activityList;

    private AlarmSettingModel alarmSettingModel;

    public UserModel mUserModel;

    private boolean[] alarmState;

    private static Context mContext;

    /**
     * Accepts 4 to 12 ASCII letters or digits and nothing else.
     */
    public static final String REGEX_PASSWORD = "^[a-zA-Z0-9]{4,12}$";

    /**
     * A 1 followed by exactly 10 more digits, 11 characters in total.
     */
    public static final String REGEX_MOBILE = "^1\\d{10}$";

    /**
     * The local part allows letters, digits, underscore, hyphen and dot, followed by a single
     * alphanumeric domain label and one suffix from the listed set. The pattern has no anchors, so
     * String.matches requires a full match but Matcher.find would accept a match inside a longer
     * string.
     */
    public static final String REGEX_EMAIL = "[a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9]+(\\.(com|cn|net|gov|edu|org|com.cn|edu.cn))";

    public LogUtil logUtil;

    public BaiduLocationHelper locationService;

    //电池电量
    public int battery;

    private int heartRateMax;

    private int heartRateMin;

    public static final int DEFAULT_MAX_HEART_RATE = 100;

    public static final int DEFAULT_MIN_HEART_RATE = 60;

    private boolean isEmptyPack =false;

    private byte[] ecg_sources;

    public AlarmSettingModel getAlarmSettingModel() {
        return alarmSettingModel;
    }

    public void setAlarmSettingModel(AlarmSettingModel alarmSettingModel) {
        this.alarmSettingModel = alarmSettingModel;
    }

    public boolean isNeedUpdateFirmWave() {
        return NeedUpdateFirmWave;
    }

    public void setNeedUpdateFirmWave(boolean needUpdateFirmWave) {
        NeedUpdateFirmWave = needUpdateFirmWave;
    }

    public boolean NeedUpdateFirmWave =false;

    /**
     * Returned by getFitPatchService and set only through setFitPatchService; it stays null until
     * the bound service connects.
     */
    private FitPatchService mFitPatchService;

    /**
     * Written by the connection callback on the instance that owns conn, then copied into the
     * singleton's mFitPatchService.
     */
    public FitPatchService fitPatchService;
    /**
     * 开始的时候的和平板的
     */
    public boolean startMeasure;

    private int MY_PERMISSIONS_LOCATION = 123;

    /**
     * Host and port come from the system properties obvifen.baseIp and obvifen.basePort.
     * Integer.getInteger falls back to the default when the property is absent or not a valid
     * integer.
     */
    public static final String WiFi_AP_IP = System.getProperty("obvifen.baseIp", "192.168.99.1");
    public static final String WiFi_AP_PWD = "012345678";
    public static final String WiFi_NAME_AP = "FitPatch-H1";
    public static final int WiFi_AP_PORT = Integer.getInteger("obvifen.basePort", 6099);

    /**
     * Needs setApplicationContext to have run, otherwise getApplicationContext returns null.
     * BIND_AUTO_CREATE starts the service if needed, but the connection arrives asynchronously, so
     * getFitPatchService keeps returning null until onServiceConnected fires.
     */
    public void initOtherInfo() {
        Intent intent = new Intent(getApplicationContext(), FitPatchService.class);
        getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
        //友盟
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "https://api.weibo.com/oauth2/default.html");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        initImageLoader(getApplicationContext());
        UMConfigure.init(getApplicationContext(), "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        locationService = new BaiduLocationHelper(getApplicationContext());
        // FILE_PROVIDER is null until this method has run.
        this.FILE_PROVIDER = "com.obvifen.fileprovider";


        // The WeChat API object is created here and registered under the same app id on the next
        // line.
        api = WXAPIFactory.createWXAPI(getApplicationContext(), WX_APP_ID, true);
        // 将应用的appId注册到微信
        api.registerApp(WX_APP_ID);


    }


    /**
     * Keeps the application context rather than the caller's context, so the static field does not
     * hold on to an activity. It then forces the singleton into existence, which also starts the
     * log upload timer.
     */
    public static void setApplicationContext(Context context) {
        mContext = context.getApplicationContext();
        getInstance();
    }


    /**
     * The permission request is made only when a tracked activity exists, the permission is not
     * yet granted, and the system reports that no rationale needs to be shown. The result comes
     * back to that activity under request code 1.
     */
    public void requestPower() {
        //判断是否已经赋予权限
        Activity activity = this.getActivity();
        if (activity != null && ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }

    }

    public static Context getApplicationContext() {
        return mContext;
    }

    public IWXAPI api;

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public String FILE_PROVIDER;

    /**
     * Uses 3 loader threads just below normal priority and a LIFO queue, so the most recently
     * requested images load first. Timeouts are 5 s to connect and 30 s to read.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    static {
//设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            // Registered once when the class loads; SmartRefreshLayout calls this for each layout
            // that has no header of its own.
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.common_bg_color, android.R.color.black);//全局设置主题颜色
                ClassicsHeader header = new ClassicsHeader(context);
                header.setArrowResource(R.drawable.pull_down);
                return header;//指定为经典Header，默认是 贝塞尔雷达Header
            }
        });
//设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            // Works like the header creator: it runs for each layout without its own footer and
            // gives it the same theme colours.
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.common_bg_color, android.R.color.black);//全局设置主题颜色
                ClassicsFooter footerView = new ClassicsFooter(context);
                footerView.setArrowResource(R.drawable.pull_up);
                return footerView;
            }
        });
    }

    /**
     * Double-checked creation: the first caller constructs the instance and every later call
     * returns the same object.
     */
    public static LienBaseApplication getInstance() {

        if (application == null) {

            synchronized (LienBaseApplication.class) {

                if (application == null) {

                    application = new LienBaseApplication();
                }
            }
        }
        return application;
    }

    /**
     * Constructing an instance starts the log upload timer immediately.
     */
    public LienBaseApplication() {

        activityList = new LinkedList<>();
        logUtil = new LogUtil();
        logUtil.startUploadTimer();

    }

    /**
     * Prunes finishing or destroyed activities before appending the new one. Duplicates are not
     * checked, so adding the same activity twice keeps both entries.
     */
    public void addActivity(Activity activity) {

        Iterator<Activity> it = activityList.iterator();
        while (it.hasNext()) {
            Activity old = it.next();
            if (old.isFinishing() || old.isDestroyed()) {
                it.remove();
            }
        }
        activityList.add(activity);
    }

    /**
     * Finishes every tracked activity but leaves them in the list; they are pruned on the next
     * addActivity call.
     */
    public void exit() {

        for (Activity activity : activityList) {

            activity.finish();
        }
    }

    /**
     * Returns the most recently added activity, or null when none are tracked.
     */
    public Activity getActivity() {

        if (activityList.isEmpty()) {
            return null;
        } else {
            return activityList.get(activityList.size() - 1);
        }
    }

    public boolean isLock() {
        return isLock;
    }

    /**
     * Posts NorvoTixBackStatus(1) when locking and NorvoTixBackStatus(0) when unlocking on the
     * default EventBus, after updating the flag.
     */
    public void setLock(boolean lock) {
        isLock = lock;
        EventBus.getDefault().post(new NorvoTixBackStatus(lock?1:0));
    }

    public boolean isLock;

    /**
     * Passed to bindService in initOtherInfo; both callbacks run on the main thread.
     */
    ServiceConnection conn= new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Android calls this when the service's process dies, not on a normal unbind. The
            // callback clears both service references.
            Log.e("LienBaseApplication", "      绑定service失败！！！");
            LogUtil.saveLog(BaseActivity.class, null, "ServiceDisconnected", null);
            fitPatchService = null;
            LienBaseApplication.getInstance().setFitPatchService(fitPatchService);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            LogUtil.saveLog(BaseActivity.class, null, "ServiceConnected", null);
            Log.e("LienBaseApplication", "绑定service onServiceConnected + service : " + iBinder.getClass().getSimpleName());
            // Only FitPatchService's own binder exposes the service object. Any other binder is
            // logged and ignored, which leaves the service reference null.
            if (iBinder instanceof FitPatchService.FitPatchBinder) {
                fitPatchService = ((FitPatchService.FitPatchBinder) iBinder).getService();
                LienBaseApplication.getInstance().setFitPatchService(fitPatchService);
                Log.e("LienBaseApplication", "绑定service成功--");
            }
        }

    };

    public FitPatchService getFitPatchService() {
        return mFitPatchService;
    }

    public void setFitPatchService(FitPatchService fitPatchService) {
        this.mFitPatchService = fitPatchService;
    }

    public UserModel getUserModel() {
        return mUserModel;
    }

    public void setUserModel(UserModel userModel) {
        this.mUserModel = userModel;
    }

    public boolean[] getAlarmState() {
        return alarmState;
    }

    public void setAlarmState(boolean[] alarmState) {
        this.alarmState = alarmState;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getHeartRateMax() {

        return heartRateMax;
    }

    public void setHeartRateMax(int heartRateMax) {
        this.heartRateMax = heartRateMax;
    }

    public int getHeartRateMin() {
        return heartRateMin;
    }

    public void setHeartRateMin(int heartRateMin) {
        this.heartRateMin = heartRateMin;
    }

    public boolean isEmptyPack() {
        return isEmptyPack;
    }

    public void setEmptyPack(boolean emptyPack) {
        isEmptyPack = emptyPack;
    }

    public byte[] getEcgSources() {
        return ecg_sources;
    }

    public void setEcgSources(byte[] ecgSources) {
        this.ecg_sources = ecgSources;
    }

    /**
     * 内存不足时记录日志
     */
    public void onLowMemory() {
        LogUtil.saveLog(LienBaseApplication.class, null, "LowMemory", null);
    }

    /**
     * 关闭系统的隐藏API警告弹框
     */
    private void disableAPIDialog() {
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static final int ALLOWED_USER_SIZE = 5;

}
