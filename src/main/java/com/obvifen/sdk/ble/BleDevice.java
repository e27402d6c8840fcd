/*
 * Keeps one BLE peripheral's link state and sends it packets one at a time. send and enqueue put
 * packets on a bounded queue. A writer thread, started by the gatt constructor, takes each packet,
 * encodes it, passes the first 16 bytes through DataCoder.Encode, writes it to a characteristic
 * chosen by type and category, and waits about 3 s for pendingCommand to clear. onDataReceived
 * decodes incoming bytes and matches the Response to pendingCommand, clearing it so the writer
 * moves on. Unmatched category-1 replies are chunk streams counted with the shared
 * AppConfig.AppState and AppConfig.total.
 */
package com.obvifen.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.obvifen.config.AppConfig;
import com.obvifen.event.BleEvent;
import com.obvifen.sdk.packet.Frames;
import com.obvifen.sdk.packet.Packet;
import com.obvifen.utils.ByteUtils2;
import com.obvifen.utils.EcgUtil;
import com.obvifen.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import utils.DataCoder;

/**
 * Devices sort by index, highest first; see compareByIndex.
 */
public class BleDevice implements Comparable {


    /**
     * bluetooth device name
     */
    public String name;
    /**
     * bluetooth device mac address
     */
    public String macAddress;
    /**
     * bluetooth device id
     */
    public String deviceId;
    /**
     * device Index
     */
    public int index;
    /**
     * rssi
     */
    public int rssi;

    private Class deviceClass = getClass();
    private BluetoothGatt gatt;
    public BluetoothDevice device;
    public int status = 0;
    /**
     * Get onData for unmatched successful replies and onError, through InvalidDataTask, for
     * unmatched failed ones; add and remove lock the list.
     */
    public final List<WriteCallback<Response>> writeCallbacks
            = new LinkedList<>();
    /**
     * Told of write results in onCharacteristicWrite; no add method here, so callers use the
     * public list directly.
     */
    public final List<ResultCallback<byte[]>> readCallbacks
            = new LinkedList<>();
    public final List<BleStateListener> stateListeners
            = new LinkedList<>();
    /**
     * Holds at most 20 waiting packets; queueCommand blocks while it is full.
     */
    public final BlockingQueue<Packet> commandQueue
            = new ArrayBlockingQueue<>(20);
    /**
     * Set from pendingCommand when a category-49 type-0 reply arrives; ReadSuccessTask and
     * ReadFailureTask call its listeners when they run.
     */
    public Packet currentCommand = null;
    /**
     * The packet the writer is waiting on. onDataReceived clears it when a reply arrives; the
     * writer clears it on timeout.
     */
    public Packet pendingCommand;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic readCharacteristic;
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic secondWriteCharacteristic;
    /**
     * Runs reply tasks in order on one thread, apart from the writer thread and the thread calling
     * onDataReceived.
     */
    private final ExecutorService callbackExecutor
            = Executors.newSingleThreadExecutor();
    private static final String TAG = "BleDevice";
    /**
     * Gathers the type-3 category-1 chunk payloads until the transfer is complete.
     */
    private ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
    /**
     * Gathers the type-6 category-1 chunk payloads, posted in BleEvent 60 when complete.
     */
    private ByteArrayOutputStream eventBuffer = new ByteArrayOutputStream();
    /**
     * Created only by the gatt constructor; the no-arg constructor starts no writer thread.
     */
    private ExecutorService gattExecutor;
    boolean transferDone = false;

    public BleDevice() {
    }

    @Override
    public int compareTo(Object another) {
        // Casting throws ClassCastException if another is not a BleDevice.
        return compareByIndex((BleDevice) another);
    }


    public BleDevice(BluetoothGatt gatt) {
        this.gatt = gatt;
        // The write loop never returns, so this thread stays busy for the device's lifetime.
        if (gattExecutor == null) {
            gattExecutor = Executors.newSingleThreadExecutor();
            gattExecutor.execute(new WriteLoopTask(this));
        }
    }

    /**
     * The writer reads gatt before each write; null makes later commands fail with "bluetoothGatt
     * == null".
     */
    public void setGatt(BluetoothGatt gatt) {

        this.gatt = gatt;
    }

    /**
     * Add callback for write response.
     */
    public void addWriteCallback(WriteCallback<Response> callback) {
        synchronized (writeCallbacks) {
            writeCallbacks.add(callback);
        }
    }

    /**
     * Remove callback of write response.
     */
    public void removeWriteCallback(WriteCallback<Response> callback) {
        synchronized (writeCallbacks) {
            writeCallbacks.remove(callback);
        }
    }

    /**
     * Add state listener.
     */
    public void addStateListener(BleStateListener listener) {
        synchronized (stateListeners) {
            stateListeners.add(listener);
        }
    }

    /**
     * Remove state listener.
     */
    public void removeStateListener(BleStateListener listener) {
        synchronized (stateListeners) {
            stateListeners.remove(listener);
        }
    }

    public void send(Packet packet, ResultCallback<Response> listeners) {
        enqueue(packet, listeners);

    }


    public void queueCommand(Packet command) throws InterruptedException {
        commandQueue.put(command);
    }

    /**
     * Listeners travel on the packet itself, which is how the timeout path and onDataReceived
     * reach them.
     */
    public void enqueue(Packet command, ResultCallback<Response> listeners) {
        command.listeners = listeners;
        try {
            queueCommand(command);
        } catch (InterruptedException e) {
            listeners.onFailure(e);
        }
    }

    final void writeLoop() {
        while (true) {
            Packet cmd = null;
            try {
                cmd = commandQueue.take();
            } catch (InterruptedException e) {
                if (cmd != null && cmd.listeners != null) {
                    cmd.listeners.onFailure(e);
                }
                // An interrupt does not stop the loop; it goes back to waiting on the queue.
                continue;
            }
            BluetoothGattCharacteristic characteristic;
            // Routing: type 0 category 49 uses writeCharacteristic, type 1 category 49 uses
            // secondWriteCharacteristic, and every other packet uses notifyCharacteristic.
            if (cmd.getType() == 0 && cmd.getCategory() == 49)
                characteristic = writeCharacteristic;
            else if (cmd.getType() == (byte) 0x01 && cmd.getCategory() == 49) {
                characteristic = secondWriteCharacteristic;
            } else {
                characteristic = notifyCharacteristic;

            }
            // The command fails at once and the loop takes the next one without waiting.
            if (gatt == null || characteristic == null) {
                if (cmd.listeners != null) {
                    cmd.listeners.onFailure(new Exception("bluetoothGatt == null"));
                }
            } else {
                try {
                    // Only type-0 category-49 or encrypted packets set pendingCommand; for other
                    // packets it is normally null, so the wait below ends at once and no timeout
                    // is reported.
                    if (cmd.getType() == 0 && cmd.getCategory() == 49)
                        pendingCommand = cmd;
                    if (cmd.isEncrypted()) {
                        pendingCommand = cmd;
                    }
                    // The encoded frame must be at least 16 bytes. A shorter one makes arraycopy
                    // throw; the catch below prints it and the listeners hear nothing.
                    byte[] value = cmd.encode();
                    Log.e(BleDevice.TAG, "write to device>>>>  " + EcgUtil.bytesToHex(value));
                    byte[] aesByte = new byte[16];
                    System.arraycopy(value, 0, aesByte, 0, 16);
                    System.arraycopy(DataCoder.Encode(aesByte), 0, value, 0, 16);
                    Log.e(BleDevice.TAG, "write to device>>>>  " + EcgUtil.bytesToHex(value));
                    characteristic.setValue(value);
                    int timeout = 0;
                    gatt.writeCharacteristic(characteristic);
                    // Polls every 3 ms for up to 1000 rounds, so the wait lasts at least about 3
                    // s.
                    while (timeout < 1000 && pendingCommand != null) {
                        Thread.sleep(3);
                        timeout++;
                    }
                    // a reply cleared pendingCommand; otherwise the timeout is reported below
                    if (pendingCommand == null) {
                        continue;
                    }
                    // Still pending after the wait: the command is cleared so the next one can go,
                    // and its listener gets "Timeout".
                    final Packet cmdHolder = pendingCommand;
                    pendingCommand = null;
                    if (cmdHolder.listeners != null) {
                        try {
                            cmdHolder.listeners.onFailure(new Exception("Timeout"));
                        } catch (Throwable thr) {
                            thr.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts only on the characteristic with BleUuids.CHARACTERISTIC_UUID. GATT_SUCCESS gives each
     * read callback an empty array; GATT_FAILURE calls onFailure. Other statuses notify nobody. It
     * runs on the calling thread.
     */
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS && BleUuids.CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
            for (ResultCallback<byte[]> listener : readCallbacks) {
                try {
                    Log.e("BleDevice", "write onCharacteristicWrite GATT_SUCCESS" + status);
                    listener.onSuccess(new byte[]{});
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else if (BluetoothGatt.GATT_FAILURE == status && BleUuids.CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
            for (ResultCallback<byte[]> listener : readCallbacks) {
                try {
                    listener.onFailure(new Exception(characteristic.toString()));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onDataReceived(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        // Decodes the bytes in place before Response parses them.
        decodeData(data);
        Log.e("++read ble data ==>  ", EcgUtil.bytesToHex(data));
        final Response response = new Response(data);
        // Category-49 replies are matched to pendingCommand by sequence. Example: pending sequence
        // 7 and a successful type-0 reply with sequence 7 queue ReadSuccessTask with
        // currentCommand set to that packet.
        if (response.getCategory() == 49) {
            final Packet command = pendingCommand;
            if (response.getType() == (byte) 0x00) {
                currentCommand = pendingCommand;
            }
            // With nothing pending, command is null, so the failure task is queued when
            // currentCommand is set.
            if (response.isSuccess() && command != null && response.getSequence() == command.getSequence()) {
                if (currentCommand != null)
                    callbackExecutor.execute(new ReadSuccessTask(this, response));
            } else {
                if (currentCommand != null)
                    callbackExecutor.execute(new ReadFailureTask(this, response));
            }
            // Cleared in both cases, which ends the writer's wait.
            pendingCommand = null;
        } else {
            // Other categories match on type. Success plus equal sequence gives
            // CommandSuccessTask, otherwise CommandFailureTask. Either way the pending slot is
            // cleared.
            if (pendingCommand != null && response.getType() == pendingCommand.getType()) {
                final Packet command = pendingCommand;
                if (response.isSuccess() && response.getSequence() == command.getSequence()) {
                    if (command.listeners != null)
                        callbackExecutor.execute(new CommandSuccessTask(this, command, response));
                } else {
                    if (command.listeners != null)
                        callbackExecutor.execute(new CommandFailureTask(this, command, response));
                }
                pendingCommand = null;
            } else if (response.isSuccess()) {
                // Type 3 is a chunk stream: a 4-byte position, then payload. Chunks under 4 bytes
                // are dropped.
                if (response.getType() == 3 && response.getCategory() == 1) {
                    Log.e(TAG, "-----------------------------------1");
                    synchronized (response) {
                        // first 4 bytes: packet index, rest: payload
                        byte[] raw = response.getData();
                        if (raw == null || raw.length < 4) {
                            Log.e(TAG, "Read Data Error : " + response.getSequence());
                            return;
                        }
                        // deviceIndex holds the payload after the prefix.
                        byte[] deviceIndex = new byte[raw.length - 4];
                        byte[] byteBuf = new byte[4];
                        long indexValue = 0;
                        System.arraycopy(raw, 0, byteBuf, 0, 4);
                        System.arraycopy(raw, 4, deviceIndex, 0, raw.length - 4);
                        try {
                            indexValue = ByteUtils2.bytesToLong(byteBuf);
                            // Position 0 starts a transfer; the buffer is reset only if AppState
                            // is also 0.
                            if (indexValue == 0) {
                                transferDone = false;
                                if (AppConfig.AppState.intValue() == 0) {
                                    dataBuffer = new ByteArrayOutputStream();
                                }
                            }
                            Log.e(BleDevice.TAG, " device index = " + indexValue + "  local index = " + AppConfig.AppState);
                            // A chunk is kept only if its position equals AppState, which then
                            // grows by payload length / 2. Example: AppState 0 and 40 payload
                            // bytes make AppState 20, so the next chunk must carry position 20. If
                            // bytesToLong throws, the chunk is still appended but AppState does
                            // not move.
                            if (indexValue != AppConfig.AppState.intValue()) return;
                            AppConfig.AppState += (long) (deviceIndex.length / 2);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                        }
                        // Posts BleEvent 41 for each accepted chunk.
                        EventBus.getDefault().post(new BleEvent(41));
                        Log.e(TAG, "当前是心贴中的心电数据信息 = " + AppConfig.AppState +
                                "  total : " + AppConfig.total + "  ecgid : " + AppConfig.ecgId + " " +
                                EcgUtil.bytesToHex(deviceIndex));
                        try {
                            dataBuffer.write(deviceIndex);
                        } catch (OutOfMemoryError e1) {
                            Runtime.getRuntime().freeMemory();
                            e1.printStackTrace();
                            FileUtil.deleteHolterFile(AppConfig.ecgId.longValue());
                        } catch (IOException e2) {
                            Log.e(TAG, e2.toString());
                            e2.printStackTrace();
                        }

                        try {
                            Thread.sleep(1L);
                        } catch (InterruptedException e3) {
                            e3.printStackTrace();
                        }

                        // The transfer is complete when total equals AppState, compared as int.
                        // Example: total 200 and 40-byte chunks give 10 chunks. The buffer is then
                        // saved with saveHolterFile, BleEvent 70 is posted, and the buffer is
                        // emptied.
                        if (AppConfig.total.intValue() == AppConfig.AppState.intValue()) transferDone = true;
                        boolean isFinish = AppConfig.total.intValue() == AppConfig.AppState.intValue();
                        Log.e("----------------", " isFinish = " + isFinish + " total : = " + AppConfig.total + " index = " + AppConfig.AppState);
                        if (transferDone) {
                            FileUtil.saveHolterFile(AppConfig.ecgId.longValue(), dataBuffer.toByteArray());
                            EventBus.getDefault().post(new BleEvent(70));
                            transferDone = false;
                            dataBuffer = new ByteArrayOutputStream();
                        }
                    }
                } else if (response.getType() == 4 && response.getCategory() == 1) {
                    Log.e(TAG, "-----------------------------------2");
                    try {
                        byte[] index = response.getData();
                        // The device's index is only logged.
                        long device_index = ByteUtils2.bytesToLong(index);
                        sendIndex(AppConfig.AppState.longValue());
                        Log.e(TAG, " before device index = " + device_index + "  local index = " + AppConfig.AppState);
                        if (AppConfig.total.intValue() == AppConfig.AppState.intValue()) {
                            AppConfig.AppState = 0L;
                            AppConfig.total = 0L;
                        }
                        Log.e(TAG, " device index = " + device_index + "  local index = " + AppConfig.AppState);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    }

                } else if (response.getType() == 6 && response.getCategory() == 1) {
                    Log.e(TAG, "-----------------------------------3");
                    // first 2 bytes: packet index, rest: payload
                    byte[] raw = response.getData();
                    if (raw == null || raw.length < 2) {
                        Log.e(TAG, "Read Data Error : " + response.getSequence());
                        return;
                    }
                    byte[] deviceIndex = new byte[raw.length - 2];
                    byte[] byteBuf = new byte[2];
                    long indexValue = 0;
                    System.arraycopy(raw, 0, byteBuf, 0, 2);
                    System.arraycopy(raw, 2, deviceIndex, 0, raw.length - 2);
                    try {
                        indexValue = ByteUtils2.bytesToLong(byteBuf);
                        if (indexValue == 0) {
                            transferDone = false;
                            eventBuffer = new ByteArrayOutputStream();
                        }
                        Log.e(TAG, " device index = " + indexValue + "  local index = " + AppConfig.AppState);
                        if (indexValue != AppConfig.AppState.longValue()) return;
                        AppConfig.AppState += (long) (deviceIndex.length / 2);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new BleEvent(41));
                    Log.e(TAG, "心贴事件数据上传请求命令 = " + AppConfig.AppState +
                            "  total : " + AppConfig.total + "  ecgid : " + AppConfig.ecgId + " " +
                            EcgUtil.bytesToHex(deviceIndex));
                    try {
                        eventBuffer.write(deviceIndex);
                    } catch (OutOfMemoryError e) {
                        // Here OutOfMemoryError discards all buffered event bytes.
                        eventBuffer = new ByteArrayOutputStream();
                        transferDone = false;
                        Runtime.getRuntime().freeMemory();
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    }
                    if (AppConfig.total.intValue() == AppConfig.AppState.intValue()) transferDone = true;
                    // On completion the bytes are posted in BleEvent 60 instead of being saved to
                    // a file.
                    if (transferDone) {
                        EventBus.getDefault().post(new BleEvent(60, eventBuffer.toByteArray()));
                        transferDone = false;
                        eventBuffer = new ByteArrayOutputStream();
                    }
                } else {
                    Log.e(TAG, "-----------------------------------4");
                    // Every other successful unmatched reply goes to each write callback's onData
                    // with the characteristic UUID text, on the calling thread; a throwing
                    // callback is logged and the rest still run.
                    for (WriteCallback<Response> listener : writeCallbacks) {
                        try {
                            listener.onData(characteristic.getUuid().toString(), response);
                        } catch (Throwable e) {
                            Log.e(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Log.e(TAG, "Read Data Error : " + response.getSequence());

                // A failed unmatched reply is reported to the write callbacks on the callback
                // executor.
                callbackExecutor.execute(new InvalidDataTask(this, response));
            }
        }
    }


    public int compareByIndex(BleDevice another) {
        // Subtracting this index from the other's sorts higher indices first. Example: this 2,
        // other 5 gives 3, so this sorts after.
        return another.index - index;
    }

    /**
     * Overwrites data with DataCoder.Decode's output, so Decode must return at least data.length
     * bytes. Both branches replace the whole array.
     */
    private void decodeData(byte[] data) {
        if (data.length == 16) {
            byte[] aesByte = new byte[16];
            System.arraycopy(data, 0, aesByte, 0, 16);
            System.arraycopy(DataCoder.Decode(aesByte), 0, data, 0, 16);
        } else {
            byte[] aesByte = new byte[data.length];
            System.arraycopy(data, 0, aesByte, 0, data.length);
            System.arraycopy(DataCoder.Decode(aesByte), 0, data, 0, data.length);
        }
    }

    /**
     * Packs the low 32 bits, most significant byte first: 300 becomes 00 00 01 2C.
     */
    public void sendIndex(long index) {
        byte[] data = new byte[4];
        for (int i = 0; i < 4; i++)
            data[i] = (byte) ((index >> (8 * (3 - i))) & 0xFF);
        Packet packet = new Frames.Pong(data);
        // Queued with no listeners on the device BleManager holds, which need not be this one.
        BleManager.getInstance().device.enqueue(packet, null);

    }
}
