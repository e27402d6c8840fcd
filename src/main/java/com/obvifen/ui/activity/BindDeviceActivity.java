/*
 * Lists nearby Bluetooth LE devices found by BleManager and lets the user bind or unbind one.
 * findDevice runs a chain of checks: Bluetooth enabled, GPS enabled, then runtime permissions on
 * API 23 and up. Each dialog result calls findDevice again until scanDevice starts a scan, whose
 * results replace list_device and refresh ListAdapter. Tapping a row saves the device in AppPrefs
 * and connects to it. The outcome arrives through ConnectStateReceiver or, if no success broadcast
 * comes, through bindTimeoutRunnable five seconds later. The saved name pref decides which row
 * shows the unbind label, and that label's text decides what a tap does.
 */
package com.obvifen.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.R;
import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.sdk.ble.BleDevice;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ble.ScanListener;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定蓝牙设备
 */
public class BindDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BindDeviceActivity";

    /** 搜索设备按钮 */
    private Button findDeviceBtn;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Backing data for ListAdapter. Each scan result replaces it by reference rather than copying
     * into it, and it is cleared when Bluetooth turns off.
     */
    List<BleDevice> list_device;

    private ListAdapter listAdapter;
    private ListView deviceListView;
    private TextView tv_empty;// 空视图
    private ImageView iv_left;
    private TextView tv_title_name;
    private ImageView iv_right;
    private TextView tv_right;
    /**
     * The row picked for the current bind, set in onItemClick before connecting. The receiver
     * reads it again when the connection succeeds, and unBindBleDevice sets it back to null.
     */
    private BleDevice bindDevice = null;

    /**
     * 绑定中状态
     */
    private boolean isBinding = false;

    /**
     * 开始绑定时间
     */
    private long bindBeginTime = System.currentTimeMillis();

    /**
     * Created with the no-argument constructor during construction, so it posts to the thread that
     * built the activity and the runnable can touch views.
     */
    private final Handler bindTimeoutHandler = new Handler();

    /**
     * Fallback failure path for a bind that gets no success broadcast, posted 5000 ms after a tap.
     * It mirrors the failure branch in ConnectStateReceiver: clear the saved prefs, restore row
     * clicks and refresh the labels.
     */
    private final Runnable bindTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // When the receiver has already settled the bind, isBinding is false and this does
            // nothing. That is why the success path never has to remove the pending callback.
            if (isBinding && !BleManager.getInstance().isConnected()) {
                Log.e(TAG, "绑定失败！");
                isBinding = false;
                AppPrefs.setBleAddress(BindDeviceActivity.this, "");
                AppPrefs.setBleName(BindDeviceActivity.this, "");
                // onItemClick removes the listener while binding, so a new one must be installed
                // here or the list stays unclickable.
                deviceListView.setOnItemClickListener(new ListItemClickListener());
                listAdapter.notifyDataSetChanged();
                Toast.makeText(BindDeviceActivity.this, R.string.bind_device_fail,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    private ConnectStateReceiver receiver;

    /**
     * Serves as the request code both for the enable-Bluetooth intent and for the permission
     * request. permissionSuccess and onActivityResult handle each case separately.
     */
    private static final int REQUEST_ENABLE_BT = 1; // 请求开启蓝牙

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_device_layout);

        initTitleBar();

        deviceListView = (ListView) findViewById(R.id.device_list);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        findDeviceBtn = (Button) findViewById(R.id.find_device_btn);
        findDeviceBtn.setOnClickListener(this);
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        list_device = new ArrayList<BleDevice>();
        listAdapter = new ListAdapter();
        deviceListView.setAdapter(listAdapter);
        deviceListView.setOnItemClickListener(new ListItemClickListener());
        deviceListView.setEmptyView(tv_empty);
        // Runs only after bluetoothAdapter, list_device and listAdapter are set, because
        // findDevice and the scan callback use all three.
        findDevice();

        // 广播
        receiver = new ConnectStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sdk.bleDevice.connectedState");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(receiver, filter);
    }

    private void initTitleBar(){
        iv_left = (ImageView)findViewById(R.id.iv_left);
        tv_title_name = (TextView)findViewById(R.id.tv_title_name);
        iv_right = (ImageView)findViewById(R.id.iv_right);
        tv_right = (TextView)findViewById(R.id.tv_right);

        tv_title_name.setText(R.string.fitpatch_bind);
        iv_left.setOnClickListener(this);
        iv_right.setVisibility(View.GONE); // 隐藏右边的按钮

        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // A grant under this code re-enters findDevice, which now passes the permission check and
        // starts scanning.
        if (requestCode == REQUEST_ENABLE_BT) {
            Log.i(TAG, " request permission permissionSuccess ");
            findDevice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so it cannot fire against a destroyed activity's views.
        bindTimeoutHandler.removeCallbacks(bindTimeoutRunnable);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_device_btn:
                findDevice();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * 搜索设备
     */
    private void findDevice() {
        // Each branch either starts a scan or opens a dialog whose result calls findDevice again.
        // The checks therefore run in order: Bluetooth, then GPS, then permissions.
        if (!bluetoothAdapter.isEnabled()) {
            // Bluetooth is not enable,request take action to enable it.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_ENABLE_BT);
        } else {
            if (isGPSEnable()) {
                // On API 23 and up, all four permissions must be granted at runtime. Missing even
                // one requests the whole set again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.BLUETOOTH)
                            != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN)
                                    != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                                    PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, "findDevice request permission");
                        requestPermissions(
                                new String[]{
                                        Manifest.permission.BLUETOOTH,
                                        Manifest.permission.BLUETOOTH_ADMIN,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION
                                }, REQUEST_ENABLE_BT);
                    } else {
                        // 6.0
                        scanDevice();
                    }
                } else {
                    // 非6.0
                    scanDevice();
                }

            } else {
                checkGPSState();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the user accepts enabling Bluetooth, the chain continues. If the user refuses, the
        // screen closes, since scanning cannot proceed.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {// 同意开启蓝牙
                findDevice();
            } else if (resultCode == RESULT_CANCELED) { // 拒绝开启
                finish();
            }
        } else if (requestCode == 4) { // 打开gps请求码
            findDevice();
        }
    }

    /**
     * 扫描设备
     */
    private void scanDevice() {
        // Re-arms row clicks, which may have been removed by a bind still in progress.
        deviceListView.setOnItemClickListener(new ListItemClickListener());
        BleManager.getInstance().startScan(new ScanListener() {

            @Override
            public void onScanFailed(int errorCode) {
            }

            @Override
            public void onScanResult(List<BleDevice> bleDevices) {
                Log.i("ScanResult", "onScanResult bleDevices " + bleDevices.size());
                // Clearing and refreshing first makes the list hide while empty. The second
                // checkScanResult then shows it only if the new result is non-empty.
                list_device.clear();
                checkScanResult();
                // From here on, list_device is the list object handed over by the scanner. Later
                // clear calls act on that object.
                list_device = bleDevices;
                checkScanResult();
            }
        });
    }

    /**
     * Toggles the list's visibility and refreshes the adapter. A null or empty list hides the list
     * and leaves the empty view showing.
     */
    final void checkScanResult() {
        if (list_device != null && list_device.size() != 0) {
            deviceListView.setVisibility(View.VISIBLE);
        } else {
            deviceListView.setVisibility(View.GONE);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 绑定设备
     */
    private void bindBleDevice() {
        // If a device is already saved and connected, it is disconnected first, with a 600 ms
        // pause before the new connect.
        String address = AppPrefs.getBleAddress(BindDeviceActivity.this);
        if (!TextUtils.isEmpty(address) && BleManager.getInstance().isConnected()) {
            // 已连接且已绑定
            Log.e(TAG, "已绑定且已连接--" + address);
            BleManager.getInstance().disconnect();
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The values written to the name and address prefs here are the same ones getView,
        // unBindBleDevice and the failure paths read or clear. Keep those places in step when
        // changing what is stored.
        if (bindDevice != null) {
            String bleName = bindDevice.macAddress;
            String bleAddress = bindDevice.name;
            Log.e(TAG, "连接设备--" + bleName + ",address=" + bleAddress);
            AppPrefs.setBleName(this, bleName);
            AppPrefs.setBleAddress(this, bleAddress);
            BleManager.getInstance().connect(bleAddress);
        } else {
            Log.e(TAG, "BleDevice is null,forbid connect ");
        }
    }

    /**
     * 解绑设备并断开蓝牙连接
     */
    private void unBindBleDevice() {
        // The database row is found with the saved address pref, so it must be looked up before
        // that pref is blanked two lines below.
        bindDevice = null;
        FitpatchDaoOpe.deleteData(BindDeviceActivity.this,
                FitpatchDaoOpe.queryForMac(BindDeviceActivity.this, AppPrefs.getBleAddress(BindDeviceActivity.this)));
        AppPrefs.setBleAddress(this, "");
        AppPrefs.setBleName(this, "");
        BleManager.getInstance().disconnect();
        ToastUtils2.showToast(this, getString(R.string.unbind_device_success));
        // Refreshing re-runs getView. With the name pref now empty, every row reverts to the bind
        // label.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 接收蓝牙连接状态
     */
    class ConnectStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.sdk.bleDevice.connectedState".equals(action)) {
                // The Flag extra is only logged. Success is judged by BleManager.isConnected, not
                // by the extra.
                int flag = intent.getIntExtra("Flag", 0);
                Log.d(TAG, "Receive connected " + BleManager.getInstance().isConnected() + ",flag="
                        + flag + ",isBinding=" + isBinding);
                // Broadcasts received while no bind is pending are ignored, so connection changes
                // from other screens cannot trigger a save here.
                if (isBinding) {
                    if (BleManager.getInstance().isConnected()) {
                        Log.e(TAG, "成功连接蓝牙");
                        String bleName = bindDevice.macAddress;
                        String bleAddress = bindDevice.name;
                        isBinding = false;
                        DBFitPatch dbFitPatch = new DBFitPatch();
                        dbFitPatch.setDeviceName(bleName);
                        dbFitPatch.setDeviceAdress(bleAddress);
                        // The bound device is persisted only once the connection is confirmed. A
                        // failed bind stores nothing in the database.
                        FitpatchDaoOpe.saveData(BindDeviceActivity.this, dbFitPatch);
                        Log.e(TAG, "成功绑定设备--" + bleName + ",address=" + bleAddress);
                        deviceListView.setOnItemClickListener(new ListItemClickListener());
                        listAdapter.notifyDataSetChanged();

                        // Leaving 2000 ms lets the success toast and the updated row label be seen
                        // before the screen closes.
                        Handler delayHandler = new Handler();
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 2000);
                        Toast.makeText(BindDeviceActivity.this, R.string.bind_device_success,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Elapsed time since the tap. For example, a not-connected broadcast at
                        // 3000 ms leaves the bind pending for bindTimeoutRunnable, while one at
                        // 5200 ms fails it here. Either path clears isBinding, so the other then
                        // does nothing.
                        long dif = System.currentTimeMillis() - bindBeginTime;
                        Log.i(TAG, "绑定时长 " + dif);
                        // The 5000 ms bind timeout is checked here when a connection-state
                        // broadcast arrives, and also by bindTimeoutRunnable when none arrives.
                        if (dif > 5000) {
                            Log.e(TAG, "绑定失败！");
                            isBinding = false;
                            AppPrefs.setBleAddress(BindDeviceActivity.this, "");
                            AppPrefs.setBleName(BindDeviceActivity.this, "");
                            deviceListView.setOnItemClickListener(new ListItemClickListener());
                            listAdapter.notifyDataSetChanged();
                            Toast.makeText(BindDeviceActivity.this, R.string.bind_device_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            // 开关蓝牙状态监听
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF: // 关闭蓝牙
                        // With Bluetooth off, the scanned devices are dropped and the list is
                        // hidden until a new scan returns results.
                        list_device.clear();
                        checkScanResult();
                        break;
                    case BluetoothAdapter.STATE_ON: // 打开蓝牙
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF: // 关闭蓝牙中..
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON: // 打开蓝牙中..
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * BleDevice 列表适配器
     */
    class ListAdapter extends BaseAdapter {
        public ListAdapter() {
        }

        @Override
        public int getCount() {
            // Reports zero for a null list, so the adapter is safe before the first scan result.
            if (list_device == null || list_device.size() == 0) {
                return 0;
            }
            return list_device.size();
        }

        @Override
        public Object getItem(int position) {
            return list_device.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so layout params from the item's root are not
                // applied. The holder is cached on the view for reuse.
                convertView = LayoutInflater.from(BindDeviceActivity.this).inflate(
                        R.layout.bind_device_item_layout, null);
                holder.deviceNameMsg = (TextView) convertView.findViewById(R.id.device_name_msg);
                holder.deviceBindStateMsg = (TextView) convertView
                        .findViewById(R.id.device_bind_state_msg);
                holder.serialnumber = (TextView) convertView.findViewById(R.id.serialnumber);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BleDevice bleDevice = list_device.get(position);

            // The bound row is the one whose macAddress field equals the saved name pref, which
            // bindBleDevice writes from that same field.
            String bleName = bleDevice.macAddress;
            String lastdeviceName = AppPrefs.getBleName(BindDeviceActivity.this);
            holder.deviceNameMsg.setText(bleName);

            // The label set here is what ListItemClickListener compares against, so the text
            // chooses between bind and unbind on the next tap.
            if (bleName.equals(lastdeviceName)) {
                holder.deviceBindStateMsg.setText(getString(R.string.unbind_device));
                holder.deviceBindStateMsg.setTextColor(getResources().getColor(R.color.unbind_color));
            } else {
                holder.deviceBindStateMsg.setText(getString(R.string.bind_device));
                holder.deviceBindStateMsg.setTextColor(getResources().getColor(R.color.bind_color));
            }
            // Uses the device's own deviceId first. If that is empty, it falls back to the serial
            // number stored in the database for the device's name field.
            String seriala = bleDevice.deviceId;
            if (TextUtils.isEmpty(seriala)) {
                DBFitPatch dbFitPatch = FitpatchDaoOpe.queryByMac(bleDevice.name);
                if (dbFitPatch != null && !TextUtils.isEmpty(dbFitPatch.serialNumber)) {
                    seriala = dbFitPatch.serialNumber;
                }
            }
            // Without a serial, the name row is shown alone at 14sp. With a serial, the name
            // shrinks to 12sp so both lines fit.
            if (TextUtils.isEmpty(seriala)) {
                holder.serialnumber.setVisibility(View.GONE);
                holder.deviceNameMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            } else {
                holder.serialnumber.setVisibility(View.VISIBLE);
                holder.serialnumber.setText(seriala);
                holder.deviceNameMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TextView deviceNameMsg;// 设备名称
        TextView deviceBindStateMsg;// 绑定状态
        TextView serialnumber;
    }

    private class ListItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the holder that getView cached as the tag, so the tap acts on the label
            // currently displayed in that row.
            ViewHolder holder = (ViewHolder) view.getTag();
            String currentText = holder.deviceBindStateMsg.getText().toString();
            if (!TextUtils.isEmpty(currentText)) {
                // The binding label set just below matches neither resource string, so repeated
                // taps on that row do nothing.
                if (getString(R.string.bind_device).equals(currentText)) {
                    holder.deviceBindStateMsg.setText(R.string.binding_device);
                    if (!bluetoothAdapter.isEnabled()) {
                        // The 2000 ms sleep that follows gives the adapter time to come up before
                        // connecting.
                        bluetoothAdapter.enable();
                        // 设备如果关闭蓝牙,需要开启蓝牙并且等待一段时间
                        try {
                            Thread.sleep(2000l);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                    isBinding = true;
                    bindBeginTime = System.currentTimeMillis();
                    // bindDevice is taken from position in list_device, the same list getView used
                    // to draw this row.
                    bindDevice = list_device.get(position);
                    Log.i(TAG, "绑定设备");
                    bindBleDevice();
                    bindTimeoutHandler.removeCallbacks(bindTimeoutRunnable);
                    // Any earlier timeout is removed first, so only one 5000 ms check is pending
                    // per bind.
                    bindTimeoutHandler.postDelayed(bindTimeoutRunnable, 5000);
                    // Blocks further taps until success, failure or a new scan installs a listener
                    // again.
                    deviceListView.setOnItemClickListener(null);
                } else if (getString(R.string.unbind_device).equals(currentText)) {
                    Log.i(TAG, "解绑设备");
                    unBindBleDevice();
                    // Resets the flag so a connection broadcast arriving after an unbind is not
                    // treated as a pending bind.
                    isBinding = false;
                }
            }

        }
    }
}
