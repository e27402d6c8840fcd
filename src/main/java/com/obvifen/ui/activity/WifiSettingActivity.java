/*
 * Lets the user pick or type a home Wi-Fi name and password and sends them to a charging base over
 * a TCP socket. Tapping the title bar's save button first checks that Wi-Fi, location and
 * permissions are ready. If the phone is already on the base's own network, the details go out at
 * once. Otherwise a polling thread looks for that network in scan results, joins it with retries
 * and then sends. A broadcast receiver fills scanResultList and the de-duplicated wifiNameList
 * from repeated scans; these feed both the drop-down list and the polling thread, and worker
 * threads report progress only by posting message codes to the main-thread handler.
 */
package com.obvifen.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.obvifen.R;
import com.obvifen.service.ws.BasicService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.BottomDialog;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.obvifen.utils.WifiHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 更换WiFi
 * <ol>
 * <li/> 页面描述： 更换WiFi页面。
 * <li/> 功能描述：更换底座连接的WiFi
 * <li/> 使用技术： 使用WiFiManager，以及相关WiFi操作工具类
 * </ol>
 */

public class WifiSettingActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = "WifiSettingActivity";

    /**
     * Message codes for handler, posted through openDialog, hideDialog or openTipDialog. In the
     * handler shown, only SHOW_SCANNING_FAIL_DIALOG builds a dialog; every other code is only
     * logged.
     */
    public static final int DISMISS_DIALOG = 0;
    public static final int SHOW_SCANNING_DIALOG = 1;
    public static final int SHOW_SCANNING_FAIL_DIALOG = 2;
    public static final int SHOW_SETTING_DIALOG = 3;
    public static final int SHOW_SETTING_SUCCESS_DIALOG = 4;
    public static final int SHOW_SETTING_FAIL_DIALOG = 5;
    public static final int DISMISS_SCANNING_DIALOG = 6;
    public static final int DISMISS_SETTING_DIALOG = 7;

    private ImageView iv_left;
    private TextView tv_title_name;
    private ImageView iv_right;
    private TextView tv_right;

    EditText wifiName;
    private EditText wifiPassword;
    private TextView tv_old_model;
    private TextView tv_setting;
    /**
     * Copied from the input fields in doSave. The socket thread in setWiFiInfo reads these fields
     * later, so they must be set before it starts.
     */
    String wifiNameMsg;
    String wifiPasswordMsg;

    WifiManager wifiManager;
    ListPopupWindow listPopupWindow;
    private ArrayAdapter wifiAdapter;
    /**
     * The receiver replaces this list with each new scan result on the main thread, and the
     * scanWiFi polling thread reads it. It starts empty, so polling finds nothing until the first
     * scan broadcast arrives.
     */
    List<ScanResult> scanResultList = new ArrayList<>();
    private WiFiStateReceiver wiFiStateReceiver;
    /**
     * Holds names already added, so wifiNameList gains each non-empty SSID once across all scans.
     * For example, two access points with the same name give one list entry, because the second
     * add returns false.
     */
    private HashSet<String> wifiNameSet = new HashSet<>();
    private ImageView iv_arrow;
    /**
     * Backing list of wifiAdapter. Entries are only ever appended, so a network that drops out of
     * later scans stays listed.
     */
    List<String> wifiNameList = new ArrayList<>();
    private WifiHelper wiFiHelper;

    //启动页面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_setting_layout);
        initTitleBar();

        wifiName = (EditText) findViewById(R.id.wifi_name);
        wifiPassword = (EditText) findViewById(R.id.wifi_password);
        tv_old_model = (TextView) findViewById(R.id.tv_old_model);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        wifiName.setOnClickListener(this);
        tv_old_model.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        iv_arrow.setOnClickListener(this);
        initListPopup();

        wifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        wiFiHelper = WifiHelper.getInstance(this);

        // Starts another scan once Wi-Fi, location and permissions are all ready. The boolean
        // result is ignored here.
        checkNetWorkPermission();

        // Both actions are registered, but onReceive only handles SCAN_RESULTS_AVAILABLE_ACTION,
        // so network state broadcasts have no effect.
        wiFiStateReceiver = new WiFiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wiFiStateReceiver, intentFilter);
    }

    /**
     * 初始化头部标题栏
     */
    private void initTitleBar() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);

        tv_title_name.setText(R.string.fitpatch_charging_stand_wifi_setting);
        iv_left.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.save);
        tv_right.setOnClickListener(this);

        ViewStyleUtils.applyTitleStyleDual(findViewById(R.id.fg_title_layout),
                iv_left, tv_title_name, tv_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wiFiStateReceiver != null) {
            unregisterReceiver(wiFiStateReceiver);
        }
    }

    /**
     * WiFi相关权限的检测和请求，开启WiFi扫描
     */
    private boolean checkNetWorkPermission() {
        // Returns true only when Wi-Fi is on, location is enabled and, from API 23, all five
        // permissions are granted; in that case it also starts a scan. Each false branch starts a
        // remedy instead: turning Wi-Fi on, calling checkGPSState, or requesting permissions with
        // code 2, whose grant re-enters this method through permissionSuccess. A caller such as
        // doSave therefore does nothing on a tap made while a prerequisite is missing.
        if (wiFiHelper.isWifiEnabled()) {
            if (isGPSEnable()) {
                // Below API 23 permissions are granted at install time, so the scan starts without
                // runtime checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        wifiManager.startScan();
                        return true;
                    } else {
                        String[] permissionArray = new String[]
                                {Manifest.permission.CHANGE_WIFI_STATE,
                                        Manifest.permission.ACCESS_NETWORK_STATE,
                                        Manifest.permission.ACCESS_WIFI_STATE,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION};
                        requestPermissions(permissionArray, 2);
                        return false;
                    }
                } else {
                    wifiManager.startScan();
                    return true;
                }
            }else {
                checkGPSState();
                return false;
            }
        } else {
            // Only asks for Wi-Fi to be switched on and returns false. No scan starts until a
            // later call finds Wi-Fi enabled.
            wiFiHelper.setWifiEnabled(true);
            return false;
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // Code 2 matches the request made in checkNetWorkPermission. Re-running the check either
        // starts the scan or moves on to the next missing prerequisite.
        if (requestCode == 2) {
            Log.i(TAG, " request permission permissionSuccess ");
            checkNetWorkPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; any return with request code 4 simply re-runs the
        // prerequisite chain.
        if (requestCode == 4) {
            checkNetWorkPermission();
        }
    }

    //Message事件处理监听
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler runs on the main looper, so the dialog built here is created on the UI
            // thread even when a worker thread posted the message.
            switch (msg.what){
                case DISMISS_DIALOG:
                    Log.i(TAG, "DISMISS_DIALOG");
                    break;
                case SHOW_SCANNING_DIALOG:
                    Log.i(TAG, "SHOW_SCANNING_DIALOG");
                    break;
                case SHOW_SCANNING_FAIL_DIALOG:
                    Log.i(TAG, "SHOW_SCANNING_FAIL_DIALOG");
                    // Offers manual setup: confirm opens ManualConnectWiFiActivity and cancel only
                    // closes the dialog. Posted when polling never finds the base network or when
                    // joining it fails after all retries.
                    BottomDialog.Builder dialog_manual_connect_ble = new BottomDialog.Builder(WifiSettingActivity.this);
                    dialog_manual_connect_ble.setTipMessage(R.string.dialog_manual_connect_wifi);
                    dialog_manual_connect_ble.setConfirmClickListener(R.string.dialog_manual_connect_bt_confirm, new BottomDialog.OnConfirmClickListener() {
                        @Override
                        public void onClick(BottomDialog dialog) {
                            Intent intent = new Intent(WifiSettingActivity.this, ManualConnectWiFiActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    dialog_manual_connect_ble.setCancelClickListener(R.string.cancel, new BottomDialog.OnCancelClickListener() {
                        @Override
                        public void onClick(BottomDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog_manual_connect_ble.create().show();
                    break;
                case SHOW_SETTING_DIALOG:
                    Log.i(TAG, "SHOW_SETTING_DIALOG");
                    break;
                case SHOW_SETTING_SUCCESS_DIALOG:
                    Log.i(TAG, "SHOW_SETTING_SUCCESS_DIALOG");
                    break;
                case SHOW_SETTING_FAIL_DIALOG:
                    Log.i(TAG, "SHOW_SETTING_FAIL_DIALOG");
                    break;
                case DISMISS_SCANNING_DIALOG:
                    Log.i(TAG, "DISMISS_SCANNING_DIALOG");
                    break;
                case DISMISS_SETTING_DIALOG:
                    Log.i(TAG, "DISMISS_SETTING_DIALOG");
                    break;
            }
        }
    };

    /**
     * 发送隐藏对话框的消息
     */
    final void hideDialog(int what) {
        // Behaves exactly like openDialog; the message code alone decides the effect. Nothing is
        // posted once the activity is finishing.
        if (!isFinishing()) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * 发送显示对话框的消息
     */
    final void openDialog(int what) {
        if (!isFinishing()) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * 发送显示对话框的消息，3S后发送隐藏消息
     */
    final void openTipDialog(int what) {
        // Posts the code, then posts DISMISS_DIALOG 3000 ms later. For example,
        // SHOW_SETTING_SUCCESS_DIALOG at t=0 is followed by DISMISS_DIALOG at t=3 s, one second
        // before setWiFiInfo opens the success screen.
        if (!isFinishing()) {
            handler.sendEmptyMessage(what);
            Message msg = new Message();
            msg.what = DISMISS_DIALOG;
            handler.sendMessageDelayed(msg, 3 * 1000);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left) {
            finish();
        } else if (id == R.id.tv_old_model) { //旧模式配置界面
            Intent intent = new Intent(this, WifiSetting2Activity.class);
            startActivity(intent);
        } else if (id == R.id.tv_setting) { //打开系统WiFi设置界面
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (id == R.id.wifi_name) {
            // 点击输入框不做处理
        } else if (id == R.id.tv_right) { //保存/执行重新设置Wi-Fi操作
            doSave();
        } else if (id == R.id.iv_arrow) {
            // The arrow also re-runs the prerequisite chain. The keyboard is hidden first so it
            // does not cover the list, and the popup opens only if at least one name has been
            // collected.
            checkNetWorkPermission();
            hideSoftKeyboard(wifiName);
            showListPopup();
        }
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 检查输入并开始配置底座WiFi
     */
    private void doSave() {
        // Input is read only when all prerequisites pass; otherwise the tap just triggers the next
        // remedy step.
        if (checkNetWorkPermission()) {
            wifiNameMsg = wifiName.getText().toString();
            wifiPasswordMsg = wifiPassword.getText().toString();
            if (TextUtils.isEmpty(wifiNameMsg)) {
                ToastUtils2.showToast(this, "请填写WiFi名称");
            } else if (TextUtils.isEmpty(wifiPasswordMsg)) {
                ToastUtils2.showToast(this, "请填写WiFi密码");
            } else {
                // On the base's own network, the details are sent straight away. Otherwise
                // scanWiFi must find and join that network before sending.
                if (wiFiHelper.isWifiConnected() && wiFiHelper.isConnectedTo("FitPatch-H1")) {
                    Log.i(TAG, "已连接底座");
                    openDialog(SHOW_SETTING_DIALOG);
                    setWiFiInfo();
                } else {
                    Log.i(TAG, "扫描底座WiFi ");
                    scanWiFi();
                }
            }
        }
    }

    /**
     * 进行WiFi的通信
     */
    public void setWiFiInfo() {
        Log.i(TAG, "WiFi连接了？ " + wiFiHelper.isNetworkConnected());
        // Waits for connectivity by re-invoking itself through the handler every 2000 ms. There is
        // no retry limit, so it keeps polling until the helper reports a connection.
        if (!wiFiHelper.isNetworkConnected()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setWiFiInfo();
                }
            }, 2000);
            return;
        }
        // Socket work runs on a new thread because network I/O is not allowed on the main thread,
        // and the postDelayed retry above calls this method on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;//创建客户端Socket
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    socket = new Socket();
                    SocketAddress endPoint =
                            new InetSocketAddress(LienBaseApplication.WiFi_AP_IP, LienBaseApplication.WiFi_AP_PORT);
                    //连接底座
                    Log.i(TAG, "开始连接 socket");
                    // The connect waits at most 15 s and each read at most 30 s. A timeout throws
                    // and ends in the failure branch below.
                    socket.connect(endPoint, 15000);
                    socket.setSoTimeout(30 * 1000);
                    Log.i(TAG, "连接成功");
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                    PrintWriter out = new PrintWriter(outputStream, true);
                    //发送底座数据
                    String message = "SSID:" + URLDecoder.decode(wifiNameMsg, "UTF-8") + ","
                            + "KEY:" + wifiPasswordMsg + ","
                            + "IP:" + BasicService.IP + ","
                            + "PORT:" + BasicService.PORT + ";";
                    // The payload is comma-separated key:value pairs ending in a semicolon, for
                    // example SSID:home,KEY:pw,IP:<ip>,PORT:<port>; with IP and PORT taken from
                    // BasicService. The name is URL-decoded first, so a typed %20 or + is sent as
                    // a space, while the password is sent exactly as typed.
                    out.write(message);
                    // PrintWriter auto-flush applies only to println, printf and format, so write
                    // needs this explicit flush to push the bytes out.
                    out.flush();
                    // The password is replaced by asterisks before the message is logged.
                    Log.i(TAG, "发送底座 " + message.replace("KEY:" + wifiPasswordMsg + ",", "KEY:***,"));
                    // Reads the reply in chunks of up to 12 bytes. The loop ends only when a chunk
                    // contains OK, when the stream ends (a negative count turned into an
                    // IOException), or when a read times out.
                    byte[] buff = new byte[12];
                    //等待接收底座OK数据
                    while (true) {
                        int count = inputStream.read(buff);
                        Log.i(TAG, "read " + count);
                        if (count < 0) {
                            throw new IOException("socket closed");
                        }
                        String str = new String(buff);
                        Log.i(TAG, "底座返回 " + str);
                        if (str.contains("OK")) {
                            Log.i(TAG, "底座配置成功 ");
                            // Success path: shuts down both directions here, and the finally block
                            // then closes the streams and the socket.
                            socket.shutdownInput();
                            socket.shutdownOutput();
                            // After the dismiss and success codes are posted, the success screen
                            // opens 4000 ms later from the handler; this activity is not finished,
                            // so it stays underneath.
                            hideDialog(DISMISS_SETTING_DIALOG);
                            openTipDialog(SHOW_SETTING_SUCCESS_DIALOG);
                            //延迟跳转到配置成功界面
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "跳到配置成功界面");
                                    Intent intent = new Intent(WifiSettingActivity.this, WifiSettingSuccessActivity.class);
                                    startActivity(intent);
                                }
                            }, 4000);
                            break;
                        }
                    }
                    Log.i(TAG, "读取循环结束");
                } catch (Exception e) {
                    // Any exception from connecting, decoding, reading or a timeout lands here and
                    // posts the dismiss and failure codes.
                    Log.e(TAG, e.getMessage());
                    hideDialog(DISMISS_SETTING_DIALOG);
                    openTipDialog(SHOW_SETTING_FAIL_DIALOG);
                    Log.i(TAG, "配置失败 ");
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                            Log.i(TAG, "释放输出流");
                        }
                        if (inputStream != null) {
                            inputStream.close();
                            Log.i(TAG, "释放输入流");
                        }
                        socket.close();
                        Log.i(TAG, "关闭socket");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();

    }

    /**
     * Binds the popup to wifiNameList through wifiAdapter. It is anchored to the name field and
     * shifted up by the top-margin dimension. Picking a row copies that SSID into the name field
     * and closes the popup.
     */
    private void initListPopup() {
        listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.wifi_drop_dow_list_bg));
        wifiAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, wifiNameList);
        listPopupWindow.setAdapter(wifiAdapter);
        listPopupWindow.setHeight((int) getResources().getDimension(R.dimen.wifi_pop_height));
        listPopupWindow.setAnchorView(wifiName);
        listPopupWindow.setModal(true);
        listPopupWindow.setVerticalOffset((int) -getResources().getDimension(R.dimen.wifi_popup_list_margin_top));
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wifiName.setText(wifiNameList.get(position));
                listPopupWindow.dismiss();
            }
        });
    }

    private void showListPopup() {
        // An empty list means no scan result has arrived yet, so nothing opens.
        if (wifiNameList != null && wifiNameList.size()>0){
            listPopupWindow.show();
        }
    }

    /**
     * 检测到周围WiFi环境中存在底座配置的WiFi，则进行操作
     */
    private void scanWiFi() {
        openDialog(SHOW_SCANNING_DIALOG);
        //搜索Wi-Fi线程
        new Thread() {
            @Override
            public void run() {
                super.run();
                ScanResult myScanResult = null;
                // Polls up to 20 times at 3000 ms intervals, about 60 s in the worst case, reading
                // the latest scanResultList each time. The receiver keeps that list fresh by
                // requesting a new scan 3 s after every result.
                for (int i = 0;i<20; i++) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "扫描 " + i);
                    //若扫描到底座WiFi，停止搜索
                    for (ScanResult scanResult : scanResultList) {
                        // Double quotes are removed so the name matches whether or not it is
                        // reported quoted.
                        String currentWiFiName = scanResult.SSID.replace("\"", "");
                        if (!TextUtils.isEmpty(currentWiFiName) && currentWiFiName.equals("FitPatch-H1")) {//底座WiFi的名字
                            Log.e(TAG, "找到了底座WiFi " + currentWiFiName);
                            myScanResult = scanResult;
                            break;
                        }
                    }
                    if (myScanResult!=null) {
                        break;
                    }
                }
                Log.i(TAG, "隐藏扫描对话框");
                hideDialog(DISMISS_SCANNING_DIALOG);
                //连接该WiFi，并发送WiFi信息给底座
                if (myScanResult != null) {
                    // Joining the network and sending the details run on a further thread, so this
                    // polling thread ends here.
                    new Thread(new SetWiFiRunnable(myScanResult)).start();
                } else {
                    //未找到底座WiFi，显示失败对话框
                    openDialog(SHOW_SCANNING_FAIL_DIALOG);
                }
            }
        }.start();
    }

    /**
     * WiFi广播接受者
     */
    class WiFiStateReceiver extends BroadcastReceiver {

        private WiFiStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION://扫描完成
                    //获取扫描结果
                    scanResultList = wifiManager.getScanResults();
                    //处理扫描结果
                    for (ScanResult scanResult : scanResultList) {
                        String currentWiFiName = scanResult.SSID.replace("\"", "");
                        if (!TextUtils.isEmpty(currentWiFiName) && wifiNameSet.add(currentWiFiName)) {
                            wifiNameList.add(currentWiFiName);
                        }
                    }
                    // Safe to notify the adapter here because onReceive runs on the main thread.
                    // The delayed scan request below keeps results arriving every few seconds
                    // while the receiver is registered, and scanWiFi's polling relies on this.
                    wifiAdapter.notifyDataSetChanged();
                    //3秒后重新扫描WiFi
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wifiManager.startScan();
                        }
                    }, 3000);
                    break;
            }
        }
    }

    /**
     * Joins the base network from a scan result, making up to 10 attempts with 2000 ms pauses
     * between them, about 20 s of waiting at most. It then either hands off to setWiFiInfo or
     * posts the fail code.
     */
    class SetWiFiRunnable implements Runnable {
        ScanResult scanResult;
        public SetWiFiRunnable(ScanResult scanResult) {
            this.scanResult = scanResult;
        }

        @Override
        public void run() {
            //连接底座WiFi
            Log.i(TAG, "连接底座WiFi");
            boolean isConnected = false;
            //底座WiFi的密码
            int retry = 0;
            while (retry < 10) {
                isConnected = wiFiHelper.connectToWifi(scanResult, "012345678");
                if (isConnected) {
                    break;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                retry++;
            }
            //隐藏扫描对话框
            Log.i(TAG, "隐藏搜索底座WiFi对话框");
            // DISMISS_SCANNING_DIALOG is posted here as well as by scanWiFi when its polling ends.
            hideDialog(DISMISS_SCANNING_DIALOG);
            if (isConnected) {
                //显示对话框
                Log.i(TAG, "显示正在配置i对话框");
                // setWiFiInfo is called from this worker thread; it then waits for connectivity
                // and opens the socket on its own thread.
                openDialog(SHOW_SETTING_DIALOG);
                //向底座提供配置的WiFi信息
                setWiFiInfo();
            } else {
                //显示连接失败
                Log.i(TAG, "连接底座WiFi失败");
                openDialog(SHOW_SCANNING_FAIL_DIALOG);
            }
        }
    }
}
