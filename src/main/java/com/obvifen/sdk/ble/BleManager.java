/*
 * Owns the phone's single link to a BLE patch device: it scans, connects through one
 * BluetoothGatt, matches the device's services and characteristics, and then issues commands by
 * queueing packets on the current BleDevice with callback objects that hold a reference back to
 * this manager. State is shared through mutable fields (device, gatt, mtu, ready, failCount,
 * battery) that the GATT and packet callbacks read and update. A heartbeat timer, started from the
 * constructor, polls the battery each second and reconnects to the saved address after repeated
 * failures. Connection and battery changes go out as system broadcasts, and configuration steps
 * post BleEvent codes on EventBus.
 */
package com.obvifen.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.obvifen.config.AppConfig;
import com.obvifen.event.BleEvent;
import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.model.FitpatchModel;
import com.obvifen.sdk.packet.Control.Ack;
import com.obvifen.sdk.packet.Control.EmptyAck;
import com.obvifen.sdk.packet.Control.EmptyData;
import com.obvifen.sdk.packet.Control.EmptyKey;
import com.obvifen.sdk.packet.Control.Heartbeat;
import com.obvifen.sdk.packet.Control.Sync;
import com.obvifen.sdk.packet.Frames.EmptyResponse;
import com.obvifen.sdk.packet.Frames.Notify;
import com.obvifen.sdk.packet.Frames.Ping;
import com.obvifen.sdk.packet.Frames.Probe;
import com.obvifen.sdk.packet.Frames.Request2;
import com.obvifen.sdk.packet.Frames;
import com.obvifen.sdk.packet.SecureFrames.Unsecured;
import com.obvifen.sdk.ecg.EcgMeasureManager;
import com.obvifen.sdk.d.CrcFrameParser;
import com.obvifen.service.ws.FitPatchSettingService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.EcgUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.IllegalFormatCodePointException;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class BleManager {
    Class clazz = getClass();
    private static final String TAG = "BleManagement";

    private static final long SCAN_TIMEOUT_MS = 3000;
    public BleDevice device;

    private BluetoothGatt gatt;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    private BluetoothGattCharacteristic notifyCharacteristic;

    private static BleManager instance;
    private BluetoothManager bluetoothManager;
    public boolean scanning;

    List<BleDevice> deviceList = new ArrayList<>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Holds the raw ATT MTU. 3 means nothing has been negotiated, because getMtu subtracts the
     * three-byte ATT header and callers treat a payload of 0 as "not negotiated". After
     * setMtu(247), getMtu() returns 244.
     */
    private int mtu = 3;

    /**
     * Creates the shared manager under the class lock. The second null check stops two threads
     * that both saw null from each building a manager, and each manager would start its own
     * heartbeat timer.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Values written to device.status. isConnected tests for 1, which onConnectionStateChanged
     * stores on STATE_CONNECTED. disconnect stores 2, and loss of the link stores DISCONNECTED.
     */
    public class ConnectState {
        // 设备未连接状态
        public static final int DISCONNECTED = 0;

        public static final int CONNECTING = 1;

        public static final int CONNECTED = 2;
    }

    /**
     * Construction fetches the adapter and scanner and starts the heartbeat at once, so the
     * application context must already be available, and every instance runs its own timer.
     */
    public BleManager() {
        initBluetooth();
    }

    /**
     * 初始化蓝牙nb
     */
    private void initBluetooth() {
        bluetoothManager = (BluetoothManager) LienBaseApplication.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        startHeartbeat();
    }

    /**
     * 判断蓝牙是否连接
     * @return true/false
     */
    public boolean isConnected() {
        // Only status 1 counts. A manager that has not yet received a connection event has a null
        // device and reports false.
        return device != null && device.status == 1;
    }

    /**
     * 判断手机蓝牙是否启用
     * @return true/false
     */
    public boolean isBluetoothEnabled(){
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * 禁用手机蓝牙
     * @return true/false
     */
    public boolean disableBluetooth() {
        return bluetoothAdapter.disable();
    }

    /**
     * 交换mtu
     */
    public boolean negotiateMtu(int initNum) {
        //if not over 100 ,the mtu should not changed
        while (initNum > 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isConnected() && gatt != null) {
            // Each pass asks for initNum, waits one second for the change to be reported, and
            // succeeds once setMtu has stored something other than 3. Otherwise the request
            // shrinks by 10. Starting from 253 it tries 253, 243, … 103, which is 16 requests and
            // about 16 s of blocking, and gives up when initNum reaches 93. The loop also ends as
            // soon as the link drops or gatt is cleared.
            gatt.requestMtu(initNum);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (getMtu() != 0) {
                return true;
            }
            initNum -= 10;
            Log.e("--------------", "------------------------  initNum " + initNum + "  curMtu = " + getMtu());
        }
        // Also reached without any request when initNum starts at 100 or less, the platform is
        // older than Lollipop, or there is no connected gatt.
        return false;
    }

    public int getMtu() {
        return mtu - 3;
    }

    public void setMtu(int newMtu) {
        mtu = newMtu;
    }

    int scanState = 1;
    BluetoothGattCallback gattCallback = new GattCallback(this);

    /**
     * 开始扫描蓝牙
     *
     * @param scanCallback 监听扫描状态接口
     */
    public void startScan(ScanListener scanCallback) {
        Log.i("ScanDevice", "扫描。。。。。。。。。。。。");
        // A call made while scanning is still true returns without starting anything; stopScan is
        // what clears the flag.
        if (scanning) {
            Log.e("ScanDevice", "正在扫描");
            return;
        }

        // The adapter and scanner are fetched again because getBluetoothLeScanner returns null
        // while Bluetooth is off, so the values taken at construction may be stale.
        bluetoothAdapter = bluetoothManager.getAdapter();
        leScanner = bluetoothAdapter.getBluetoothLeScanner();

        scanState = 1;

        // The list is rebuilt for each scan. When a device is saved, its entry is added first so
        // it is offered even if it does not advertise within the 3 s window. macAddress gets
        // AppPrefs.getBleName and name gets AppPrefs.getBleAddress, the same roles BleScanCallback
        // uses for scanned devices.
        deviceList.clear();
        scanning = true;
        String macAddress = AppPrefs.getBleName(LienBaseApplication.getApplicationContext());
        if (!TextUtils.isEmpty(macAddress)) {
            BleDevice device1 = new BleDevice();
            device1.macAddress = macAddress;
            device1.name = AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext());
            deviceList.add(device1);
        }

        // A single callback instance is created so the delayed StartScanTask receives the same
        // object the scanner was started with.
        BleScanCallback scanCallback1 = new BleScanCallback(this, scanCallback);
        leScanner.startScan(scanCallback1);

        // 关闭蓝牙扫描
        new Handler().postDelayed(new StartScanTask(this, scanCallback1), SCAN_TIMEOUT_MS);
    }

    /**
     * Maps each byte to the char with that code through %c, so zero bytes become NUL characters. A
     * negative byte is not a valid code point, so String.format throws
     * IllegalFormatCodePointException, and the whole result is then the empty string rather than a
     * partial one.
     */
    public static String bytesToAscii(byte[] bytes) {
        try {
            StringBuilder stringBuilder = new StringBuilder(bytes.length);
            for (byte aByte : bytes) {
                stringBuilder.append(String.format("%c", aByte));
            }
            String asciiStr = stringBuilder.toString();
            return asciiStr;
        } catch (IllegalFormatCodePointException e) {
            Log.e("ScanRecord", "asciiToString ERROR:" + e.getMessage());
        }
        return "";
    }

    /**
     * Each byte is masked to 0–255 and split into its high and low nibble, high first, giving two
     * uppercase digits per byte: {0x0A, -1} becomes "0AFF".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }

    final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * 过滤重复的蓝牙设备
     *
     * @param bleDevices 原来的重复的蓝牙设备集合
     * @return 过滤后的蓝牙设备集合
     */
    public List<BleDevice> distinctDevices(List<BleDevice> bleDevices) {
        // A TreeSet keeps the first element of each group that DeviceComparator reports as equal
        // and ignores the later ones. The order of bleDevices therefore decides which duplicate
        // survives, and the result comes back in the comparator's order.
        Set<BleDevice> set = new TreeSet<>(new DeviceComparator(this));
        set.addAll(bleDevices);
        return new ArrayList<>(set);
    }

    /**
     * 结束扫描
     *
     * @param scanCallback 扫描回调
     */
    public void stopScan(ScanCallback scanCallback) {
        // The flag is cleared unconditionally, so a later startScan is not blocked even if
        // Bluetooth was turned off during the scan.
        scanning = false;
        if (bluetoothAdapter.isEnabled()) {
            leScanner.stopScan(scanCallback);
        }
        Log.i("ScanDevice", "停止扫描");
    }


    /**
     * Closes any existing GATT client, then opens a new one with autoConnect true, so the platform
     * keeps trying to reach the address in the background; events arrive on gattCallback.
     * connectDevice does the same with autoConnect false. getRemoteDevice throws
     * IllegalArgumentException for a malformed address.
     */
    public void connect(String address) {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
        gatt = bluetoothDevice.connectGatt(LienBaseApplication.getApplicationContext(), true, gattCallback);
    }

    /**
     * 断开蓝牙
     */
    public void disconnect() {
        if (device != null) {
            // Pending writes, reads and queued commands are dropped with the session.
            // stateListeners is emptied as well, and a later connection reuses this device object
            // without attaching connectListener again.
            device.status = 2;

            //清空所有蓝牙设备状态
            device.writeCallbacks.clear();
            device.readCallbacks.clear();
            device.stateListeners.clear();
            device.commandQueue.clear();
        }

        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        Log.e(TAG, " mtu change BleManagement disconnectBle");
        // Resetting to 3 makes getMtu() return 0, so MTU-dependent features wait for a new
        // negotiation. ready and the stored new-version flag are cleared at the same time.
        setMtu(3);
        ready = false;
        AppPrefs.setBleNewVersion(LienBaseApplication.getApplicationContext(), false);
    }

    private void connectDevice(BluetoothDevice device) {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        gatt = device.connectGatt(LienBaseApplication.getApplicationContext(), false, gattCallback);
    }

    /**
     * 蓝牙连接状态改变回调
     *
     * @param state 蓝牙连接状态
     */
    void onConnectionStateChanged(BluetoothGatt gatt, int state) {

        // The BleDevice is created on the first state event only and reused afterwards, wrapping
        // the manager's current gatt; connectListener is attached at that moment.
        if (device == null) {
            device = new BleDevice(this.gatt);
            device.addStateListener(connectListener);
        }

        if (state == BluetoothProfile.STATE_CONNECTED) {
            Log.e(TAG, "device1 onConnectionStateChange  success");
            device.setGatt(this.gatt);
            device.status = 1;
            // Service discovery follows the connect so that onServicesDiscovered can pick out the
            // characteristics.
            gatt.discoverServices();
        }

        if (state == BluetoothProfile.STATE_DISCONNECTED) {
            Log.e(TAG, "device1 onConnectionStateChange    fail");
            device.status = ConnectState.DISCONNECTED;
            // Closes the gatt object delivered with the event. Each listener is called inside its
            // own try, so one failing listener does not stop the others.
            gatt.close();

            for (BleStateListener listener : device.stateListeners) {
                try {
                    listener.onDisconnected();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // Sent for every state change, including states that are neither connected nor
        // disconnected. The intent carries no extra, so receivers read the state back from the
        // manager.
        broadcastConnectState();
    }

    /**
     * 发现蓝牙回调
     */
    void onServicesDiscovered(BluetoothGatt gatt) {
        // Before listeners hear of the connection, notifications are enabled on the manager's
        // notifyCharacteristic, which is the last notify-capable characteristic matchServices saw.
        // A device without a recognised notify characteristic is disconnected instead.
        if (matchServices(gatt.getServices())) {
            setNotification(notifyCharacteristic, true);
            Log.e(TAG, "onServicesDiscovered");
            for (BleStateListener listener : device.stateListeners) {
                try {
                    listener.onConnected();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        } else {
            disconnect();
        }

    }

    /**
     * 匹配蓝牙服务及特征值
     *
     * @param gattServices 需要连接的蓝牙设备的服务集合
     * @return true/false
     */
    protected boolean matchServices(List<BluetoothGattService> gattServices) {
        // Only services that BleUuids.findService recognises are inspected. Within them, the
        // notify characteristic is compared as a UUID object, and the write and read ones by their
        // string form, which UUID.toString gives in lowercase. Separately, every characteristic
        // with the NOTIFY property overwrites the manager's notifyCharacteristic, so the last one
        // found wins. The result is true if either kind of notify characteristic was seen, and
        // false for a null list.
        boolean isNotify = false;
        if (gattServices == null) return isNotify;
        for (BluetoothGattService gattService : gattServices) {
            if (BleUuids.findService(gattService.getUuid().toString(), null) == null) {
                continue;
            }

            final List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                if (gattCharacteristic.getUuid().equals(BleUuids.NOTIFY_CHAR_UUID)) {
                    device.notifyCharacteristic = gattCharacteristic;
                    isNotify = true;
                } else if (gattCharacteristic.getUuid().toString().equals(BleUuids.WRITE_CHAR_UUID)) {
                    device.writeCharacteristic = gattCharacteristic;
                } else if (gattCharacteristic.getUuid().toString().equals(BleUuids.SECOND_WRITE_CHAR_UUID)) {
                    device.secondWriteCharacteristic = gattCharacteristic;
                } else if (gattCharacteristic.getUuid().toString().equals(BleUuids.READ_CHAR_UUID)
                        || gattCharacteristic.getUuid().toString().equals(BleUuids.READ_CHAR_UUID_ALT)) {
                    device.readCharacteristic = gattCharacteristic;
                }

                if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notifyCharacteristic = gattCharacteristic;
                    isNotify = true;

                }
            }
        }
        return isNotify;
    }

    public void setNotification(BluetoothGattCharacteristic gattNotify, boolean isEnable) {
        if (gatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return;
        }

        // The local switch only routes incoming notifications to the callback. Writing the
        // descriptor with ENABLE_ or DISABLE_NOTIFICATION_VALUE is what carries the request to the
        // peripheral.
        gatt.setCharacteristicNotification(gattNotify, isEnable);

        BluetoothGattDescriptor clientConfig = gattNotify.getDescriptor(UUID.fromString(BleUuids.DESCRIPTOR_UUID));
        if (isEnable) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        gatt.writeDescriptor(clientConfig);

    }

    /**
     * Last battery value broadcast; -10 is stored when polling finds no connected device.
     */
    int battery;

    /**
     * Created by initFitpatch and consumed by saveDeviceInfo, which persists dbFitPatch and then
     * sets it to null, so initFitpatch must run again before another save.
     */
    FitpatchModel fitpatchModel;
    DBFitPatch dbFitPatch;

    public void initFitpatch() {
        fitpatchModel = new FitpatchModel();
        dbFitPatch = new DBFitPatch();
        // Begins the exchange with an EmptyData packet. This and the other request methods
        // dereference device, so a connection event must already have created it.
        device.enqueue(new EmptyData(), new FitpatchInitCallback(this));
    }

    final void requestVersion() {
        device.enqueue(new Ack(), new AckCallback(this));
    }

    final void requestStatus() {
        device.enqueue(new EmptyAck(), new FirmwareVersionCallback(this));
    }

    final void requestSettings() {
        device.enqueue(new Probe(), new ProbeCallback(this));
    }

    public void requestData() {
        device.enqueue(new EmptyKey(), new WorkModeCallback(this));
    }

    private void requestFirmwareInfo() {
        device.enqueue(new EmptyResponse(), new EcgFilterReadCallback(this));
    }

    public void sendCommandFlag() {
        byte[] data1 = {0x01};
        device.enqueue(new Frames.Response(data1), new SetEcgFilterCallback(this));
    }

    public void setMode(Integer mode) {
        // Only the low eight bits of mode are sent; the full Integer is handed to SetPaceCallback.
        byte[] reqData = {mode.byteValue()};
        device.enqueue(new Notify(reqData), new SetPaceCallback(this, mode));
    }

    final void saveDeviceInfo() {
        // The BleDevice fields are copied in their stored roles. macAddress, which holds the name,
        // goes to the model's name, and name, which holds the address, goes to mac.
        fitpatchModel.name = device.macAddress;
        fitpatchModel.mac = device.name;
        fitpatchModel.powerFrequencyFilter = (byte) 50;
        // Settings are pushed through FitPatchSettingService, and a local DBFitPatch row records
        // the time of use; the loop after it only logs every stored row.
        new FitPatchSettingService(LienBaseApplication.getApplicationContext()).setFitpatchInfo(fitpatchModel, new FitPatchUpdateCallback(this));

        dbFitPatch.setUsedTime(new Date().getTime());
        dbFitPatch.setDeviceName(device.macAddress);
        dbFitPatch.setDeviceAdress(device.name);
        FitpatchDaoOpe.insertData(LienBaseApplication.getApplicationContext(), dbFitPatch);
        Log.e(getClass().getSimpleName(), "心贴参数 存入  本地数据库 " + dbFitPatch.toString());
        dbFitPatch = null;

        List<DBFitPatch> list = FitpatchDaoOpe.queryAll(LienBaseApplication.getApplicationContext());
        for (int j = 0 ; j<list.size() ;j++){
            Log.e(getClass().getSimpleName(), list.get(j).getDeviceName() + "   " + list.get(j).getDeviceAdress()
                    +" " +list.get(j).getSerialNumber()
                    +" "+list.get(j).getEcgFilterStrength()
                    +" " +list.get(j).getEcgPACEState()
                    +" "+list.get(j).getEcgResolution()
                    +" "+list.get(j).getEcgSampeRate());
        }

        // The steps below run only in the split-version build. A V1.1 model without a negotiated
        // MTU gets negotiateMtu(253), which can block for about 16 s. Whenever an MTU is then
        // available, applyEcgMode(false) follows. fitpatchModel.model must be non-null here.
        if (!AppConfig.splitVersion){
            return;
        }

        if (getMtu() == 0 && fitpatchModel.model.contains("V1.1")) {
            negotiateMtu(253);     //V1.1
        }

        if (getMtu() != 0){
            applyEcgMode(false);
        }

        // For a V1.0 model, the three AppConfig counters are zeroed. With maxState at 0, the
        // heartbeat exemption and the limit check in sendUsageCount no longer apply.
        if (fitpatchModel.model.contains("V1.0")){
            if (AppConfig.delayState.intValue() != 0){
                AppConfig.delayState = 0L;
            }
            if (AppConfig.maxState.intValue() != 0){
                AppConfig.maxState = 0L;
            }
            if (AppConfig.AppState.intValue() != 0){
                AppConfig.AppState = 0L;
            }
        }

    }

    /**
     * Runs on every 1000 ms tick but does its work only when tickCount is a multiple of
     * heartbeatInterval. tickCount is reset to 0 after each working tick and then incremented, so
     * with interval 5 the work repeats every 5 s while measuring on a live link; with interval 1
     * it runs on every tick. The first tick always works because tickCount starts at 0.
     */
    class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            boolean isMeasuring = EcgMeasureManager.getInstance().isMeasuring();
            if (isMeasuring && isConnected()) {
                heartbeatInterval = 5;
            } else {
                heartbeatInterval = 1;
            }
            if (tickCount % heartbeatInterval == 0) {
                if (BleManager.this.device != null)
                    Log.e(TAG, "currentBleDevice = " + BleManager.this.device.status + " curMTU = " + getMtu() + " isNew = " + AppPrefs.isBleNewVersion(LienBaseApplication.getApplicationContext()));
                boolean needBattery = false;

                // 满足以下全部条件时不查询电量，失败计数清零
                if (AppConfig.splitVersion) {
                    // In the split-version build, the query is skipped only when all of these
                    // hold: maxState is non-zero, device is null or not marked DISCONNECTED, and
                    // the device is not the new version or has a negotiated MTU. Skipping also
                    // zeroes failCount, so no reconnect builds up. Other builds always query.
                    needBattery = !(AppConfig.maxState.intValue() != 0
                            && (BleManager.this.device == null || BleManager.this.device.status != BleManager.ConnectState.DISCONNECTED)
                            && (!AppPrefs.isBleNewVersion(LienBaseApplication.getApplicationContext()) || getMtu() != 0));
                } else {
                    needBattery = true;
                }

                if (needBattery) {
                    queryBattery();
                } else {
                    failCount = 0;
                }
                boolean shouldReconnect = false;
                if (AppConfig.splitVersion) {
                    // A reconnect needs failCount to reach 4, and in the split-version build the
                    // same exemption must not hold. At one working tick per second this takes
                    // about 4 s; at interval 5, about 20 s.
                    shouldReconnect = failCount >= 4
                            && !(AppConfig.maxState.intValue() != 0
                            && (BleManager.this.device == null || BleManager.this.device.status != BleManager.ConnectState.DISCONNECTED)
                            && (!AppPrefs.isBleNewVersion(LienBaseApplication.getApplicationContext()) || getMtu() != 0));
                } else {
                    shouldReconnect = (failCount >= 4);
                }

                if (shouldReconnect) {
                    Log.e(TAG, "连续" + failCount + "次获取电量失败 mtu");
                    failCount = 0;
                    if (BleManager.this.device != null) {
                        // The device is marked disconnected and the state is broadcast before
                        // connect(), which closes the old gatt and opens an autoConnect client to
                        // the saved address. Nothing is attempted when Bluetooth is off or no
                        // address is saved.
                        BleManager.this.device.status = ConnectState.DISCONNECTED;
                    }
                    broadcastConnectState();
                    ready = false;
                    String bleAddress = AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext());
                    if (!BleManager.getInstance().isBluetoothEnabled()) {
                        Log.d(TAG, "Connected ble auto,but mobile bluetooth is disable");
                    } else if (!TextUtils.isEmpty(bleAddress)) {
                        Log.d(TAG, "重连设备 " + bleAddress);
                        connect(bleAddress);
                    } else {
                        Log.d(TAG, "Connected ble auto,but address is invalid");
                    }
                }
                tickCount = 0;
            }
            tickCount++;
        }
    }


    /**
     * 连续获取电量失败次数
     */
    int failCount = 0;

    public boolean ready = false;

    /**
     * The start value 2 is replaced on the first tick by 5 or 1.
     */
    public int heartbeatInterval = 2;
    private int tickCount = 0;
    /**
     * 心跳定时器
     */
    Timer timer;
    HeartbeatTask heartbeatTask;

    /**
     * Does nothing while a timer exists. After stopHeartbeat both fields are null, so a fresh
     * Timer and task are built, which is required because a cancelled Timer or TimerTask cannot be
     * scheduled again. The first run comes 500 ms after the call.
     */
    public void startHeartbeat() {
        if (timer == null && heartbeatTask == null) {
            if (timer == null) { timer = new Timer(); }
            if (heartbeatTask == null) { heartbeatTask = new HeartbeatTask(); }
            timer.schedule(heartbeatTask, 500, 1000);
        }
    }

    public void stopHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void queryBattery() {
        // failCount rises before anything is sent, so it stays below the reconnect threshold only
        // if reply handling lowers it. Without a connected device, no packet is sent and -10 is
        // broadcast as the battery level.
        failCount++;
        if (device != null && isConnected()) {
            device.enqueue(new Sync(), new BatteryCallback(this));
        } else if (device == null || !isConnected()) {
            battery = -10;
            LienBaseApplication.getInstance().setBattery(battery);
            broadcastBattery();
        }
    }

    public void sendPaceMakerFlag() {
        byte[] data1 = new byte[1];
        // The first byte mirrors the user's pacemaker setting. The 0 and 1 payloads and the
        // current measurement id are handed to PaceContinueCallback. This path uses device.send
        // rather than enqueue, and it needs an active measurement because measure.measureModel is
        // dereferenced.
        if (LienBaseApplication.getInstance().getUserModel().isPaceMaker) {
            data1[0] = 1;
        } else {
            data1[0] = 0;
        }
        byte[] data2 = {0};
        byte[] data3 = {1};
        int measureId = EcgMeasureManager.getInstance().measure.measureModel.id;
        device.send(new Notify(data1), new PaceContinueCallback(this, data2, data3, measureId));
    }

    public void broadcastConnectState() {
        Intent intent = new Intent("com.sdk.bleDevice.connectedState");
        LienBaseApplication.getApplicationContext().sendBroadcast(intent);
        Log.i(TAG, "broadcastConnectStateChange");
    }

    public void broadcastBattery() {
        Intent intent = new Intent("com.sdk.bleDevice.battery");
        // Receivers read the level from this int extra; -10 means no device was connected at poll
        // time.
        intent.putExtra("com.sdk.controller.EXTRA_DATA", battery);
        LienBaseApplication.getApplicationContext().sendBroadcast(intent);
        Log.i(TAG, "broadcastBattery battery=" + battery);
    }

    /**
     * Attached to the BleDevice when onConnectionStateChanged first creates it.
     */
    private BleStateListener connectListener = new ConnectStateListener(this);

    public interface UpdateCallback {
        public void onProgress(int percent);

        public void onComplete();

        public void onError(int errNo);
    }

    /**
     * The suffix is the current epoch milliseconds modulo 100, so it runs from 0 to 99 without
     * zero padding: a time ending in 07 gives "123456AB7".
     */
    public String sessionId = "123456AB" + (new Date().getTime() % 100);

    public void updateFirmware(UpdateCallback callback) {
        Log.e(TAG, "-----------------------------updateFirmware   curMTU =  " + getInstance().getMtu());
        // Chooses the image by MTU payload. Above 20 bytes, which means an MTU larger than the
        // default 23, the .bin image is used with a buffer of getMtu() bytes for OtaChunkCallback.
        // Otherwise the .hex image is used with a 14-byte buffer for OtaRecordCallback. A null
        // parse result or any exception reports onError(0).
        if (getInstance().getMtu() > 20) {
            try {
                CrcFrameParser frameParser = new CrcFrameParser();
                File f = new File(Environment.getExternalStorageDirectory() + "/AcmeMed", "simple_peripheral_oad_offchip_app_oadV1.4.bin");
                FileInputStream modelFile = new FileInputStream(f);
                // available() is taken as the file length, and a single read fills the buffer.
                byte[] buffer = new byte[modelFile.available()];
                modelFile.read(buffer);

                String[] output = new String[1];
                output[0] = "";

                byte[] hexRecords = frameParser.parseHexRecords(buffer);
                modelFile.close();
                if (hexRecords == null) {
                    callback.onError(0);

                } else {
                    // Descriptor writes are spaced by sleeps, one per characteristic, and another
                    // second passes before the header is sent, so the calling thread blocks for
                    // about 2.5 s.
                    Thread.sleep(500);
                    setNotification(device.secondWriteCharacteristic, true);
                    Thread.sleep(500);
                    setNotification(device.writeCharacteristic, true);
                    Thread.sleep(500);
                    setNotification(device.readCharacteristic, true);

                    Thread.sleep(1000);
                    // The 8-byte header is little-endian per field: crc low, crc high, version
                    // low, version high, dataWords low, dataWords high, then imageType and
                    // imageState as single bytes. A crc of 0x1234 puts 0x34, 0x12 first.
                    byte[] b0 = {(byte) frameParser.header.crc, (byte) (frameParser.header.crc >> 8), (byte) frameParser.header.version, (byte) (frameParser.header.version >> 8)
                            , (byte) frameParser.header.dataWords, (byte) (frameParser.header.dataWords >> 8), (byte) frameParser.header.imageType, (byte) frameParser.header.imageState};

                    int mtuSize = getInstance().getMtu();
                    byte[] test = new byte[mtuSize];
                    Log.e(TAG, "------------" + EcgUtil.bytesToHex(b0));
                    device.send(new Unsecured(b0), new OtaChunkCallback(this, callback, test, hexRecords, mtuSize, frameParser));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "------------ exception = " + e.getMessage());
                callback.onError(0);
            }
        } else {
            try {
                CrcFrameParser frameParser = new CrcFrameParser();
                File f = new File(Environment.getExternalStorageDirectory() + "/AcmeMed", "FitPatchUpdata.hex");
                FileInputStream modelFile = new FileInputStream(f);
                byte[] buffer = new byte[modelFile.available()];
                modelFile.read(buffer);

                String[] output = new String[1];
                output[0] = "";

                byte[] hexRecords = frameParser.parseHexRecords(buffer);
                modelFile.close();
                if (hexRecords == null) {
                    callback.onError(0);

                } else {
                    Thread.sleep(500);
                    setNotification(device.secondWriteCharacteristic, true);
                    Thread.sleep(500);
                    setNotification(device.writeCharacteristic, true);
                    Thread.sleep(500);
                    setNotification(device.readCharacteristic, true);

                    Thread.sleep(1000);
                    byte[] b0 = {(byte) frameParser.header.crc, (byte) (frameParser.header.crc >> 8), (byte) frameParser.header.version, (byte) (frameParser.header.version >> 8)
                            , (byte) frameParser.header.dataWords, (byte) (frameParser.header.dataWords >> 8), (byte) frameParser.header.imageType, (byte) frameParser.header.imageState};

                    // This path uses a fixed 14-byte buffer instead of one sized by the MTU.
                    byte[] test = new byte[14];
                    device.send(new Unsecured(b0), new OtaRecordCallback(this, callback, test, hexRecords, frameParser));
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(0);
            }
        }
    }

    public void queryDeviceState() {
        if (device != null) {
            // Does nothing until a BleDevice exists.
            device.enqueue(new Heartbeat(), new PowerOffCallback(this));
        }
    }

    public void applyEcgMode(boolean flag) {
        // The model comes from the database row for the saved address, not from the live
        // fitpatchModel. A missing row or model counts as non-V1.1 and posts BleEvent 11. V1.1
        // posts BleEvent 10 and continues into setRealtimeEcg.
        DBFitPatch fitPatch = FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));
        String model = fitPatch != null ? fitPatch.model : null;
        if (model != null && model.contains("V1.1")) {
            EventBus.getDefault().post(new BleEvent(10));
            setRealtimeEcg(flag);
        } else {
            EventBus.getDefault().post(new BleEvent(11));
        }
    }


    public void setRealtimeEcg(boolean flag) {
        // Queries the offline data size first; the flag travels in ConnectedCheckCallback.
        EcgMeasureManager.getInstance().queryOfflineDataSize(new ConnectedCheckCallback(this, flag));
    }

    public void setRecording(boolean isStartRecord) {
        // Queries the test state first; isStartRecord travels in RecordingCallback.
        EcgMeasureManager.getInstance().queryTestState(new RecordingCallback(this, isStartRecord));
    }

    public void sendUsageCount() {
        // Once AppState has reached a non-zero maxState, BleEvent 80 is posted and nothing is
        // sent. Without a negotiated MTU the method returns silently.
        if (AppConfig.AppState.intValue() >= AppConfig.maxState.intValue() && AppConfig.maxState.intValue() != 0) {
            EventBus.getDefault().post(new BleEvent(80));
            return;
        }
        if (getMtu() == 0) {
            return;
        }

        long time = AppConfig.AppState;

        // The low 32 bits of AppState are packed big-endian with shifts 24, 16, 8 and 0: an
        // AppState of 300 (0x12C) gives 00 00 01 2C.
        byte[] byteNum = new byte[4];
        for (int ix = 0; ix < 4; ++ix) {
            int offset = 32 - (ix + 1) * 8;
            byteNum[ix] = (byte) ((time >> offset) & 0xff);
        }

        device.enqueue(new Request2(byteNum), new UploadStartCallback(this));
    }

    public void requestUsage()
    {
        // Goes through the singleton's device, which is this manager's device only when this
        // object is the getInstance() one.
        BleManager.getInstance().device.enqueue(new Ping(), new UsageCallback(this));
    }
}
