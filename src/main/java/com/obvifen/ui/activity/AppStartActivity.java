/*
 * Launch screen that runs only as the task root, starts a background service, checks screen size,
 * creates storage folders, then routes the user after a 2-second delay. A first launch goes to the
 * welcome screen. A logged-in user with an unexpired token goes to the main screen, directly when
 * offline or, when online, after getUser_2 refreshes the user and stores VIP and user-limit
 * preferences. Everyone else goes to login. At creation it also calls getAppInfo and fetches the
 * store URL, and the delayed task fetches the ECG signature, with results written to AppPrefs.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obvifen.R;
import com.obvifen.model.AppInfoModel;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.FitPatchService;
import com.obvifen.service.ws.EcgDataService;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.OneButtonDialog;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能：启动页面，两秒之后跳转
 */
public class AppStartActivity extends BaseActivity {
    private final String TAG = "AppStartActivity";
    /**
     * Set by getUser_2 and also handed to the application instance.
     */
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When another activity already sits below this one in the task, the app is already
        // running, so the start flow is skipped.
        if (!this.isTaskRoot()) {
            Log.i(TAG, "TO isTaskRoot");
            finish();
            return;
        }
        setContentView(R.layout.activity_appstart);
        Log.i(TAG, "CREATE");
        startService(new Intent(this, FitPatchService.class));

        getResulotion();
        createDir();
        // Runs on every start, not only the first.
        AppPrefs.setTutorialsShown(LienBaseApplication.getApplicationContext(), true);
        // The Handler is created on the main thread, so the routing runs there after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fetched each time the delay elapses, whatever route follows.
                getEcgSign();
                boolean isFirst = AppPrefs.isFirstLaunch(LienBaseApplication.getApplicationContext());
                if (isFirst) {
                    AppPrefs.setReportShown(LienBaseApplication.getApplicationContext(), false);
                    startActivity(new Intent(AppStartActivity.this, WelcomeActivity.class));
                    Log.i(TAG, "TO WelCome Handler");
                } else {
                    long deadlineTime = AppPrefs.getTokenDeadline(LienBaseApplication.getApplicationContext());//token截止时间
                    long currentTime = new Date().getTime();//当前时间
                    Log.d(TAG, "deadlineTime======" + deadlineTime + "currentTime=====" + currentTime);
                    Log.d(TAG, "HasLogin=" + AppPrefs.isLoggedIn(LienBaseApplication.getApplicationContext()));
                    // Both conditions are needed; the deadline is compared in milliseconds, so a
                    // deadline equal to or before now sends the user to login.
                    if ((AppPrefs.isLoggedIn(LienBaseApplication.getApplicationContext()) && currentTime < deadlineTime)) {
                        // Offline, the user refresh is skipped and VIP and limit preferences keep
                        // their last stored values.
                        if (!NetworkUtils.isNetworkAvailable()) {
                            startActivity(new Intent(AppStartActivity.this, MainActivity.class));
                            Log.i(TAG, "TO Main Handler");
                        } else
                            getUser_2();
                    } else {
                        Log.i(TAG, "TO Login");
                        startActivity(new Intent(AppStartActivity.this, LoginActivity.class));
                        Log.i(TAG, "TO Login Handler");
                    }
                }
            }
        }, 2000);
        // Deep-link data is only logged and never changes routing; a missing "src" parameter logs
        // as "src=null".
        Uri data = this.getIntent().getData();
        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
            String param = data.getQueryParameter("src");
            String url = scheme + "://" + host + "/" + "src=" + param;
            LogUtil.saveLog(getClass(), null, "ThirdPartyAppCall", "para=" + param);
            Log.w(TAG, "ThirdPartyAppCall:" + url);
        }
        // These requests start at creation, independent of the delay.
        getAppInfo();
        getShopURL();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取ecg签名并保存
     */
    final void getEcgSign() {
        // The raw response string is stored as the signature; a failure only logs, leaving any
        // earlier value in place.
        EcgDataService ecgDataService = new EcgDataService(this);
        ecgDataService.getEcgSign(new ResponseCallback<AsynClient.Result>() {

            @Override
            public void onSuccess(AsynClient.Result value) {
                String ecgSign = value.value.toString();
                AppPrefs.setEcgSign(LienBaseApplication.getApplicationContext(), ecgSign);
                Log.e("getEcgSign  onSuccess", ecgSign);
            }

            @Override
            public void onFailure(String message, Throwable e) {
                LogUtil.saveLog(getClass(), null, "getEcgSign", "fail because of:" + message);
            }
        });
    }

    // 创建相关目录
    private void createDir() {
        // The root folder is created before its "test" subfolder because mkdir creates only one
        // level; both results are ignored.
        File rootFile = new File(Environment.getExternalStorageDirectory()
                .getPath() + File.separator + "ObviFen");
        if (!rootFile.exists()) {
            rootFile.mkdir();
        }
        File dataFile = new File(rootFile, "test");

        if (!dataFile.exists()) {
            dataFile.mkdir();
        }
    }

    /**
     * 判断手机屏幕分辨率，不够540*960不让继续往下
     */
    private void getResulotion() {
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include system bars; width under 540 or height under 960 fails, so a
        // 960x540 landscape reading fails on height.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int displayWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;
        if (displayWidth < 540 || displayHeight < 960) {
            OneButtonDialog button = new OneButtonDialog(this, getString(R.string.remind), getString(R.string.low_resolution), getString(R.string.I_know));
            button.show();
            button.setClicklistener(new OneButtonDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    // Confirming the dialog closes the launch screen.
                    finish();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing here means the screen closes once the next one covers it, and back navigation
        // never returns to it.
        finish();
    }

    final void getUser_2() {
        UserService userService = new UserService(this);
        userService.getUserByAccountId(new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result value) {
                Log.d(TAG, "获取用户信息成功");
                // Stored on the application so other screens can read the loaded user.
                userModel = (UserModel) value.convertTo(UserModel.class);
                LienBaseApplication.getInstance().setUserModel(userModel);
                boolean VIP = false;
                // An empty or unparseable expiration time leaves VIP false; otherwise VIP is true
                // only when the "yyyy-MM-dd HH:mm:ss" time is later than now.
                if (!TextUtils.isEmpty(userModel.expirationTime)) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());
                        long expirationMills = format.parse(userModel.expirationTime).getTime();
                        long curMills = curDate.getTime();
                        if (expirationMills > curMills) {
                            VIP = true;
                            Log.d(TAG, "该用户为VIP，到期日为" + userModel.expirationTime);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                AppPrefs.setVip(LienBaseApplication.getApplicationContext(), VIP);
                AppPrefs.setLimitUserNum(LienBaseApplication.getApplicationContext(), userModel.limitUserNum);
                Log.i(TAG, "Sport isEmpty=" + TextUtils.isEmpty(userModel.sport) + " " + userModel.limitUserNum);
                startActivity(new Intent(AppStartActivity.this, MainActivity.class));
                Log.i(TAG, "TO Main getUser");
            }

            @Override
            public void onFailure(String message, Throwable e) {
                // Any failure here sends the user to login even though the stored token was still
                // valid.
                LogUtil.saveLog(getClass(), null, "getUser", "fail because of:" + message);
                Log.d(TAG, "getuser失败");
                startActivity(new Intent(AppStartActivity.this, LoginActivity.class));
                Log.i(TAG, "TO Login getUser Fail");
            }

        });
    }

    /**
     * 获取商店地址
     */
    private void getShopURL() {
        UserService service = new UserService(this);
        service.getAPPInfo(new ResponseCallback<AsynClient.Result>() {

            @Override
            public void onSuccess(AsynClient.Result value) {
                AppInfoModel appInfoModel = (AppInfoModel) value.convertTo(AppInfoModel.class);
                String shopPath = appInfoModel.storeUrl;
                // An empty storeUrl is stored as an empty string, replacing any earlier address.
                if (TextUtils.isEmpty(shopPath)) {
                    Log.e(TAG, "!!!storeUrl is empty");
                    AppPrefs.setShopUrl("");
                } else {
                    Log.i(TAG, "商店地址：" + shopPath);
                    AppPrefs.setShopUrl(shopPath);
                }
            }

            @Override
            public void onFailure(String message, Throwable e) {
                // Failure only logs, so the previously stored store URL stays in use.
                LogUtil.saveLog(ShopActivity.class, null, "getShopURL", "fail because of:" + message);
                Log.e(TAG, "获取商店地址失败 " + message);
            }
        });
    }
}
