/*
 * Lets the user send home Wi‑Fi credentials to a charging stand in one of two modes, chosen by the
 * "new_wifi_set" intent extra and kept in isNew. When isNew is non‑zero, the flow runs over
 * Bluetooth LE. The network list comes from the device through getWifiList, and save runs setPara
 * then sendConn, with each BleManager callback posting a message code to the main-thread handler,
 * which updates the UI. When isNew is 0, the list comes from the phone's own scan results, and
 * save pushes the credentials with WifiConfigSender while the phone is joined to the device's
 * "FitPatch-H1" access point. Timeouts are kept by flags (isSuccess, isReturnWifiList) that
 * delayed runnables check.
 */
package com.obvifen.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;

import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.obvifen.R;
import com.obvifen.ble.BleCommand;
import com.obvifen.ble.BleManager;
import com.obvifen.ble.BleResponse;
import com.obvifen.ble.BleResponseCallback;
import com.obvifen.event.BluetoothStateEvent;
import com.obvifen.sdk.e.WifiConfigSender;
import com.obvifen.service.ws.BasicService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.EcgUtil;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiSetting3Activity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title_name, tv_right;
    private ImageView iv_left, iv_right;

    private Button saveBtn;

    private ImageView iv_arrow;

    private TextView tv_step4;
    /**
     * WIFI 名称
     */

    EditText wifiName;
    /**
     * 密码
     */

    private EditText wifiPassword;
    /**
     * Mode switch read once in onCreate: 0 selects the phone-scan and access-point path, and any
     * other value selects the Bluetooth LE path.
     */
    private int isNew;

    /**
     * 获取的WIFI 名称
     */
    String wifiNameMsg;

    /**
     * 获取的密码
     */
    String wifiPasswordMsg;

    private NetworkInfo wifiNetworkInfo;
    private WifiManager wifiManager;

    ValueAnimator valueAnimator;

    /**
     * Backing list of wifiAdapter. It is edited in place so that notifyDataSetChanged makes the
     * popup show the new entries; names are kept unique by contains checks before each add.
     */
    ArrayList<String> wifiNameList = new ArrayList<>();

    /**
     * Message codes for handler. SET_PARA, CONN_TEST and GET_WIFI_LIST report the device's reply
     * to a command, while the WRITE_ codes only report whether the command bytes were written to
     * the link.
     */
    private final int SET_PARA_SUCCESS = 1;
    private final int SET_PARA_FAIL = 2;
    private final int CONN_TEST_SUCCESS = 3;
    private final int CONN_TEST_FAIL = 4;
    private final int GET_WIFI_LIST_SUCCESS = 5;
    private final int GET_WIFI_LIST_FAIL = 6;
    private final int WRITE_GET_WIFI_LIST_SUCCESS = 7;
    private final int WRITE_GET_WIFI_LIST_FAIL = 8;
    private final int WRITE_SET_PARA_SUCCESS = 9;
    private final int WRITE_SET_PARA_FAIL = 10;
    private final int WRITE_CONN_TEST_SUCCESS = 11;
    private final int WRITE_CONN_TEST_FAIL = 12;

    ListPopupWindow listPopupWindow;

    ArrayAdapter wifiAdapter;

    /**
     * Runs on the main thread, so BLE callbacks and timeout runnables post codes here rather than
     * touching views themselves.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // onDestroy sets listPopupWindow to null, so this check drops any reply that arrives
            // after the screen is gone instead of showing toasts or starting screens.
            if (null == listPopupWindow) {
                return;
            }
            switch (msg.what) {
                case SET_PARA_SUCCESS:
                    // Parameter setup succeeded, so the second step starts: sendConn asks the
                    // device to join the network.
                    sendConn();
                    break;
                case SET_PARA_FAIL:
                    endLoad();
                    // Messages posted with sendEmptyMessage, such as the 60 s watchdog, carry no
                    // "data" entry, so setParaResult is null and the timeout text is shown.
                    Bundle b = msg.getData();
                    byte[] setParaResult = b.getByteArray("data");
                    if (null == setParaResult) {
                        Toast.makeText(WifiSetting3Activity.this, "设置超时", Toast.LENGTH_SHORT).show();
                    } else {
                        // The first reply byte is a status code. Values 1 to 6 each map to their
                        // own message (hardware, password, SSID not found, no IP, server,
                        // backend), and any other value falls to the generic retry text.
                        if (setParaResult[0] == 1) {
                            Toast.makeText(WifiSetting3Activity.this, "硬件错误", Toast.LENGTH_SHORT).show();
                        } else {
                            if (setParaResult[0] == 2) {
                                Toast.makeText(WifiSetting3Activity.this, "密码错误，请重试", Toast.LENGTH_SHORT).show();
                            } else {
                                if (setParaResult[0] == 3) {
                                    Toast.makeText(WifiSetting3Activity.this, "搜索不到目标WiFi", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (setParaResult[0] == 4) {
                                        Toast.makeText(WifiSetting3Activity.this, "不能获取ip", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (setParaResult[0] == 5) {
                                            Toast.makeText(WifiSetting3Activity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (setParaResult[0] == 6) {
                                                Toast.makeText(WifiSetting3Activity.this, "连接后台失败", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(WifiSetting3Activity.this, "设置参数失败，请重试", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case CONN_TEST_SUCCESS:
                    endLoad();
                    // Clears the manager's connected flag because sendConn's success callback has
                    // already called disconnect() before posting this code.
                    BleManager.getInstance().connected = false;
                    Toast.makeText(WifiSetting3Activity.this, "充电座WiFi设置成功", Toast.LENGTH_SHORT).show();
                    // Finishes this screen before launching the success screen, so Back from the
                    // success screen does not return to the form.
                    WifiSetting3Activity.this.finish();
                    Intent intent = new Intent(WifiSetting3Activity.this, WifiSettingSuccessActivity.class);
                    startActivity(intent);

                    break;
                case CONN_TEST_FAIL:
                    endLoad();
                    Bundle connResultBundle = msg.getData();
                    // Uses the same status-code table as SET_PARA_FAIL, read from the "connResult"
                    // key that sendConn's fail callback sets.
                    byte[] connResult = connResultBundle.getByteArray("connResult");
                    if (connResult[0] == 1) {
                        Toast.makeText(WifiSetting3Activity.this, "硬件错误", Toast.LENGTH_SHORT).show();
                    } else {
                        if (connResult[0] == 2) {
                            Toast.makeText(WifiSetting3Activity.this, "密码错误，请重试", Toast.LENGTH_SHORT).show();
                        } else {
                            if (connResult[0] == 3) {
                                Toast.makeText(WifiSetting3Activity.this, "搜索不到目标WiFi", Toast.LENGTH_SHORT).show();
                            } else {
                                if (connResult[0] == 4) {
                                    Toast.makeText(WifiSetting3Activity.this, "不能获取ip", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (connResult[0] == 5) {
                                        Toast.makeText(WifiSetting3Activity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (connResult[0] == 6) {
                                            Toast.makeText(WifiSetting3Activity.this, "连接后台失败", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(WifiSetting3Activity.this, "连接测试失败，请重试", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case GET_WIFI_LIST_SUCCESS:
                    endLoad();
                    Bundle data = msg.getData();
                    // Takes the list built in getWifiList's response callback from the bundle.
                    // showListPopup opens the popup here because the arrow click found the list
                    // still empty.
                    wifiNameList = data.getStringArrayList("nameList");
                    showListPopup();
                    wifiAdapter.notifyDataSetChanged();
                    Toast.makeText(WifiSetting3Activity.this, "WiFi列表刷新成功", Toast.LENGTH_SHORT).show();
                    break;
                case GET_WIFI_LIST_FAIL:
                    endLoad();
                    Toast.makeText(WifiSetting3Activity.this, "WiFi列表刷新失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case WRITE_GET_WIFI_LIST_SUCCESS:
                    Toast.makeText(WifiSetting3Activity.this, "扫描WiFi列表指令写入成功", Toast.LENGTH_SHORT).show();
                    break;
                case WRITE_GET_WIFI_LIST_FAIL:
                    Toast.makeText(WifiSetting3Activity.this, "扫描WiFi列表指令写入失败", Toast.LENGTH_SHORT).show();
                    break;
                case WRITE_SET_PARA_SUCCESS:
                    Toast.makeText(WifiSetting3Activity.this, "设置参数指令写入成功", Toast.LENGTH_SHORT).show();
                    break;
                case WRITE_SET_PARA_FAIL:
                    Toast.makeText(WifiSetting3Activity.this, "设置参数指令写入失败", Toast.LENGTH_SHORT).show();
                    break;
                case WRITE_CONN_TEST_SUCCESS:
                    Toast.makeText(WifiSetting3Activity.this, "连接网络测试指令写入成功", Toast.LENGTH_SHORT).show();
                    break;
                case WRITE_CONN_TEST_FAIL:
                    Toast.makeText(WifiSetting3Activity.this, "连接网络测试指令写入失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Wires the shared title bar: back arrow closes the screen and the right icon is hidden.
     */
    private void initTitleBar() {
        iv_left = findViewById(R.id.iv_left);
        tv_title_name = findViewById(R.id.tv_title_name);
        iv_right = findViewById(R.id.iv_right);
        tv_right = findViewById(R.id.tv_right);

        tv_title_name.setText(R.string.fitpatch_charging_stand_wifi_setting);
        iv_left.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);

        View title = findViewById(R.id.fg_title_layout);
        ViewStyleUtils.applyTitleStyleDual(title, iv_left, tv_title_name, tv_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_setting3_layout);
        wifiName = findViewById(R.id.wifi_name);
        wifiPassword = findViewById(R.id.wifi_password);

        iv_arrow = findViewById(R.id.iv_arrow);
        tv_step4 = findViewById(R.id.tv_step4);

        saveBtn = findViewById(R.id.save_btn);

        saveBtn.setOnClickListener(this);

        iv_arrow.setOnClickListener(this);

        // Defaults to 0 when the extra is absent, which selects the access-point path.
        isNew = getIntent().getIntExtra("new_wifi_set", 0);

        if (0 != isNew) {
            tv_step4.setText(R.string.wifi_setting4_1);
        } else {
            tv_step4.setText(R.string.wifi_setting4);
        }

        initTitleBar();

        // 初始化下拉
        initListPopup();

        // The screen closes at once when isGPSEnable reports false; the toast tells the user GPS
        // is needed for this feature.
        if (!isGPSEnable()) {
            ToastUtils2.showToast(this, "打开GPS之后，可正常使用此功能");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
        // 获取WIFI服务
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // wifiManager is fetched here rather than in onCreate, so every onClick and save call that
        // reads it runs after at least one onResume.
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        wifiNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_left) {
            this.finish();
        } else if (i == R.id.iv_arrow) {

            // Access-point mode merges the phone's last scan results into the list. Quotes are
            // stripped from SSIDs, and empty or duplicate names are skipped.
            if (0 == isNew) {
                List<ScanResult> scanResults = wifiManager.getScanResults();
                Log.i("", "getScanResults().size()=======" + scanResults.size());
                for (ScanResult scanResult : scanResults) {
                    String name = scanResult.SSID.replace("\"", "");
                    if (!TextUtils.isEmpty(name) && !wifiNameList.contains(name)) {
                        wifiNameList.add(name);
                    }

                }
                for (String name : wifiNameList) {
                    Log.e("wifiNameList", "name---" + name);
                }
                // Drops the device's own access-point name, since that network is the one the
                // phone must join, not a target for the device.
                if (wifiNameList.contains("FitPatch-H1")) {
                    wifiNameList.remove("FitPatch-H1");
                }
                wifiAdapter.notifyDataSetChanged();
            } else {
                // Bluetooth mode rebuilds the list from the device's reply. The 100 ms delay lets
                // the loading dialog show before the command goes out.
                wifiNameList.clear();
                startLoading("正在获取WiFi列表");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWifiList();
                    }
                }, 100);
            }
            hideSoftKeyboard(wifiName);
            // In Bluetooth mode the list was just cleared, so this call shows nothing; the popup
            // opens later on GET_WIFI_LIST_SUCCESS.
            showListPopup();
        } else if (i == R.id.save_btn) {
            // Bluetooth mode checks its inputs here. For example, a 7-character password is
            // refused, while 8 or more characters start setPara after a 1 s delay behind the
            // loading dialog.
            if (0 != isNew) {
                wifiNameMsg = wifiName.getText().toString();
                wifiPasswordMsg = wifiPassword.getText().toString();

                if (TextUtils.isEmpty(wifiNameMsg)) {
                    ToastUtils2.showToast(WifiSetting3Activity.this, "请填写WiFi名称");
                } else if (TextUtils.isEmpty(wifiPasswordMsg)) {
                    ToastUtils2.showToast(WifiSetting3Activity.this, "请填写WiFi密码");
                } else if (wifiPasswordMsg.length() < 8) {
                    ToastUtils2.showToast(WifiSetting3Activity.this, "密码不能少于8位");
                } else {
                    startLoading("正在配置");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setPara();
                        }
                    }, 1000);

                }
            } else {
                save();
            }
        }
    }

    /**
     * Builds the dropdown once, over wifiNameList, anchored under the name field. The negative
     * vertical offset pulls it up by wifi_popup_list_margin_top, and a tap copies the chosen name
     * into the field.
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


    /**
     * Access-point mode: checks that the name and password are non-empty, then needs the phone's
     * current SSID, quotes removed, to equal "FitPatch-H1" before sending.
     */
    private void save() {


        wifiNameMsg = wifiName.getText().toString();
        wifiPasswordMsg = wifiPassword.getText().toString();

        if (TextUtils.isEmpty(wifiNameMsg)) {
            ToastUtils2.showToast(WifiSetting3Activity.this, "请填写WiFi名称");
        } else if (TextUtils.isEmpty(wifiPasswordMsg)) {
            ToastUtils2.showToast(WifiSetting3Activity.this, "请填写WiFi密码");
        } else {

            String nowWifi = wifiManager.getConnectionInfo().getSSID().replace("\"", "");

            Log.i("SetWifi", "当前连接的WiFi名称======" + nowWifi);
            if (!TextUtils.isEmpty(nowWifi) && nowWifi.equals("FitPatch-H1")) {
                // WifiConfigSender works on a fresh single-thread executor so the network send
                // stays off the main thread. Its callbacks switch back with runOnUiThread before
                // touching toasts or starting activities.
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        WifiConfigSender wifiConfigSender = new WifiConfigSender();
                        wifiConfigSender.sendConfig(LienBaseApplication.WiFi_AP_IP, LienBaseApplication.WiFi_AP_PORT, wifiNameMsg, wifiPasswordMsg, new WifiConfigSender.SendCallback() {
                            @Override
                            public void onSuccess(String result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils2.showToast(WifiSetting3Activity.this, getString(R.string.wifi_set_ok));
                                        Intent intent = new Intent(WifiSetting3Activity.this, WifiSettingSuccessActivity.class);
                                        startActivity(intent);
                                    }

                                });

                            }

                            @Override
                            public void onFailure(Throwable e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils2.showToast(WifiSetting3Activity.this, getString(R.string.wifi_set_error));
                                    }
                                });

                                // On failure the screen closes after the error toast is queued.
                                finish();
                            }
                        });
                    }
                });
            } else ToastUtils2.showToast(this, "请设置WiFi为“FitPatch-H1”");
        }
    }


    public void hideSoftKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Does nothing while the list is empty, so an empty popup never appears.
     */
    final void showListPopup() {
        if (null != listPopupWindow && null != wifiNameList && wifiNameList.size() > 0) {
            listPopupWindow.show();
        }
    }

    /**
     * Counts packet writes that BleManager reports as written, so WRITE_SET_PARA_SUCCESS is posted
     * once, when the count reaches packNum.
     */
    int setParaFlag;

    /**
     * Set by any device reply, success or fail, so the 60 s watchdog in setPara stays quiet once
     * the device has answered.
     */
    boolean isSuccess;

    /** Holds the watchdog of the attempt in flight; a new attempt drops the earlier one. */
    final Handler setParaTimeoutHandler = new Handler();

    /**
     * Sends the credentials and server address to the device over BLE in 15-byte packets. A reply
     * posts SET_PARA_SUCCESS or SET_PARA_FAIL; with no reply within 60 s, the watchdog posts
     * SET_PARA_FAIL instead.
     */
    final void setPara() {
        // Both counters are reset per attempt, because a retry reuses the same fields.
        setParaFlag = 0;
        isSuccess = false;
        setParaTimeoutHandler.removeCallbacksAndMessages(null);
        setParaTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isSuccess) {
                    endLoad();
                    Log.e("wifi  ", "参数设置 超时------");
                    handler.sendEmptyMessage(SET_PARA_FAIL);
                }
            }
        }, 60 * 1000);
        List<byte[]> wifiInfo = new ArrayList<>();
        String ssid = "SSID:";
        String key = wifiPasswordMsg;
        String domain = BasicService.BASEURL_Stream1;
        String port = "80";
        // The payload is plain text of the form
        // "SSID:<name>,KEY:<password>,DOMAIN:<domain>,PORT:80", encoded with the platform default
        // charset.
        String kdp = ",KEY:" + key + ",DOMAIN:" + domain + ",PORT:" + port;
        // Length is counted in bytes, not characters, so multi-byte SSIDs size the array
        // correctly.
        int len = ssid.getBytes().length + wifiNameMsg.getBytes().length + kdp.getBytes().length;
        byte[] infoBy = new byte[len];//数据包的字节数组
        int index = 0;
        for (int i = 0; i < ssid.getBytes().length; i++) {
            infoBy[index] = ssid.getBytes()[i];
            index++;
        }
        for (int ii = 0; ii < wifiNameMsg.getBytes().length; ii++) {
            infoBy[index] = wifiNameMsg.getBytes()[ii];
            index++;
        }
        for (int iii = 0; iii < kdp.getBytes().length; iii++) {
            infoBy[index] = kdp.getBytes()[iii];
            index++;
        }
        // 每包15字节
        final int packNum;
        if (infoBy.length <= 15) {
            packNum = 1;
        } else {
            // Integer division plus one. For example, a 40-byte payload gives 40 / 15 + 1 = 3
            // packets.
            packNum = infoBy.length / 15 + 1;
        }
        Log.e("wifi info++++++++++", "infoBy.length=========" + infoBy.length + "++++++packNum---" + packNum);
        if (packNum > 1) {
            for (int i = 0; i < packNum; i++) {
                byte[] mByte = new byte[15];
                // Bytes still left from packet i onward. For the 40-byte case, packet 2 gets leng
                // = 10, so it copies 10 bytes and leaves the rest of its 15 bytes as zero.
                int leng = infoBy.length - i * 15;
                if (leng < 15) {
                    System.arraycopy(infoBy, i * 15, mByte, 0
                            , leng);
                } else {
                    System.arraycopy(infoBy, i * 15, mByte, 0
                            , 15);
                }
                wifiInfo.add(mByte);
            }

            for (int i = 0; i < wifiInfo.size(); i++) {
                final BleCommand setPara = new BleCommand();
                // setPacket receives the total count and the packet index, so the device can place
                // each chunk and know when the set is complete.
                setPara.setPacket(packNum, wifiInfo.get(i), i);
                try {
                    // Waits 200 ms before each write to space the packets apart; the sleep runs on
                    // the thread that called setPara.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BleManager.getInstance().sendCommand(setPara, new BleManager.BleManagerCallback() {
                    @Override
                    public void success() {
                        setParaFlag++;
                        if (setParaFlag == packNum) {
                            handler.sendEmptyMessage(WRITE_SET_PARA_SUCCESS);
                        }
                    }

                    @Override
                    public void fail() {
                        handler.sendEmptyMessage(WRITE_SET_PARA_FAIL);
                    }
                }, new BleResponseCallback() {
                    @Override
                    public void success(BleResponse receiveData) {
                        // One reply stands for the whole packet set, and it marks the attempt
                        // answered so the watchdog stays quiet.
                        isSuccess = true;
                        handler.sendEmptyMessage(SET_PARA_SUCCESS);
                        Log.e("wifi info******", "success---");
                    }

                    @Override
                    public void fail(BleResponse receiveData) {
                        isSuccess = true;
                        // The reply's data is passed through under "data", and the handler reads
                        // its first byte as the status code.
                        byte[] data = receiveData.getData();
                        android.os.Message msg = new android.os.Message();
                        msg.what = SET_PARA_FAIL;
                        Bundle bundle = new Bundle();
                        bundle.putByteArray("data", data);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        Log.e("wifi info******", "fail---");
                    }
                });
            }
        } else {
            // A payload of 15 bytes or less goes out as a single packet with index 0.
            final BleCommand setPara = new BleCommand();
            setPara.setPacket(packNum, infoBy, 0);
            BleManager.getInstance().sendCommand(setPara, new BleManager.BleManagerCallback() {
                @Override
                public void success() {
                    handler.sendEmptyMessage(WRITE_SET_PARA_SUCCESS);
                }

                @Override
                public void fail() {
                    handler.sendEmptyMessage(WRITE_SET_PARA_FAIL);
                }
            }, new BleResponseCallback() {
                @Override
                public void success(BleResponse receiveData) {
                    isSuccess = true;
                    handler.sendEmptyMessage(SET_PARA_SUCCESS);
                    Log.e("wifi info******", "success---");
                }

                @Override
                public void fail(BleResponse receiveData) {
                    isSuccess = true;
                    // This branch posts no bundle, so the handler shows the timeout text instead
                    // of a status-specific message.
                    handler.sendEmptyMessage(SET_PARA_FAIL);
                    Log.e("wifi info******", "fail---");
                }
            });
        }
    }


    /**
     * Second step after setPara: tells the device to join the configured network. On success, the
     * BLE link is closed before CONN_TEST_SUCCESS is posted, and on failure the reply bytes go to
     * the handler under "connResult".
     */
    final void sendConn() {
        BleCommand wifiConn = new BleCommand();
        wifiConn.connectNetwork();
        BleManager.getInstance().sendCommand(wifiConn, new BleManager.BleManagerCallback() {
            @Override
            public void success() {
                handler.sendEmptyMessage(WRITE_CONN_TEST_SUCCESS);
            }

            @Override
            public void fail() {
                handler.sendEmptyMessage(WRITE_CONN_TEST_FAIL);
            }
        }, new BleResponseCallback() {
            @Override
            public void success(BleResponse receiveData) {
                BleManager.getInstance().disconnect();
                handler.sendEmptyMessage(CONN_TEST_SUCCESS);
                Log.e("wifi ******", "sendConnectNetwork success---");
            }

            @Override
            public void fail(BleResponse receiveData) {
                byte[] connResult = receiveData.getData();
                android.os.Message msg = new android.os.Message();
                msg.what = CONN_TEST_FAIL;
                Bundle bundle = new Bundle();
                bundle.putByteArray("connResult", connResult);
                msg.setData(bundle);
                handler.sendMessage(msg);
                Log.e("wifi ******", "sendConnectNetwork  fail---");

            }
        });
    }

    // 获取WIFI列表

    boolean isReturnWifiList;

    /**
     * Asks the device for its visible networks and rebuilds wifiNameList from a reply that may
     * arrive in several packets. With no first reply within 5 s, GET_WIFI_LIST_FAIL is posted.
     */
    final void getWifiList() {
        // Any reply packet sets this flag, so the 5 s check only fires when the device never
        // answers at all.
        isReturnWifiList = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isReturnWifiList) {
                    Log.e("wifi  ", "获取WiFi列表 超时------");
                    handler.sendEmptyMessage(GET_WIFI_LIST_FAIL);
                }
            }
        }, 1000 * 5);
        BleCommand getWifiList = new BleCommand();
        getWifiList.buildWifiListCommand();
        BleManager.getInstance().sendCommand(getWifiList, new BleManager.BleManagerCallback() {
            @Override
            public void success() {
                handler.sendEmptyMessage(WRITE_GET_WIFI_LIST_SUCCESS);
            }

            @Override
            public void fail() {
                handler.sendEmptyMessage(WRITE_GET_WIFI_LIST_FAIL);
            }
        }, new BleResponseCallback() {
            @Override
            public void success(BleResponse receiveData) {
                isReturnWifiList = true;
                byte[] wifiCmd = receiveData.getData();
                // Each packet's data is appended to bos until the count reaches the packet total
                // that the reply reports.
                bos.write(wifiCmd, 0, wifiCmd.length);
                wifiList = bos.toByteArray();
                packNum++;
                Log.e("wifi wifiCmd--", "packNum==" + packNum + "---receiveData.getDatapackLen()==" + receiveData.getPackLen());
                // Uses the field packNum, not setPara's local of the same name. It is reset to 0
                // here so the next request starts counting afresh.
                if (packNum >= receiveData.getPackLen()) {
                    packNum = 0;
                    result = new ArrayList<>();
                    int index = 0;
                    for (int i = 0; i < wifiList.length; i++) {
                        // Splits the joined bytes on 0x00. For example, "Home\0Office\0" yields
                        // "Home" and "Office"; bytes after the last 0x00 form no entry.
                        if (wifiList[i] == 0x00) {//按照0x00分隔
                            byte[] s = new byte[i - index];
                            System.arraycopy(wifiList, index, s, 0, i - index);
                            result.add(s);//将分割后的数据存在结果中
                            index = i + 1;
                            EcgUtil.bytesToHex(s);
                        }
                    }
                    for (byte[] name : result) {

                        String str = new String(name);
                        // Skips duplicates, empty strings and a single space. Names are decoded
                        // with the platform default charset.
                        if (!wifiNameList.contains(str) && !" ".equals(str) && !"".equals(str)) {
                            wifiNameList.add(str);
                        }
                    }
                    // Clears the buffer so the next list request does not carry over old bytes.
                    bos.reset();
                    Log.e("wifi wifiCmd--", "success--" + Arrays.toString(wifiNameList.toArray()));
                    android.os.Message msg = new android.os.Message();
                    msg.what = GET_WIFI_LIST_SUCCESS;
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("nameList", wifiNameList);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void fail(BleResponse receiveData) {
                handler.sendEmptyMessage(GET_WIFI_LIST_FAIL);
                Log.e("wifi wifiCmd--", "fail");
            }
        });
    }

    /**
     * State for assembling the multi-packet list reply in getWifiList; it persists between
     * response callbacks.
     */
    List<byte[]> result;
    byte[] wifiList;
    int packNum;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    /**
     * 消息处理
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(BluetoothStateEvent event) {
        // A state of 1 closes the screen only in Bluetooth mode; the access-point path does not
        // depend on the BLE link.
        if (event.state == 1) {
            if (0 != isNew) {
                ToastUtils2.showToast(this, "蓝牙已断开");
                finish();
            }
        }
    }

    /**
     * Shows a modal progress dialog with fixed text. Cancelling the dialog closes the whole
     * screen.
     */
    private void startLoading(String content) {
        SYSDiaLogUtils.showProgressDialog(this, SYSDiaLogUtils.SYSDiaLogType.IosType, "加载中...", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }


    boolean flag = true;

    private String[] scoreText = new String[]{".  ", ".. ", "..."};

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears every queued handler code, and setting listPopupWindow to null makes
        // handleMessage ignore any that are posted later.
        handler.removeMessages(SET_PARA_SUCCESS);
        handler.removeMessages(SET_PARA_FAIL);
        handler.removeMessages(CONN_TEST_SUCCESS);
        handler.removeMessages(CONN_TEST_FAIL);
        handler.removeMessages(GET_WIFI_LIST_SUCCESS);
        handler.removeMessages(GET_WIFI_LIST_FAIL);
        handler.removeMessages(WRITE_GET_WIFI_LIST_SUCCESS);
        handler.removeMessages(WRITE_GET_WIFI_LIST_FAIL);
        handler.removeMessages(WRITE_SET_PARA_SUCCESS);
        handler.removeMessages(WRITE_SET_PARA_FAIL);
        handler.removeMessages(WRITE_CONN_TEST_SUCCESS);
        handler.removeMessages(WRITE_CONN_TEST_FAIL);
        listPopupWindow = null;
        // Closes the BLE link when the screen goes away, whichever step the flow had reached.
        BleManager.getInstance().disconnect();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KEYCODE_UNKNOWN closes the screen, and the key is still passed on to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Dismisses the progress dialog. It is called on every terminal outcome, and the setPara
     * watchdog calls it too, before posting SET_PARA_FAIL.
     */
    final void endLoad() {
        SYSDiaLogUtils.dismissProgress();
    }

}
