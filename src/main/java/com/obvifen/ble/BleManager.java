/*
 * Singleton that finds the charging base by a BLE scan, opens a GATT connection, turns on reply
 * notifications and then sends commands strictly one at a time. Connecting is a chain of calls:
 * connect scans for up to 10 s, connectDevice opens the link, onConnectionStateChange starts
 * service discovery, onServicesDiscovered writes the CCCD, and onDescriptorWrite finally reports
 * success. Writes go through writeQueue: sendCommand enqueues, writeNext starts one, and
 * onCharacteristicWrite leads to onWriteDone, which starts the next. Each notification is parsed
 * in onReply and routed by its cmd to responseCallbacks. The entry is removed on the last packet.
 */
package com.obvifen.ble;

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
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obvifen.event.BluetoothStateEvent;
import com.obvifen.ui.component.LienBaseApplication;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * BLE link to the "FitPatch-H1" charging base, used to hand it the Wi-Fi settings. Protocol in
 * BleCommand. Commands are written one at a time; each write is confirmed to its
 * BleManagerCallback, and the replies go to the BleResponseCallback of the last command with the
 * same cmd.
 */
public class BleManager {
    private static final String TAG = "ChargeBaseBle";
    private static final String DEVICE_NAME = "FitPatch-H1";
    /**
     * Scan duration in milliseconds; if no base has been found by then, connect reports
     * ERROR_NOT_FOUND.
     */
    private static final long SCAN_TIMEOUT_MS = 10000;

    /** Connect failure: no base found by the scan. */
    public static final int ERROR_NOT_FOUND = 1;
    /** Connect failure: the link dropped or could not be made. */
    public static final int ERROR_CONNECT = 2;
    /** Connect failure: the base lacks the service or its characteristics. */
    public static final int ERROR_SERVICE = 3;

    /**
     * Created lazily by getInstance.
     */
    private static BleManager instance;

    /**
     * Set to true only after the CCCD write succeeds and back to false on disconnect or a dropped
     * link; a drop posts the disconnect event only if this was true.
     */
    public boolean connected;

    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Main-thread handler, used here only to post the scan timeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private ConnectCallback connectCallback;
    private ScanCallback scanCallback;
    /**
     * Keyed by the cmd byte, so only one callback per command exists; a new sendCommand with the
     * same cmd and a non-null callback replaces the older one.
     */
    private final Map<Integer, BleResponseCallback> responseCallbacks = new HashMap<>();
    /**
     * Holds writes not yet started; currentWrite is the one waiting for onCharacteristicWrite, and
     * a non-null value means the link is busy. Both are changed only while holding the writeQueue
     * lock.
     */
    private final LinkedList<PendingWrite> writeQueue = new LinkedList<>();
    private PendingWrite currentWrite;

    /**
     * Called at most once per connect, because connectFailed and onDescriptorWrite clear
     * connectCallback before calling it.
     */
    public interface ConnectCallback {
        void success();

        /**
         * @param error ERROR_NOT_FOUND (1) when no base was found, else a connection failure
         */
        void fail(int error);
    }

    /**
     * Write confirmation of one command.
     */
    public interface BleManagerCallback {
        void success();

        void fail();
    }

    private static class PendingWrite {
        final BleCommand command;
        final BleManagerCallback callback;

        PendingWrite(BleCommand command, BleManagerCallback callback) {
            this.command = command;
            this.callback = callback;
        }
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    private BleManager() {
        BluetoothManager bluetoothManager = (BluetoothManager) LienBaseApplication.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the system has no Bluetooth service, so isBluetoothEnabled returns false and
        // connect fails at once.
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Scans up to 10 s for the base and connects to the first one found; the callback is told once
     * the notifications are on.
     */
    public void connect(ConnectCallback callback) {
        // A second connect replaces the earlier callback, so the earlier caller is never told of
        // the outcome.
        connectCallback = callback;
        final BluetoothLeScanner scanner = isBluetoothEnabled() ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            // Bluetooth that is off is reported the same way as a base not found, and
            // synchronously, before connect returns.
            connectFailed(ERROR_NOT_FOUND);
            return;
        }
        // Ends any earlier scan first, so only one scan callback is live at a time.
        stopScan();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                // The identity check ignores results still arriving from a scan that has been
                // stopped or replaced; the device must advertise exactly DEVICE_NAME.
                if (device != null && DEVICE_NAME.equals(device.getName()) && scanCallback == this) {
                    Log.i(TAG, "base found " + device.getAddress());
                    // stopScan nulls scanCallback, so later matching results fail the identity
                    // check and cannot start a second connection.
                    stopScan();
                    connectDevice(device);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.e(TAG, "scan failed " + errorCode);
                if (scanCallback == this) {
                    stopScan();
                    connectFailed(ERROR_NOT_FOUND);
                }
            }
        };
        // Captured so the timeout acts only on this scan. Example: if the base is found after 3 s,
        // stopScan has already nulled the field, so at 10 s the check fails and nothing happens.
        final ScanCallback thisScan = scanCallback;
        scanner.startScan(thisScan);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanCallback == thisScan) {
                    Log.e(TAG, "base not found");
                    stopScan();
                    connectFailed(ERROR_NOT_FOUND);
                }
            }
        }, SCAN_TIMEOUT_MS);
    }

    private void stopScan() {
        if (scanCallback != null) {
            ScanCallback callback = scanCallback;
            // The field is cleared before the system call, so the identity checks in the callbacks
            // fail from this point on.
            scanCallback = null;
            BluetoothLeScanner scanner = isBluetoothEnabled() ? bluetoothAdapter.getBluetoothLeScanner() : null;
            if (scanner != null) {
                scanner.stopScan(callback);
            }
        }
    }

    private void connectDevice(BluetoothDevice device) {
        // Closing the old GATT also empties the write queue. autoConnect is false, so this makes a
        // single direct connection attempt.
        closeGatt();
        gatt = device.connectGatt(LienBaseApplication.getApplicationContext(), false, gattCallback);
    }

    private void connectFailed(int error) {
        ConnectCallback callback = connectCallback;
        // Cleared before fail is called, so a connect started from inside fail keeps its new
        // callback.
        connectCallback = null;
        if (callback != null) {
            callback.fail(error);
        }
    }

    private void closeGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        // Writes still queued, and the one in flight, are dropped without their callbacks being
        // called.
        writeCharacteristic = null;
        synchronized (writeQueue) {
            writeQueue.clear();
            currentWrite = null;
        }
    }

    public void disconnect() {
        stopScan();
        // A pending connect callback is dropped without being told, and all response callbacks are
        // cleared as well.
        connectCallback = null;
        closeGatt();
        synchronized (responseCallbacks) {
            responseCallbacks.clear();
        }
        connected = false;
    }

    /**
     * Writes the command; replies go to responseCallback (one call per reply packet).
     *
     * @param writeCallback told whether the write went out; may be null
     */
    public void sendCommand(BleCommand command, BleManagerCallback writeCallback, BleResponseCallback responseCallback) {
        // writeCharacteristic is set only during service discovery, so commands sent before or
        // after a connection fail synchronously.
        if (gatt == null || writeCharacteristic == null) {
            Log.e(TAG, "sendCommand: not connected");
            if (writeCallback != null) {
                writeCallback.fail();
            }
            return;
        }
        // The callback is registered before the write, so a reply that arrives quickly already
        // finds it; a null callback leaves any earlier one for the same cmd in place.
        if (responseCallback != null) {
            synchronized (responseCallbacks) {
                responseCallbacks.put(command.cmd, responseCallback);
            }
        }
        synchronized (writeQueue) {
            writeQueue.add(new PendingWrite(command, writeCallback));
            // A write is already in flight; onWriteDone will start this one when it finishes.
            if (currentWrite != null) {
                return;
            }
        }
        writeNext();
    }

    private void writeNext() {
        // The loop reports a write that failed to start and goes straight on to the next, so a
        // single failure does not stall the queue.
        while (true) {
            PendingWrite write;
            synchronized (writeQueue) {
                if (currentWrite != null || writeQueue.isEmpty()) {
                    return;
                }
                write = writeQueue.removeFirst();
                currentWrite = write;
            }
            // Local copies are taken because closeGatt may null the fields while this runs.
            BluetoothGatt g = gatt;
            BluetoothGattCharacteristic characteristic = writeCharacteristic;
            boolean started = false;
            if (g != null && characteristic != null) {
                characteristic.setValue(write.command.toBytes());
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                // A false return means the write never started, so no onCharacteristicWrite will
                // follow for it.
                started = g.writeCharacteristic(characteristic);
            }
            if (started) {
                // The outcome comes later, through onCharacteristicWrite and onWriteDone.
                return;
            }
            Log.e(TAG, "write failed, cmd=" + write.command.cmd);
            synchronized (writeQueue) {
                currentWrite = null;
            }
            if (write.callback != null) {
                write.callback.fail();
            }
        }
    }

    /**
     * Reports the write in flight and then starts the next one; after closeGatt has cleared
     * currentWrite, nothing is reported.
     */
    private void onWriteDone(boolean success) {
        PendingWrite write;
        synchronized (writeQueue) {
            write = currentWrite;
            currentWrite = null;
        }
        if (write != null && write.callback != null) {
            if (success) {
                write.callback.success();
            } else {
                write.callback.fail();
            }
        }
        writeNext();
    }

    private void onReply(byte[] value) {
        // BleResponse turns a null value into an empty frame, which then fails isValid.
        BleResponse response = new BleResponse(value);
        if (!response.isValid()) {
            Log.e(TAG, "invalid reply dropped");
            return;
        }
        BleResponseCallback callback;
        synchronized (responseCallbacks) {
            callback = responseCallbacks.get(response.getCmd());
            // the last packet of a reply ends the command
            if (response.getIndex() + 1 >= response.getPackLen()) {
                // Example: packet index 2 of packLen 3 gives 3 >= 3, so the entry is removed; this
                // last packet still reaches the callback, which was fetched before the removal.
                responseCallbacks.remove(response.getCmd());
            }
        }
        // Replies with no registered callback, including packets after a reply's last packet, are
        // logged and dropped.
        if (callback == null) {
            Log.e(TAG, "reply without command, cmd=" + response.getCmd());
        } else if (response.isSuccess()) {
            callback.success(response);
        } else {
            callback.fail(response);
        }
    }

    /**
     * A Wi-Fi name as received (0x00 already cut off), decoded as UTF-8.
     */
    public String handleNameBytes(byte[] bytes) {
        // A name can span packets, so callers join the payloads and split at 0x00 before calling
        // this.
        String name = new String(bytes, Charset.forName("UTF-8"));
        Log.i(TAG, "wifi name: " + name);
        return name;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            Log.i(TAG, "connection state " + newState + " status " + status);
            // Service discovery starts only on a successful connection.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                boolean wasConnected = connected;
                closeGatt();
                connected = false;
                // During a connect, the failure goes to the connect callback; once a link had been
                // established, the loss is posted on EventBus instead.
                if (connectCallback != null) {
                    connectFailed(ERROR_CONNECT);
                } else if (wasConnected) {
                    EventBus.getDefault().post(new BluetoothStateEvent(1));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // The null checks run in a chain, so a missing service, characteristic or descriptor
            // all end in the same failure branch.
            BluetoothGattService service = g.getService(BleCommand.SERVICE_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(BleCommand.NOTIFY_UUID);
            BluetoothGattDescriptor cccd = notify == null ? null : notify.getDescriptor(BleCommand.CCCD_UUID);
            writeCharacteristic = service == null ? null : service.getCharacteristic(BleCommand.WRITE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || writeCharacteristic == null || cccd == null) {
                Log.e(TAG, "base service missing, status " + status);
                closeGatt();
                connectFailed(ERROR_SERVICE);
                return;
            }
            // Enabling notification locally and writing the CCCD are both needed before the base
            // sends replies; success is reported only when the descriptor write completes.
            g.setCharacteristicNotification(notify, true);
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!g.writeDescriptor(cccd)) {
                closeGatt();
                connectFailed(ERROR_SERVICE);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Only the CCCD write decides the connect result.
            if (!BleCommand.CCCD_UUID.equals(descriptor.getUuid())) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                closeGatt();
                connectFailed(ERROR_SERVICE);
                return;
            }
            // writeCharacteristic is already set at this point, so success() may call sendCommand
            // right away.
            connected = true;
            ConnectCallback callback = connectCallback;
            connectCallback = null;
            if (callback != null) {
                callback.success();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Only completions on the command characteristic move the write queue on.
            if (BleCommand.WRITE_UUID.equals(characteristic.getUuid())) {
                onWriteDone(status == BluetoothGatt.GATT_SUCCESS);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The older callback form, where the value is read from the characteristic itself.
            if (BleCommand.NOTIFY_UUID.equals(characteristic.getUuid())) {
                onReply(characteristic.getValue());
            }
        }

        // API 33+ passes the value apart from the characteristic
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (BleCommand.NOTIFY_UUID.equals(characteristic.getUuid())) {
                onReply(value);
            }
        }
    };
}
