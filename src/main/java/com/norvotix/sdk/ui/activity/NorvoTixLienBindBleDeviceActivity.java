/*
 * Scans for Bluetooth LE devices, lists them and lets the user bind or unbind one by tapping its
 * row. onCreate leads into findDevice, which makes sure Bluetooth, location and permissions are in
 * place before scanDevice fills list_device for the adapter. Each row's state text comes from
 * comparing the device with the BLE name stored in AppPrefs, and a tap on a row binds or unbinds
 * according to that text. A bind's result arrives either through ConnectStateReceiver's connection
 * broadcast or through a 5-second timeout runnable, and both share isBinding, bindDevice and
 * bindBeginTime. A successful bind sets misConnectNew, which gates how later EventBus events
 * finish the screen or cancel the bind.
 */
package com.norvotix.sdk.ui.activity;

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

import com.norvotix.sdk.utils.JumpToActivityUtils;
import com.norvotix.sdk.utils.LienUserInformationUtils;
import com.obvifen.R;
import com.obvifen.event.CloseMeasureEvent;
import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.sdk.ble.BleDevice;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ble.ScanListener;
import com.obvifen.ui.activity.BaseActivity;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @ClassName NorvoTixLienBindBleDeviceActivity
 * @Description 绑定蓝牙。
 * 扫描蓝牙设备并显示在列表中，点击其中一项进行绑定或解绑。
 */
public class NorvoTixLienBindBleDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BindDeviceActivity";

    /**
     * Serves as the request code both for the enable-Bluetooth intent and for the permission
     * request, so permissionSuccess and onActivityResult both check for 1.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    private ImageView iv_left;
    private TextView tv_right, tv_title_name;
    private ImageView iv_right;

    private Button findDeviceBtn;
    private ListView deviceListView;
    private ListAdapter listAdapter;
    private TextView tv_empty;
    /**
     * Set when a row is tapped to bind and read again when the connection broadcast reports
     * success; unbinding sets it back to null.
     */
    private BleDevice bindDevice = null;//绑定的蓝牙设备
    /**
     * True only between a bind tap and its outcome (success, failure on a late receipt, or the
     * timeout), so connection broadcasts that arrive outside a bind are ignored.
     */
    private boolean isBinding = false;
    private ConnectStateReceiver receiver;
    /**
     * Reset at each bind tap; the receiver subtracts it from the current time to decide whether a
     * not-connected receipt has come too late.
     */
    private long bindBeginTime = System.currentTimeMillis();

    /**
     * Created during field initialisation, so it uses the looper of the thread that builds the
     * activity, and the timeout runs on that same thread.
     */
    private final Handler bindTimeoutHandler = new Handler();

    /**
     * Runs 5000 ms after a bind tap and fails the bind only if no broadcast has cleared isBinding
     * and the manager is still not connected.
     */
    private final Runnable bindTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isBinding && !BleManager.getInstance().isConnected()) {
                Log.e(TAG, "绑定失败！");
                isBinding = false;
                // Clears the name and address that bindBleDevice stored before connecting, so the
                // row goes back to showing the bind text.
                AppPrefs.setBleAddress(NorvoTixLienBindBleDeviceActivity.this, "");
                AppPrefs.setBleName(NorvoTixLienBindBleDeviceActivity.this, "");
                // Restores the tap listener that was removed when the bind started.
                deviceListView.setOnItemClickListener(new NorvoTixLienBindBleDeviceActivity.ListItemClickListener());
                listAdapter.notifyDataSetChanged();
                Toast.makeText(NorvoTixLienBindBleDeviceActivity.this, R.string.norvotix_bind_device_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Replaced by the scanner's list on each scan result, so later clear() calls act on that list.
     */
    List<BleDevice> list_device;

    /**
     * Taken from the launching intent; only the value 10 changes behaviour, by keeping the
     * connection and heartbeat alive in onDestroy.
     */
    private int mType = 0;


    /**
     * Set only after a confirmed bind; onMessageEventMain ignores events unless it is true, and
     * onDestroy resets it.
     */
    public boolean misConnectNew = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kangaroo_health_lien_bind_ble_device);
        initTitleBar();

        mType = getIntent().getIntExtra("type", 0);

        deviceListView = (ListView) findViewById(R.id.device_list);

        tv_empty = (TextView) findViewById(R.id.tv_empty);
        findDeviceBtn = (Button) findViewById(R.id.find_device_btn);
        findDeviceBtn.setOnClickListener(this);
        //获取手机的蓝牙适配器。
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        list_device = new ArrayList();
        listAdapter = new ListAdapter();
        deviceListView.setAdapter(listAdapter);
        // A fresh listener is attached here and after every bind outcome, because a bind in
        // progress detaches it.
        deviceListView.setOnItemClickListener(new ListItemClickListener());
        deviceListView.setEmptyView(tv_empty);

        //判断Android设备是否打开了蓝牙设备，如果没有则打开；
        findDevice();

        receiver = new ConnectStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sdk.bleDevice.connectedState");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(receiver, intentFilter);

        // Started here and stopped in onDestroy unless the screen was opened with type 10.
        BleManager.getInstance().startHeartbeat();

    }

    private void initTitleBar() {
        iv_left = findViewById(R.id.iv_left);
        tv_title_name = findViewById(R.id.tv_title_name);
        iv_right = findViewById(R.id.iv_right);
        tv_right = findViewById(R.id.tv_right);
        tv_title_name.setText(R.string.norvotix_bind_device_title);
        iv_left.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout),iv_left, tv_title_name);
    }


    /**
     * Permissions were requested with code 1 in findDevice, so a grant runs the whole readiness
     * check again and scans if everything is in place.
     */
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (requestCode == 1) {
            Log.i(TAG, " request permission permissionSuccess ");
            findDevice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);       //统计时长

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
        // Drops any pending timeout so it cannot touch the list after the activity is gone.
        bindTimeoutHandler.removeCallbacks(bindTimeoutRunnable);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // With type 10 the connection made here is kept; any other type disconnects and stops the
        // heartbeat.
        if (mType != 10) {//断开蓝牙连接
            BleManager.getInstance().disconnect();
            BleManager.getInstance().stopHeartbeat();
        }
        misConnectNew = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.find_device_btn:
                findDevice();
                break;
        }
    }

    /**
     * Checks readiness in a fixed order: Bluetooth enabled, then location, then runtime
     * permissions on API 23 and above, and scans only when all three pass; each failing step
     * starts a request whose callback calls this method again.
     */
    private void findDevice() {
        if (!bluetoothAdapter.isEnabled()) {
            // 如果蓝牙未打开，则打开蓝牙。
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else if (isGPSEnable()) {
            //如果蓝牙打开状态，则判断安卓版本以检查权限，扫描蓝牙设备。
            if (Build.VERSION.SDK_INT >= 23) {
                //Android M Permission check
                if ((checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED)
                        || (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    Log.i(TAG, "findDevice request permission");
                    // All four permissions are requested even if only one is missing.
                    requestPermissions(new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ENABLE_BT);
                } else {
                    scanDevice();
                }
            } else {
                scanDevice();
            }
        } else {
            //蓝牙扫描时需要GPS开启定位功能
            checkGPSState();
        }
    }

    /**
     * A granted Bluetooth request re-checks readiness, a refused one closes the screen, and
     * request code 4 simply re-runs findDevice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                findDevice();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 4) {
            findDevice();
        }
    }

    private void scanDevice() {
        // Reattached before each scan so rows can be tapped even if an earlier bind left the
        // listener removed.
        deviceListView.setOnItemClickListener(new ListItemClickListener());
        BleManager.getInstance().startScan(new ScanListener() {
            @Override
            public void onScanResult(List<BleDevice> bleDevices) {
                Log.i("ScanResult", "onScanResult bleDevices " + bleDevices.size());
                // Clears and refreshes the old list first, then adopts the new one and refreshes
                // again, so the list view is hidden when the new result is empty.
                list_device.clear();
                checkScanResult();
                list_device = bleDevices;
                checkScanResult();
            }

            @Override
            public void onScanFailed(int errorCode) {

            }
        });
    }

    /**
     * sync scan list
     */
    final void checkScanResult() {
        // Shows the list only when it has entries, and always notifies the adapter so the row bind
        // states are recomputed.
        if (list_device != null && list_device.size() != 0) {
            deviceListView.setVisibility(View.VISIBLE);
        } else {
            deviceListView.setVisibility(View.GONE);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 绑定蓝牙设备：如果已有连接，先断开；再保存并连接选中的设备。
     */
    private void bindBleDevice() {
        // A stored address means an earlier bind exists; a live connection is dropped first, with
        // a 600 ms pause before connecting the new device.
        String bluetooth_address = AppPrefs.getBleAddress(this);
        if (!TextUtils.isEmpty(bluetooth_address)) {//设备地址不为空
            if (BleManager.getInstance().isConnected()) {//如果已经连接上了，先断开
                Log.e(TAG, "已绑定且已连接--" + bluetooth_address);
                BleManager.getInstance().disconnect();
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
        if (bindDevice != null) {
            // The device's macAddress is what gets stored as the BLE name, and its name is stored
            // as the address and passed to connect; getView compares macAddress with the stored
            // name to mark the bound row.
            String mDeviceName = bindDevice.macAddress;
            String mDeviceAddress = bindDevice.name;
            Log.e("BindDeviceActivity", "连接设备--" + mDeviceName + ",address=" + mDeviceAddress);
            // The preferences are written before connecting, so after a success the row shows the
            // unbind text, and a failure has to clear them again.
            AppPrefs.setBleName(this, mDeviceName);
            AppPrefs.setBleAddress(this, mDeviceAddress);
            BleManager.getInstance().connect(mDeviceAddress);
        } else {
            Log.e(TAG, "BleDevice is null,forbid connect ");
        }
    }

    private void unBindBleDevice() {
        bindDevice = null;

        // The records are looked up by the stored address before the preferences are cleared
        // below, since that lookup reads the same preference.
        List<DBFitPatch> mPatch=FitpatchDaoOpe.queryForMac(this,AppPrefs.getBleAddress(this));
        FitpatchDaoOpe.deleteData(this,mPatch);
        AppPrefs.setBleAddress(this, "");
        AppPrefs.setBleName(this, "");
        BleManager.getInstance().disconnect();
        ToastUtils2.showToast(this, getString(R.string.unbind_device_success));
        listAdapter.notifyDataSetChanged();
    }


    /**
     * Chooses the action from the row's state text rather than from the device: the bind text
     * starts a bind, the unbind text unbinds, and any other text, including empty or the
     * binding-in-progress text, is ignored.
     */
    private class ListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NorvoTixLienBindBleDeviceActivity.ViewHolder viewHolder = (NorvoTixLienBindBleDeviceActivity.ViewHolder) view.getTag();
            String text = viewHolder.deviceBindStateMsg.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            if (getString(R.string.norvotix_bind_device).equals(text)) {
                viewHolder.deviceBindStateMsg.setText(R.string.norvotix_binding_device);
                // If Bluetooth was turned off after the scan, it is enabled here with a fixed
                // 2-second wait before connecting.
                if (!bluetoothAdapter.isEnabled()) {
                    // 如果蓝牙未打开，则打开蓝牙。
                    bluetoothAdapter.enable();
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                isBinding = true;
                bindBeginTime = System.currentTimeMillis();
                // The row position indexes list_device directly, so the list must be the one the
                // adapter drew from.
                bindDevice = list_device.get(position);
                Log.i(TAG, "绑定设备");
                bindBleDevice();
                // Any earlier timeout is cancelled so only the latest bind is timed.
                bindTimeoutHandler.removeCallbacks(bindTimeoutRunnable);
                bindTimeoutHandler.postDelayed(bindTimeoutRunnable, 5000);
                // Further taps are blocked until the receiver or the timeout restores the
                // listener, so a second bind cannot start meanwhile.
                deviceListView.setOnItemClickListener(null);
            } else if (getString(R.string.norvotix_unbind_device).equals(text)) {//解绑
                Log.i(TAG, "解绑设备");
                // isBinding is cleared after unbinding so a late connection broadcast for an
                // earlier bind is not treated as a success.
                unBindBleDevice();
                isBinding = false;
            }

        }
    }


    class ListAdapter extends BaseAdapter {
        public ListAdapter() {
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, so the empty view is shown.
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


        /**
         * Reuses the holder stored in the view tag, then fills the row from list_device: the
         * device's macAddress is the visible name, and the state text is unbind when it matches
         * the stored BLE name and bind otherwise.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NorvoTixLienBindBleDeviceActivity.ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new NorvoTixLienBindBleDeviceActivity.ViewHolder();
                convertView = LayoutInflater.from(NorvoTixLienBindBleDeviceActivity.this).inflate(R.layout.bind_device_item_layout, null);
                viewHolder.deviceNameMsg = (TextView) convertView.findViewById(R.id.device_name_msg);
                viewHolder.deviceBindStateMsg = (TextView) convertView.findViewById(R.id.device_bind_state_msg);

                viewHolder.serialnumber= convertView.findViewById(R.id.serialnumber);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NorvoTixLienBindBleDeviceActivity.ViewHolder) convertView.getTag();
            }
            BleDevice mDevice = list_device.get(position);
            String macAddress=mDevice.macAddress;
            // Read once per row, so a change to the stored name shows up only after
            // notifyDataSetChanged.
            String connected_address = AppPrefs.getBleName(NorvoTixLienBindBleDeviceActivity.this);
            viewHolder.deviceNameMsg.setText(macAddress);
            if (macAddress.equals(connected_address)) {
                viewHolder.deviceBindStateMsg.setText(getString(R.string.norvotix_unbind_device));
                viewHolder.deviceBindStateMsg.setTextColor(getResources().getColor(R.color.unbind_color));
            } else {
                viewHolder.deviceBindStateMsg.setText(getString(R.string.norvotix_bind_device));
                viewHolder.deviceBindStateMsg.setTextColor(getResources().getColor(R.color.bind_color));
            }

            // Takes the serial from the scan result and falls back to a database record looked up
            // by the device's name; with no serial the line is hidden and the name uses 14sp, and
            // with one it is shown and the name uses 12sp.
            String serinalNumber = mDevice.deviceId;
            if (TextUtils.isEmpty(serinalNumber)) {
                DBFitPatch mPatch = FitpatchDaoOpe.queryByMac(mDevice.name);
                if (mPatch != null && !TextUtils.isEmpty(mPatch.serialNumber)) {
                    serinalNumber = mPatch.serialNumber;
                }
            }
            if(TextUtils.isEmpty(serinalNumber)){
                viewHolder.serialnumber.setVisibility(View.GONE);
                viewHolder.deviceNameMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            }else{
                viewHolder.serialnumber.setVisibility(View.VISIBLE);
                viewHolder.serialnumber.setText(serinalNumber);
                viewHolder.deviceNameMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            }

            return convertView;
        }
    }

    /**
     * Stored as the row view's tag so getView and the click listener can reach the row's text
     * views without looking them up again.
     */
    private class ViewHolder {
        TextView deviceNameMsg;
        TextView deviceBindStateMsg;

        TextView serialnumber;
    }


    /**
     * Handles two broadcasts: the SDK's connection receipt, which settles a pending bind, and the
     * system Bluetooth state change, which empties the list when Bluetooth turns off.
     */
    class ConnectStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.sdk.bleDevice.connectedState".equals(action)) {//连接蓝牙回执
                // The Flag extra is only logged; whether the bind succeeded is read from
                // BleManager.isConnected().
                int flag = intent.getIntExtra("Flag", 0);
                Log.d(TAG, "Receive connected " + BleManager.getInstance().isConnected() + ",flag=" + flag + ",isBinding=" + isBinding);
                if (isBinding) {
                    if (BleManager.getInstance().isConnected()) {
                        Log.e(TAG, "成功连接蓝牙");
                        // Uses the same swapped fields as bindBleDevice: macAddress becomes the
                        // stored device name and name becomes its address.
                        String mDeviceName = bindDevice.macAddress;
                        String mDeviceAddress = bindDevice.name;
                        isBinding = false;
                        DBFitPatch mPatch=new DBFitPatch();
                        mPatch.setDeviceName(mDeviceName);
                        mPatch.setDeviceAdress(mDeviceAddress);
                        // The bind is recorded in the local database only after a confirmed
                        // connection, and unBindBleDevice deletes it again by address.
                        FitpatchDaoOpe.saveData(NorvoTixLienBindBleDeviceActivity.this,mPatch);



                        Log.e(TAG, "成功绑定设备--" + mDeviceName + ",address=" + mDeviceAddress);
                        deviceListView.setOnItemClickListener(new NorvoTixLienBindBleDeviceActivity.ListItemClickListener());
                        listAdapter.notifyDataSetChanged();

                        // Allows the upload-result events handled in onMessageEventMain to act on
                        // this bind.
                        misConnectNew = true;
                        Toast.makeText(NorvoTixLienBindBleDeviceActivity.this, R.string.norvotix_bind_device_success, Toast.LENGTH_SHORT).show();
                    } else {
                        long duration = System.currentTimeMillis() - bindBeginTime;
                        Log.i(TAG, "绑定时长 " + duration);
                        // Failure is checked here when a receipt arrives, and by
                        // bindTimeoutRunnable when none arrives. For example, a receipt at 6200 ms
                        // fails the bind, while one at 4800 ms that is still not connected is
                        // ignored.
                        if (duration > 5000) {//超过5秒仍未连接则提示失败
                            Log.e(TAG, "绑定失败！");
                            isBinding = false;
                            AppPrefs.setBleAddress(NorvoTixLienBindBleDeviceActivity.this, "");
                            AppPrefs.setBleName(NorvoTixLienBindBleDeviceActivity.this, "");
                            deviceListView.setOnItemClickListener(new NorvoTixLienBindBleDeviceActivity.ListItemClickListener());
                            listAdapter.notifyDataSetChanged();
                            Toast.makeText(NorvoTixLienBindBleDeviceActivity.this, R.string.norvotix_bind_device_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {//手机蓝牙 状态改变回执广播
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                // Only STATE_OFF matters here; the list is emptied and hidden, and a new scan is
                // needed after Bluetooth comes back.
                if (blueState == BluetoothAdapter.STATE_OFF) {
                    list_device.clear();
                    checkScanResult();
                }
            }
        }
    }


    /**
     * Reacts only after a bind confirmed on this screen: type 12 leaves the screen through
     * goActivity, and type 11 cancels the bind and restarts the heartbeat.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(CloseMeasureEvent event) {
        if (event.type == 12) {
            if (misConnectNew) {
                goActivity();
            }
        }else if(event.type == 11){//连接蓝牙上云失败
            if (misConnectNew) {
                ToastUtils2.showToast(this,"绑定设备上传服务器失败，请重新绑定");
                // Cancels the bind through the shared utility, and the user has to bind again.
                JumpToActivityUtils.cancelBindDevice();
                BleManager.getInstance().startHeartbeat();
            }
        }
    }
    /**
     * Passes the target named in the launching intent's activity extra to buildPluginData, then
     * closes this screen.
     */
    private void goActivity() {
        String mTo = getIntent().getStringExtra("activity");
        LienUserInformationUtils.buildPluginData(NorvoTixLienBindBleDeviceActivity.this,mTo);
        finish();
    }


}
