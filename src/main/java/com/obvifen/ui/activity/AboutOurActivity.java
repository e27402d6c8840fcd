/*
 * Shows the about screen: the app version label, the firmware version state of the saved BLE
 * device, a customer phone dialer, a share board and a hidden server-info toast. Each onResume
 * looks up the stored firmware version for the saved BLE address and asks the server for the
 * latest one, marking NEW when the server's is greater. When a BluetoothConnectedEvent arrives,
 * getFirmwareNumber reads the version text from the device and writes it to the local database,
 * where later resumes find it. Share results come back through the Umeng share API, which
 * onActivityResult feeds and onDestroy releases.
 */
package com.obvifen.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvifen.R;
import com.obvifen.event.BluetoothConnectedEvent;
import com.obvifen.localdb.action.DbManager;
import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.model.FirmwareVersion;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.ble.Response;
import com.obvifen.sdk.packet.Control;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.AppVersionService;
import com.obvifen.service.ws.BasicService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.CommonDialog;
import com.obvifen.ui.dialog.PaceMakerDialog;
import com.obvifen.utils.ApkUtils;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.async.AsyncSession;

import utils.BytesReader;

public class AboutOurActivity extends BaseActivity implements OnClickListener {
    private final String TAG = "AboutOurActivity";

    private RelativeLayout companyIntroLayout;    //公司介绍
    private RelativeLayout customerPhoneLayout;   //客服电话
    private RelativeLayout checkVersionLayout;    //版本信息
    private TextView checkNew;//当前版本信息

    private TextView versionName;
    /**
     * Overwritten from a string resource each time the dial dialog is confirmed, and read again in
     * onRequestPermissionsResult when the permission answer comes back.
     */
    String phone = "4000000000";  //客服电话号
    AlertDialog callDialog; //客服电话确定对话框

    /**
     * Only checked in onActivityResult, where a non-OK result for this code shows the
     * cancel-install toast.
     */
    private static final int REQUEST_CODE = 2;//安装请求码

    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_title_name;
    private ImageView iv_icon;
    /**
     * Local version code that the stored version is compared against; it is set to 11 both in
     * onCreate and in init.
     */
    int code;
    private static final int DOWN_ERROR = 1;
    DBFitPatch dbFitPatch;
    String firmwareVersionNum;
    /**
     * Rebuilt on every successful device read, so it holds only the latest decoded version text.
     */
    StringBuilder stringBuilder; //固件版本号信息
    private ShareAction mShareAction;
    UMShareListener mShareListener;
    TextView firmwareVersionMsg;
    FirmwareVersion firmwareVersion;
    PaceMakerDialog laststVersionDialog;
    boolean isLatestVersion = true;

    /**
     * Order matters: the layout first, then views and version labels, then the share board that
     * the iv_right click opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about_me);
        getAppInfo();
        init();
        code = 11;
        initShare();
    }

    /**
     * Refreshes the firmware label on every return to the screen, so a version saved by
     * getFirmwareNumber while the user was away shows up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        getFirmwareVersionInfo();

    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }


    private void init() {
        initTitleBar();
        companyIntroLayout = (RelativeLayout) findViewById(R.id.company_intro_layout);
        customerPhoneLayout = (RelativeLayout) findViewById(R.id.customer_phone_layout);
        checkVersionLayout = (RelativeLayout) findViewById(R.id.check_version_layout);
        checkNew = findViewById(R.id.check_new);
        versionName = findViewById(R.id.lifeon_app_version);
        firmwareVersionMsg = findViewById(R.id.firmware_version_msg);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        iv_icon.setOnClickListener(this);

        companyIntroLayout.setOnClickListener(this);
        customerPhoneLayout.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);
        code = 11;
        //从sp读取数据
        String version = AppPrefs.getVersion(this);
        String showVersion = AppPrefs.getVersionDisplay(this);
        // With a stored version greater than code, for example 12 against 11, the label turns to
        // NEW in the highlight color; otherwise, or when nothing is stored, the fixed app version
        // text is shown. Integer.valueOf needs the stored text to be a decimal integer and throws
        // NumberFormatException otherwise.
        if (!TextUtils.isEmpty(version)) {
            int verstionNew = Integer.valueOf(version);
            if (verstionNew > code) {
                //有新版本
                checkNew.setText("NEW");
                checkNew.setTextColor(getResources().getColor(R.color.version_color));
            } else {
                //是最新版本
                checkNew.setText("V" + "2.7.3");
            }
        } else {


            checkNew.setText("V" + "2.7.3");
        }
        versionName.setText(getString(R.string.lien_app_name) + "V2.7.3");



    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_title_name.setText(R.string.about_app);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);

        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }


    //获取设备中固件版本号
    private void getFirmwareNumber() {
        Log.i(TAG, "+++getFirmwareNumber+++");
        // Only sends while BleManager reports a connection; without one it just logs and nothing
        // is stored.
        if (BleManager.getInstance().isConnected()) {
            {
                // Sends an EmptyAck control packet and treats the whole response payload as the
                // version text.
                BleManager.getInstance().device.send(new Control.EmptyAck(), new ResultCallback<Response>() {
                    @Override
                    public void onSuccess(Response result) {
                        final BytesReader r = new BytesReader(result.getData());
                        byte[] bytes = r.readBytes(0, r.getBytesLenght());
                        stringBuilder = new StringBuilder();
                        // Zero bytes are dropped, which strips padding: the bytes '1', '.', '0',
                        // 0, 0 give "1.0". Every other byte becomes one char through %c.
                        for (byte b : bytes) {
                            if (b != 0) {
                                stringBuilder.append(String.format("%c", b));
                            }
                        }
                        Log.i(TAG, "GetFirewareNumber   onSuccess V=" + stringBuilder.toString());
                        //将版本号写入数据库
                        final DBFitPatch patch = new DBFitPatch();
                        patch.setFirmwareVersion(stringBuilder.toString());
                        AsyncSession asyncSession = DbManager.getDaoSession().startAsyncSession();
                        asyncSession.runInTx(new Runnable() {
                            @Override
                            public void run() {
                                FitpatchDaoOpe.insertData(AboutOurActivity.this, patch);
                            }
                        });

                        Log.e(TAG, "GetFirmwareNumber   onSuccess    " + stringBuilder.toString());
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // A failed read is only logged and saved for analysis; the label and the
                        // database stay as they were.
                        String errorMessage = e.getMessage();
                        LogUtil.saveLog(AboutOurActivity.class, null, "getFirmwareNumber",
                                "fail because of:" + errorMessage);
                        //保存bug信息，以供分析和调试
                        String resultString = e.toString();
                        Log.e(TAG, "GetFirmwareNumber   onFailure");


                    }
                });

            }

        } else {
            Log.e(TAG, "fitPatchService is not connect");
        }

    }


    /**
     * The board lists five platforms; a click checks that the matching app is installed, then
     * builds a web link with title, thumbnail and description and shares it through a fresh
     * ShareAction that reports to mShareListener.
     */
    private void initShare() {
        mShareAction = new ShareAction(this);
        mShareListener = new CustomShareListener(this);
        mShareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // QZONE has no install check of its own, so it always goes straight to
                        // sharing.
                        if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            if (!ApkUtils.isPackageInstalled(getApplicationContext(), "com.tencent.mm")) {
                                Toast.makeText(AboutOurActivity.this, R.string.wechat_not_install, Toast.LENGTH_SHORT).show();

                                return;
                            }

                        }
                        if (share_media == SHARE_MEDIA.QQ) {
                            if (!ApkUtils.isPackageInstalled(getApplicationContext(), "com.tencent.mobileqq")) {
                                Toast.makeText(AboutOurActivity.this, R.string.qq_not_install, Toast.LENGTH_SHORT).show();

                                return;
                            }

                        }
                        if (share_media == SHARE_MEDIA.SINA) {
                            if (!ApkUtils.isPackageInstalled(getApplicationContext(), "com.sina.weibo")) {
                                Toast.makeText(AboutOurActivity.this, R.string.sina_not_install, Toast.LENGTH_SHORT).show();

                                return;
                            }

                        }
                        // A missing app ends the click at one of the returns above with a toast,
                        // so this link is only built for platforms that passed their check.
                        String url = "http://api.share.example/app/getfitpatch";
                        UMWeb web = new UMWeb(url);
                        String title = "你给自己的心脏做过“体检”吗？";

                        UMImage thumb = new UMImage(AboutOurActivity.this, R.drawable.lien_app_icon);
                        web.setTitle(title);//标题
                        web.setThumb(thumb);  //缩略图
                        web.setDescription("发现一枚贴心应用-示例应用");//描述
                        new ShareAction(AboutOurActivity.this).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.company_intro_layout:     //公司介绍
                //设备连接后才可进入贴片设置界面
                if (BleManager.getInstance().isConnected()) {
                    Intent intent = new Intent(this, FitpatchSettingActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.please_connect_ble, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.customer_phone_layout:    //客服电话
                createDialog();
                break;
            case R.id.check_version_layout:     //版本信息
                //从sp读取数据
                String version = AppPrefs.getVersion(this);
                // With no stored version nothing happens. If the stored value is greater than
                // code, checkAppForUpdate takes over; otherwise the stored value is written back
                // unchanged and the latest-version dialog opens.
                if (!TextUtils.isEmpty(version)) {
                    int verstionNew = Integer.valueOf(version);
                    int verstionOld = code;
                    if (verstionNew > verstionOld) {
                        //有新版本
                        checkAppForUpdate();

                    } else {
                        //是最新版本,存储当前版本号
                        AppPrefs.setVersion(this, AppPrefs.getVersion(this));
                        laststVersionDialog();

                    }
                }

                break;
            case R.id.iv_right:
                // Opens the board set up in initShare, with a custom title above the platform
                // list.
                ShareBoardConfig config = new ShareBoardConfig();
                config.setTitleText("分享APP至");
                mShareAction.open(config);

                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_icon:
                //连续点击5次，就显示域名
                count++;
                if (count >= 5) {
                    String url = "Server address:" + BasicService.URL + "\nVersion:2.7.3\nVersionCode:11";
                    Toast.makeText(this, url, Toast.LENGTH_LONG).show();
                    count = 0;
                }
                break;
            default:
                break;

        }
    }

    private int count = 0;

    /**
     * 弹出拨打电话对话框
     */
    public void createDialog() {
        // The dialog is only shown here; the listener set right after decides what confirm and
        // cancel do.
        final CommonDialog dialog = new CommonDialog(this, getString(R.string.remind), getString(R.string.remind_content), getString(R.string.confirm), getString(R.string.cancel));
        dialog.show();
        dialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                phone = getString(R.string.company_number);
                Log.i(TAG, "拨打电话：" + phone);
                // Below API 23 runtime permission is not requested, so the dialer opens at once;
                // from 23 on, a missing CALL_PHONE grant defers it to the permission answer.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(AboutOurActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 must match the case in onRequestPermissionsResult. The
                        // dial happens there once the user has answered the request.
                        ActivityCompat.requestPermissions(AboutOurActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    } else {
                        Intent intent = new Intent();
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user.
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                        // callDialog is only dismissed when it has been set; the CommonDialog
                        // itself is not closed by confirm.
                        if (callDialog != null) {
                            callDialog.dismiss();
                        }
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                    if (callDialog != null) {
                        callDialog.dismiss();
                    }
                }

            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }
        });

    }

    /**
     * 获取固件最新版本信息
     */
    private void getFirmwareVersionInfo() {
        //通过MAC地址，读取数据库中对应的固件版本号
        String bleAddress = AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext());
        // No record for the saved address leaves the label and the update flag as they are.
        dbFitPatch = FitpatchDaoOpe.queryByMac(bleAddress);
        if (dbFitPatch == null) return;
        String firmwareVersionBase;
        firmwareVersionBase = dbFitPatch.getFirmwareVersion();
        // An empty stored version clears the update flag without any network call.
        if (TextUtils.isEmpty(firmwareVersionBase)) {
            LienBaseApplication.getInstance().setNeedUpdateFirmWave(false);
        } else {
            AppVersionService appVersionService = new AppVersionService(this);
            appVersionService.getFirmwareVersion(new ResponseCallback<AsynClient.Result>() {
                @Override
                public void onSuccess(AsynClient.Result result) {
                    // A null result or empty body counts as no update and shows the stored device
                    // version.
                    if (result != null && !TextUtils.isEmpty(result.value.toString())) {
                        firmwareVersion = (FirmwareVersion) result.convertTo(FirmwareVersion.class);
                        //固件版本大于本地版本，固件需要更新
                        String versionDisplay = firmwareVersion.versionDisplay;
                        // The server's display version is saved before comparing, whatever the
                        // outcome.
                        AppPrefs.setFirmwareVersion(versionDisplay);
                        int compareVersions = ApkUtils.compareVersions(versionDisplay, firmwareVersionBase);
                        // Only a compare result of 1 is treated as the server version being newer;
                        // any other value shows the stored device version in the normal color.
                        if (compareVersions == 1) {//固件有更新
                            LienBaseApplication.getInstance().setNeedUpdateFirmWave(true);
                            firmwareVersionMsg.setText("NEW");
                            firmwareVersionMsg.setTextColor(getResources().getColor(R.color.version_color));
                            Log.i(TAG, "固件有更新");
                        } else {
                            LienBaseApplication.getInstance().setNeedUpdateFirmWave(false);
                            //是最新版本
                            firmwareVersionMsg.setText(firmwareVersionBase);
                            firmwareVersionMsg.setTextColor(getResources().getColor(R.color.value_color));
                            Log.i(TAG, "固件没有更新");

                        }
                    } else {
                        LienBaseApplication.getInstance().setNeedUpdateFirmWave(false);
                        firmwareVersionMsg.setText(firmwareVersionBase);
                        firmwareVersionMsg.setTextColor(getResources().getColor(R.color.value_color));
                        Log.i(TAG, "固件没有更新");

                    }


                }

                @Override
                public void onFailure(String errorMessage, Throwable e) {

                    // On a network failure the stored device version is shown and the update flag
                    // keeps its earlier value.
                    LogUtil.saveLog(FitpatchSettingActivity.class, null, "getFirmwareVersionInfo",
                            "fail because of:" + errorMessage);
                    //保存bug信息，以供分析和调试
                    firmwareVersionMsg.setText(firmwareVersionBase);
                    firmwareVersionMsg.setTextColor(getResources().getColor(R.color.value_color));

                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, sent from createDialog, is handled; the dial uses the phone field
        // set when the dialog was confirmed.
        switch (requestCode) {
            case 1:
                // ACTION_DIAL needs no permission, so the dialer opens whatever the user chose.
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                    if (callDialog != null) {
                        callDialog.dismiss();
                    }
                }
        }
    }

    /**
     * 创建最新版本对话框
     */
    private void laststVersionDialog() {
        // Inflates the layout on each call and keeps the new dialog in a field so the OK button's
        // listener can dismiss it.
        View laymainmenu;
        LayoutInflater inflater = LayoutInflater.from(this);
        laymainmenu = inflater.inflate(R.layout.latest_version_layout, null);
        TextView upLoad_ok_btn = (TextView) laymainmenu.findViewById(R.id.dialog_ok_btn);
        laststVersionDialog = new PaceMakerDialog(this, laymainmenu);

        upLoad_ok_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                laststVersionDialog.dismiss();
            }
        });
        laststVersionDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to UMShareAPI first, so the share SDK sees results from the
        // platform apps it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE && resultCode != this.RESULT_OK) {
            //不允许安装
            ToastUtils2.showToast(getApplicationContext(), getString(R.string.cancle_install));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes an open share board when the configuration changes, so it is not left showing on
        // the changed screen.
        if (mShareAction != null) {
            mShareAction.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the share API's hold on this activity once the screen is gone.
        UMShareAPI.get(this).release();
    }

    //蓝牙可通信，获取固件版本信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(BluetoothConnectedEvent event) {
        Log.i(TAG, "蓝牙可通信，获取固件版本信息");
        getFirmwareNumber();
    }

    /**
     * 分享监听
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<AboutOurActivity> mActivity;

        private CustomShareListener(AboutOurActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                Toast.makeText(mActivity.get(), R.string.share_wechat_fail, Toast.LENGTH_SHORT).show();

            }
            if (platform == SHARE_MEDIA.SINA) {
                Toast.makeText(mActivity.get(), R.string.share_sina_fail, Toast.LENGTH_SHORT).show();
            }
            // QZONE failures share the QQ message.
            if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                Toast.makeText(mActivity.get(), R.string.share_qq_fail, Toast.LENGTH_SHORT).show();

            }

            t.printStackTrace();


        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    }

}
