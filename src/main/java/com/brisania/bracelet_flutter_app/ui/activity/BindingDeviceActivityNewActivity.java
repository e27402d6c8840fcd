/*
 * Screen that searches for nearby bands over Bluetooth LE through VPOperateManager and lists them
 * for the user to pick. initView builds the list adapter, gets the SDK manager, registers a
 * Bluetooth state listener, and runs checkPermission, which either proceeds or requests
 * permissions and starts a scan when Bluetooth is on. Scan hits arrive in mSearchResponse, where
 * they are deduplicated by MAC address, sorted and shown. The search button's text doubles as the
 * state that decides between restarting and stopping the scan. Picking a device passes the
 * DeviceInfoBean, the firmware-upgrade flag, the MAC and the name to DevicePairingActivity.
 */
package com.brisania.bracelet_flutter_app.ui.activity;

import static com.inuker.bluetooth.library.Constants.STATUS_CONNECTED;
import static com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brisania.bracelet_flutter_app.DeviceCompare;
import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.activity.OperaterActivity;
import com.brisania.bracelet_flutter_app.base.BaseRecyclerAdapter;
import com.brisania.bracelet_flutter_app.base.IBaseActivity;
import com.brisania.bracelet_flutter_app.bean.DeviceInfoBean;
import com.brisania.bracelet_flutter_app.ui.adapter.BindingDeviceActivityNewAdapter;
import com.brisania.bracelet_flutter_app.utils.ActivityUtils;
import com.brisania.bracelet_flutter_app.utils.ToastUtils;
import com.brisania.bracelet_flutter_app.utils.constant.PermissionConstants;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.inuker.bluetooth.library.Code;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.orhanobut.logger.Logger;
import com.veepoo.protocol.VPOperateManager;
import com.veepoo.protocol.listener.base.IABleConnectStatusListener;
import com.veepoo.protocol.listener.base.IABluetoothStateListener;
import com.veepoo.protocol.listener.base.IConnectResponse;
import com.veepoo.protocol.listener.base.INotifyResponse;
import com.veepoo.protocol.util.VPLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;

public class BindingDeviceActivityNewActivity extends IBaseActivity {

    @BindView(R.id.top_view)
    View top_view;
    @BindView(R.id.tv_tips)
    TextView tv_tips;
    @BindView(R.id.tv_search)
    TextView tv_search;

    @BindView(R.id.ll_have_device)
    LinearLayout ll_have_device;
    @BindView(R.id.ll_no_have_device)
    LinearLayout ll_no_have_device;

    @BindView(R.id.rv_device)
    RecyclerView rv_device;
    private BindingDeviceActivityNewAdapter adapter;

    private BluetoothManager mBManager;
    private BluetoothAdapter mBAdapter;
    private BluetoothLeScanner mBScanner;

    /**
     * mListData is handed to the adapter's constructor and notifyDataSetChanged follows each
     * change; mListAddress holds the same devices' MACs so a device reported many times during a
     * scan is added once.
     */
    private List<SearchResult> mListData = new ArrayList();
    private List<String> mListAddress = new ArrayList();

    /**
     * Set by the connect callbacks: true after a successful connect or a ready notify state, false
     * after either fails.
     */
    private boolean isStartConnecting = false;
    /**
     * Firmware-upgrade mode flag reported by a successful connect; it stays false until then, and
     * the adapter callback forwards whatever it holds to the pairing screen.
     */
    private boolean mIsOadModel;

    BluetoothLeScannerCompat mScanner;
    VPOperateManager mVpoperateManager;

    private DeviceInfoBean deviceInfoBean;


    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(top_view);
        initWhiteStatusBar();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_binding_devce;
    }

    @Override
    public boolean isEventBusEnable() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // May be null when the launching Intent has no "bean" extra; this screen only forwards it
        // and never reads it.
        deviceInfoBean =  (DeviceInfoBean)getIntent().getSerializableExtra("bean");

        adapter =new BindingDeviceActivityNewAdapter(mContext,mListData);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

            }
        });

        // The adapter reports a list position; the MAC and name at that position, plus the bean
        // and upgrade flag, go to DevicePairingActivity, and with Bluetooth off only a toast
        // appears.
        adapter.setAdapterInterface(new BindingDeviceActivityNewAdapter.AdapterInterface() {
            @Override
            public void connect(int position) {


                //蓝牙是否打开
                if (BluetoothUtils.isBluetoothEnabled()) {

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", deviceInfoBean);
                    bundle.putBoolean("isoadmodel", mIsOadModel);
                    // position indexes mListData, which is sorted in place on every scan hit; it
                    // matches the displayed row because notifyDataSetChanged follows each sort.
                    bundle.putString("mac", mListData.get(position).getAddress());
                    bundle.putString("deviceName", mListData.get(position).getName());

                    ActivityUtils.startActivityFadeWithBundle(BindingDeviceActivityNewActivity.this, DevicePairingActivity.class, bundle);

                } else {
                    Toast.makeText(mContext, "请打开蓝牙...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rv_device.setLayoutManager(new LinearLayoutManager(mContext));
        rv_device.setAdapter(adapter);

        /*初始化SDK工具类*/
        mVpoperateManager = VPOperateManager.getMangerInstance(mContext.getApplicationContext());
        mScanner = BluetoothLeScannerCompat.getScanner();

        // Turns on the SDK's debug logging each time this screen is created.
        VPLogger.setDebug(true);
        /*注册蓝牙状态广播监听*/
        mVpoperateManager.registerBluetoothStateListener(mBluetoothStateListener);

        // Ensures an empty LTEPH_GPS_1.rtcm file exists before the scan starts; on later calls an
        // existing file is left untouched.
        createFile();
        checkPermission();
    }

    /**
     * Both ids reach this method through debounced click listeners set by the view binding.
     */
    @OnClick({R.id.iv_back,R.id.tv_search})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.iv_back:

               finish();
                break;

            case R.id.tv_search:

                // The label acts as the scan state. The retry label means no scan is running, so a
                // new scan starts and the label changes to the stop wording; any other label stops
                // the scan.
                if(tv_search.getText().toString().equals("重新搜索")){
                    tv_tips.setText("正在搜索附近设备...");
                    tv_search.setText("暂不搜索");

                    createFile();
                    checkPermission();
                }else {
                    mVpoperateManager.stopScanDevice();
                    // When stopping leaves the list empty, the screen shows the not-found hint and
                    // the retry label; with devices listed, the labels are left as they are here.
                    if(adapter.datas.size() <= 0){
                        tv_tips.setText("未搜索到可用设备");
                        tv_search.setText("重新搜索");
                    }
                }
                break;
        }
    }

    /*创建LTEPH_GPS_1.rtcm文件*/
    private void createFile() {
        // The file lives under the app's own external files directory, which needs no storage
        // permission from API 19 on.
        String path = getExternalFilesDir(null) + File.separator + "LTEPH_GPS_1.rtcm";
        File file = new File(path);
        if (!file.exists()) {
            try {
                // createNewFile returns false instead of throwing if the file appears in the
                // meantime; only an IOException reaches the catch.
                file.createNewFile();
                Logger.t(TAG).i("createNewFile");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Logger.t(TAG).i("exist file");
        }
    }

    /**
     * 开启扫描
     */
    private boolean scanDevice() {

        // Both lists are cleared before each scan so results from an earlier scan don't remain and
        // deduplication starts fresh; the adapter is only notified when rows were shown.
        if (!mListAddress.isEmpty()) {
            mListAddress.clear();
        }
        if (!mListData.isEmpty()) {
            mListData.clear();
            adapter.notifyDataSetChanged();
        }

        /*检查蓝牙是否开启*/
        if (!BluetoothUtils.isBluetoothEnabled()) {
            Toast.makeText(mContext, "蓝牙没有开启", Toast.LENGTH_SHORT).show();
            // Returns true when Bluetooth is off and no scan was started, and false once
            // startScanDevice has been called; callers in this class ignore the value.
            return true;
        }
        /*扫描*/
        mVpoperateManager.startScanDevice(mSearchResponse);
        return false;
    }

    /**
     * 连接指定MAC地址
     */
    private void connectDevice(String mac, String password) {
        /*注册设备连接状态监听*/
        mVpoperateManager.registerConnectStatusListener(mac, mBleConnectStatusListener);
        /**
         * 连接设备
         */
        mVpoperateManager.connectDevice(mac, password, new IConnectResponse() {
            @Override
            public void connectState(int code, BleGattProfile profile, boolean isoadModel) {

                // Code 0 means connected; the upgrade flag is stored so the notify callback can
                // pass it on to OperaterActivity.
                if (code == 0) {
                    Logger.t(TAG).i("连接成功");
                    Logger.t(TAG).i("是否是固件升级模式=" + isoadModel);
                    mIsOadModel = isoadModel;
                    isStartConnecting = true;
                } else {
                    Logger.t(TAG).i("连接失败");
                    isStartConnecting = false;
                }
            }
        }, new INotifyResponse() {
            @Override
            public void notifyState(int state) {

                /*注意：此监听是sdk底层准备数据完毕，设备处于可操作状态;如果不是0而是其他，则是异常状态*/
                if (state == Code.REQUEST_SUCCESS) {
                    // The device accepts commands only once this notify state succeeds, so
                    // OperaterActivity is opened here rather than in connectState.
                    Logger.t(TAG).d("监听成功-可进行其他操作");
                    isStartConnecting = true;
                    Intent intent = new Intent(mContext, OperaterActivity.class);
                    intent.putExtra("isoadmodel", mIsOadModel);
                    intent.putExtra("deviceaddress", mac);
                    startActivity(intent);
                } else {
                    Logger.t(TAG).d("监听失败，重新连接");
                    isStartConnecting = false;
                    ToastUtils.showToast(mContext,"链接失败，请重新连接...");
                }
            }
        });
    }


    /**
     * @ SearchResponse:搜索结果监听
     */
    final private SearchResponse mSearchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            Logger.t(TAG).d(TAG + "------onSearchStarted");
        }

        @Override
        public void onDeviceFounded(final SearchResult device) {
            // Results can arrive off the UI thread, so both list changes and view updates are
            // posted with runOnUiThread, keeping every change to the lists on the UI thread with
            // the adapter.
            Logger.t(TAG).d(String.format("device for %s-%s-%d", device.getName(), device.getAddress(), device.rssi));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A MAC already seen is skipped, but the list is still re-sorted and
                    // refreshed. For example, three reports from one band and one from another
                    // leave two rows.
                    if (!mListAddress.contains(device.getAddress())) {
                        mListData.add(device);
                        mListAddress.add(device.getAddress());
                    }
                    // DeviceCompare sets the order; sorting in place on every hit keeps rows and
                    // click positions aligned.
                    Collections.sort(mListData, new DeviceCompare());
                    adapter.notifyDataSetChanged();

                    // Once at least one device is listed, the empty-state layout is hidden;
                    // nothing in this class shows it again.
                    if(adapter.datas.size() > 0){
                        tv_tips.setText("搜索到附近可用设备");
                        ll_no_have_device.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onSearchStopped() {
            Logger.t(TAG).i("onSearchStopped");

            // A scan that ends with nothing found changes the hint; the label always switches to
            // retry so the next click starts a new scan.
            if(adapter.datas.size() <= 0){
                tv_tips.setText("未搜索到可用设备");
            }
            tv_search.setText("重新搜索");

        }

        @Override
        public void onSearchCanceled() {
            Logger.t(TAG).i("onSearchCanceled");

            // A cancelled scan updates the screen exactly as a normal stop does.
            if(adapter.datas.size() <= 0){
                tv_tips.setText("未搜索到可用设备");
            }
            tv_search.setText("重新搜索");
        }
    };

    /**
     * 蓝牙连接监听
     */
    final private IABleConnectStatusListener mBleConnectStatusListener = new IABleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // Only these two states are logged; any other status value is ignored.
            if (status == STATUS_CONNECTED) {
                Logger.t(TAG).d("STATUS_CONNECTED");
            } else if (status == STATUS_DISCONNECTED) {
                Logger.t(TAG).d("STATUS_DISCONNECTED");
            }
        }
    };

    /**
     * 蓝牙监听
     */
    final private IABluetoothStateListener mBluetoothStateListener = new IABluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            // Only logs; switching Bluetooth on does not start a scan by itself.
            Logger.t(TAG).i("open=" + openOrClosed);
        }
    };

    /**
     * 检查权限
     */
    private void checkPermission() {


        Logger.t(TAG).i("Build.VERSION.SDK_INT =" + Build.VERSION.SDK_INT);
        // Runtime permissions exist from API 23 on, so at 22 and below the Bluetooth objects are
        // set up without asking, and this branch starts no scan.
        if (Build.VERSION.SDK_INT <= 22) {

            initBLE();

            return;
        }


        //检查该应用程序是否具有给定的权限
        int permision = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only coarse location is checked here, while requestPermission asks for the whole
        // PermissionConstants.Binding_Device set.
        if (permision == PackageManager.PERMISSION_GRANTED) {

            Logger.t(TAG).i("checkPermission,PERMISSION_GRANTED");
            initBLE();

            //蓝牙开启时才扫描
            if (BluetoothUtils.isBluetoothEnabled()) {
                scanDevice();
            }
        } else {
            //没有权限，向用户请求权限
            if (permision == PackageManager.PERMISSION_DENIED) {

                requestPermission();
                Logger.t(TAG).i("checkPermission,PERMISSION_DENIED");
            }
        }
    }

    private void requestPermission() {

        // When some permissions are granted but not all, checkPermission runs again; it scans if
        // coarse location is now granted and asks again otherwise. After a permanent denial, the
        // permission settings page is opened.
        XXPermissions.with(this)
                // 申请多个权限
                .permission(PermissionConstants.Binding_Device)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                        if (all) {
                            //蓝牙开启时才扫描
                            if (BluetoothUtils.isBluetoothEnabled()) {
                                scanDevice();
                            }
                        } else {
                            checkPermission();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            XXPermissions.startPermissionActivity((Context) mContext, permissions);
                        }
                    }
                });
    }

    private void initBLE() {

        // Fills the manager, adapter and scanner fields; scanning itself goes through
        // mVpoperateManager.
        mBManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBManager != null) {//获取适配器
            mBAdapter = mBManager.getAdapter();
        }
        // getBluetoothLeScanner exists only from API 21 on.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {//设备版本不低于21
            mBScanner = mBAdapter.getBluetoothLeScanner();//通过适配器获取扫描器
        }

        // With Bluetooth off, the screen goes straight to the not-found hint and retry label, so
        // the user can start a scan after turning Bluetooth on.
        if(!BluetoothUtils.isBluetoothEnabled()){
            Toast.makeText(mContext, "请打开蓝牙...", Toast.LENGTH_SHORT).show();
            tv_tips.setText("未搜索到可用设备");
            tv_search.setText("重新搜索");
        }
    }

    /**
     * startActivityForResult之后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE marks the return from the XXPermissions settings page, after which the
        // Binding_Device set is checked again.
        if (requestCode == XXPermissions.REQUEST_CODE) {
            XXPermissions.isGranted(this,
                    PermissionConstants.Binding_Device);
        }
    }

}
