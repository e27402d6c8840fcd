// Host stand-in: the FitPatch ECG patch, a BLE peripheral, answering through Robolectric's Bluetooth shadows.
// FakePatch.install(context) switches the phone's Bluetooth on and puts the patch in range: it advertises
// (a ShadowBluetoothLeScanner scan result: name NAME, manufacturer data with the ASCII SERIAL at bytes 6..17)
// and takes connections (ShadowBluetoothDevice's connection interceptor): the GATT it offers has the OAD
// service (f000ffc1/ffc2 write+notify, ffc3/ffc4 notify) before the ECG service (0000fff2 write, 0000fff1
// notify), each notify characteristic with a CCCD, and it only notifies on fff1 once the app has enabled it.
// The app's writes are seen by wrapping the GATT callback (writes reach it through
// ShadowBluetoothGatt.writeCharacteristic). Frames both ways are those of sdk-core.md §4 (20 bytes, bytes
// 0..15 through PatchCipher); every command is answered on fff1 with the command's type and sequence number,
// from the patch's own radio thread. What the patch keeps: battery, work mode, offline time, pace flag,
// filter strength, time lock, the ecgId of the last power-on, the measuring flag, the offline record (2-byte
// samples as EcgBytesReader decodes them, of a synthetic ECG at 125 Hz), its event marks and the firmware
// image received over OAD. While a real-time or quick test runs (power on in work mode 0/1) it streams
// type-1 frames (7 samples) every 56 ms; in work mode 2 it records instead. Offline download: Request2 →
// its record's ecgId, then type-3 frames from the asked index and a type-4 frame with the end index (a Pong
// below the end resends from there); Ping → event size, then after 100 ms type-6 frames. OAD: the header
// (0x31/0) is answered with block 0, each block (0x31/1) with the next block index, the last one with 0xFFFF
// (CRC right) or 0xFFFE. Heartbeat (0x21/0x31) powers the patch off: it answers, then drops the link.
// Tests change its state with the setters (battery, heart rate, lead-off, refused connections, silence, model) and
// take it out of reach (goOutOfRange). uninstall also drops the SDK singletons a process would lose.
package com.brisania.bracelet_flutter_app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ble.BleUuids;
import com.obvifen.sdk.ecg.EcgMeasureManager;
import com.obvifen.ui.component.LienBaseApplication;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class FakePatch {

    public static final String MAC = "C4:7F:51:0A:3E:12";
    public static final String NAME = "FitPatch-3E12";
    public static final String SERIAL = "FP2203000147";
    public static final String MODEL = "FitPatch V1.1";
    public static final int SAMPLE_RATE = 125;
    private static final int FRAME_SAMPLES = 7;
    private static final int CONTROL = 0x21, FRAMES = 0x01, OTA = 0x31;
    /** A reply takes about two connection intervals. */
    private static final int REPLY_MS = 20;
    private static final UUID CCCD = UUID.fromString(BleUuids.DESCRIPTOR_UUID);

    private static FakePatch current;

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "FakePatch radio");
        t.setDaemon(true);
        return t;
    });
    private final BluetoothDevice device;
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final Signal signal = new Signal();

    // the link (radio thread, or guarded by this)
    private BluetoothGatt gatt;
    private Link link;
    private BluetoothGattCharacteristic notifyChar;
    private final Set<UUID> notifying = Collections.synchronizedSet(new HashSet<>());
    private volatile boolean connected;
    private int streamSeq;

    // state a test may set
    private volatile int battery = 85;
    private volatile int heartRate = 72;
    private volatile boolean leadOff, refuseConnection, silent, poweredOff;
    private volatile String firmwareVersion = "1.4.0";
    private volatile String model = MODEL;

    // state the app sets (radio thread)
    private int workMode, offlineTime, pace, filterStrength = 1;
    private byte[] timeLock = new byte[6];
    private volatile boolean measuring;
    private volatile long ecgId;
    private long recordEcgId;
    private final ByteArrayOutputStream record = new ByteArrayOutputStream();
    private final ByteArrayOutputStream events = new ByteArrayOutputStream();
    private ScheduledFuture<?> sampling, upload;
    private int imageBytes, imageCrc, nextBlock;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private volatile byte[] firmware;

    /**
     * Switches the phone's Bluetooth on and puts a fresh patch in range (an earlier test's patch goes away,
     * and its BleManager singleton with it, as a new process would start without one).
     */
    public static synchronized FakePatch install(Context context) {
        uninstall();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        current = new FakePatch(adapter);
        return current;
    }

    /**
     * The patch goes away and the app's process ends (for a test's end): the SDK's BleManager singleton,
     * whose heartbeat timer would keep running into later tests, is stopped and dropped.
     */
    public static synchronized void uninstall() {
        if (current != null) {
            current.radio.shutdownNow();
            current = null;
        }
        BleManager old = ReflectionHelpers.getStaticField(BleManager.class, "instance");
        if (old != null) {
            old.stopHeartbeat();
            ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        }
        // a measurement the test left running goes with the process, and the screen lock it holds (else later
        // tests' screens see one and ignore taps)
        ReflectionHelpers.setStaticField(EcgMeasureManager.class, "instance", null);
        LienBaseApplication.getInstance().isLock = false;
    }

    /** The patch of the running test, or null. */
    public static synchronized FakePatch get() {
        return current;
    }

    private FakePatch(BluetoothAdapter adapter) {
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, advertisement(), -58, SystemClock.elapsedRealtimeNanos()));
    }

    // ---- what a test sets

    public FakePatch setBattery(int percent) {
        battery = percent;
        return this;
    }

    public FakePatch setHeartRate(int bpm) {
        heartRate = bpm;
        return this;
    }

    /** Electrodes off the skin: samples carry the SQA flag (bit 7) and the amplifier's rail value. */
    public FakePatch setLeadOff(boolean off) {
        leadOff = off;
        return this;
    }

    /**
     * The patch goes out of reach: the phone's stack reports the link lost (as after a supervision timeout)
     * and, as with setRefuseConnection(true), no connection is taken until it is allowed again.
     */
    public FakePatch goOutOfRange() {
        refuseConnection = true;
        radio.execute(() -> {
            BluetoothGatt g;
            synchronized (this) {
                g = connected ? gatt : null;
            }
            if (g != null) {
                shadowOf(g).notifyDisconnection(MAC);
            }
        });
        return this;
    }

    /** The patch does not take connections (out of reach); a pending connection goes through once allowed again. */
    public FakePatch setRefuseConnection(boolean refuse) {
        refuseConnection = refuse;
        if (!refuse) {
            radio.schedule(this::connectPending, 50, TimeUnit.MILLISECONDS);
        }
        return this;
    }

    /** The patch stays connected but answers no command. */
    public FakePatch setSilent(boolean quiet) {
        silent = quiet;
        return this;
    }

    public FakePatch setFirmwareVersion(String version) {
        firmwareVersion = version;
        return this;
    }

    /** The model it reports (default MODEL; the app treats "V1.1" patches apart, e.g. their offline upload). */
    public FakePatch setModel(String name) {
        model = name;
        return this;
    }

    /** Adds this much recorded ECG to the offline record at once, as if the patch had recorded for that long. */
    public synchronized FakePatch recordOffline(int seconds) {
        for (int i = 0; i < seconds * SAMPLE_RATE; i++) {
            writeSample(record, signal.next(heartRate), false);
        }
        return this;
    }

    /** The patch's button: an event mark in its event data (and a 0x21/0x61 frame while connected). */
    public FakePatch markEvent() {
        radio.execute(() -> {
            int at = record.size() / 2;
            events.write(0x00);
            events.write(0x01);
            events.write(at >> 24);
            events.write(at >> 16);
            events.write(at >> 8);
            events.write(at);
            events.write(0);
            events.write(0);
            send(CONTROL, next(), 0x61, new byte[]{1});
        });
        return this;
    }

    /** Switches a powered-off patch on again; a connection the app keeps pending goes through. */
    public FakePatch powerOn() {
        poweredOff = false;
        radio.schedule(this::connectPending, 50, TimeUnit.MILLISECONDS);
        return this;
    }

    // ---- what a test reads

    public boolean isConnected() {
        return connected;
    }

    public boolean isPoweredOff() {
        return poweredOff;
    }

    public boolean isMeasuring() {
        return measuring;
    }

    /** The ecgId the last power-on command carried. */
    public long ecgId() {
        return ecgId;
    }

    public int workMode() {
        return call(() -> workMode);
    }

    /** Samples in the offline record. */
    public int offlineSamples() {
        return call(() -> record.size() / 2);
    }

    /** The firmware image once an OAD transfer completed with the right CRC, else null. */
    public byte[] firmware() {
        return firmware;
    }

    /** The commands received, oldest first, as "category/type" in hex, e.g. "21/09" for the battery query. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    // ---- the link

    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE, read = BluetoothGattCharacteristic.PROPERTY_READ;
        BluetoothGattService oad = new Listed(UUID.fromString(BleUuids.OAD_SERVICE), 1);
        add(oad, shadow, UUID.fromString(BleUuids.WRITE_CHAR_UUID), write, true);
        add(oad, shadow, UUID.fromString(BleUuids.SECOND_WRITE_CHAR_UUID), write, true);
        add(oad, shadow, UUID.fromString(BleUuids.READ_CHAR_UUID_ALT), read, true);
        add(oad, shadow, UUID.fromString(BleUuids.READ_CHAR_UUID), read, true);
        BluetoothGattService ecg = new Listed(UUID.fromString(BleUuids.ECG_SERVICE), 2);
        add(ecg, shadow, BleUuids.NOTIFY_CHAR_UUID, write, false);
        BluetoothGattCharacteristic notify = add(ecg, shadow, BleUuids.NOTIFY, 0, true);
        shadow.addDiscoverableService(oad);
        shadow.addDiscoverableService(ecg);
        shadow.setGattCallback(new Link(newGatt, shadow.getGattCallback(), notify));
        synchronized (this) {
            gatt = newGatt;
        }
        radio.schedule(this::connectPending, 150, TimeUnit.MILLISECONDS);
    }

    /** The service list is a hash set in the shadow: the hash code gives the order (OAD first, ECG last). */
    private static final class Listed extends BluetoothGattService {
        private final int order;

        Listed(UUID uuid, int order) {
            super(uuid, SERVICE_TYPE_PRIMARY);
            this.order = order;
        }

        @Override
        public int hashCode() {
            return order;
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService service, ShadowBluetoothGatt shadow, UUID uuid,
                                                   int properties, boolean notifies) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                properties | (notifies ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0),
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (notifies) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            shadow.allowCharacteristicNotification(c);
        }
        service.addCharacteristic(c);
        return c;
    }

    /** Connects the app's pending connection (autoConnect) when the patch takes connections. */
    private void connectPending() {
        BluetoothGatt g;
        synchronized (this) {
            g = gatt != null && !connected && !refuseConnection && !poweredOff && !shadowOf(gatt).isClosed() ? gatt : null;
        }
        if (g != null) {
            g.connect();
        }
    }

    /** The app's GATT callback as the patch sees it: what the app does to the link passes through here. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt linkGatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;

        Link(BluetoothGatt linkGatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.linkGatt = linkGatt;
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (FakePatch.this) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    link = this;
                    notifyChar = notify;
                    notifying.clear();
                    connected = true;
                } else if (link == this) {
                    connected = false;
                    link = null;
                    radio.execute(FakePatch.this::stopSampling);
                }
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid()) && d.getValue() != null) {
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifying.add(d.getCharacteristic().getUuid());
                } else {
                    notifying.remove(d.getCharacteristic().getUuid());
                }
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            if (link == this) {
                radio.execute(() -> receive(value));
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            app.onMtuChanged(g, newMtu, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }

    // ---- frames

    /** One written frame: decoded, checked, answered (radio thread). */
    private void receive(byte[] raw) {
        if (raw.length < 16) {
            return;
        }
        byte[] f = raw.clone();
        System.arraycopy(PatchCipher.decode(Arrays.copyOf(f, 16)), 0, f, 0, 16);
        int len = f[1] & 0xFF;
        if (f[0] != (byte) 0xFF || 6 + len > f.length) {
            return;
        }
        byte sum = 0;
        for (int i = 0; i < 5 + len; i++) {
            sum += f[i];
        }
        if (sum != f[5 + len]) {
            return;
        }
        int category = f[2] & 0x3F;
        boolean encrypted = (f[2] & 0x80) != 0;
        byte seq = f[3];
        int type = f[4] & 0xFF;
        byte[] p = Arrays.copyOfRange(f, 5, 5 + len);
        commands.add(String.format("%02x/%02x", category, type));
        if (silent || !connected) {
            return;
        }
        byte[] answer = answer(category, type, p);
        if (answer != null) {
            radio.schedule(() -> send(category | (encrypted ? 0x80 : 0), seq, type, answer), REPLY_MS, TimeUnit.MILLISECONDS);
        }
        if (category == CONTROL && type == 0x31) {
            radio.schedule(this::powerOff, REPLY_MS + 100, TimeUnit.MILLISECONDS);
        }
    }

    /** The reply payload to a command (null: no reply); starts what the command asks for. */
    private byte[] answer(int category, int type, byte[] p) {
        if (category == CONTROL) {
            switch (type) {
                case 0x01:
                    return ascii(SERIAL, 12);
                case 0x02:
                    return ascii(model, 14);
                case 0x03:
                    return ascii(firmwareVersion, 8);
                case 0x04:
                    if (p.length > 0) {
                        workMode = p[0];
                    }
                    return new byte[]{(byte) workMode};
                case 0x05:
                    if (p.length > 0) {
                        offlineTime = p[0];
                    }
                    return new byte[]{(byte) offlineTime};
                case 0x06:
                    if (p.length > 0) {
                        timeLock = p.clone();
                    }
                    return timeLock.clone();
                case 0x07:
                    return int4(record.size() / 2);
                case 0x08:
                    record.reset();
                    events.reset();
                    return new byte[]{1};
                case 0x09:
                    return new byte[]{(byte) battery};
                case 0x31:
                    return new byte[]{0};
                default:
                    return null;
            }
        } else if (category == FRAMES) {
            switch (type) {
                case 0x11:
                    return new byte[]{12, (byte) (SAMPLE_RATE >> 8), (byte) SAMPLE_RATE, (byte) pace};
                case 0x21:
                    if (p.length > 0) {
                        pace = p[0];
                    }
                    return new byte[]{(byte) pace};
                case 0x22:
                    if (p.length > 0) {
                        filterStrength = p[0];
                    }
                    return new byte[]{(byte) filterStrength};
                case 0x23:
                    if (p.length >= 9) {
                        power(p[0] == 1, readLong(p, 1));
                        return new byte[]{p[0]};
                    }
                    return new byte[]{(byte) (measuring ? 1 : 0)};
                case 0x05:
                    radio.schedule(this::sendEvents, REPLY_MS + 100, TimeUnit.MILLISECONDS);
                    return int4(events.size() / 2);
                case 0x02:
                    int from = p.length >= 4 ? (int) readInt(p, 0) : 0;
                    upload(from);
                    return long8(recordEcgId);
                case 0x04:
                    // the app's index (Pong): resend from there if it is short of the end
                    if (p.length >= 4 && readInt(p, 0) < record.size() / 2) {
                        upload((int) readInt(p, 0));
                    }
                    return null;
                default:
                    return null;
            }
        } else if (category == OTA) {
            return type == 0 ? otaHeader(p) : type == 1 ? otaBlock(p) : null;
        }
        return null;
    }

    private void power(boolean on, long id) {
        stopSampling();
        measuring = on;
        if (!on) {
            return;
        }
        ecgId = id;
        if (workMode == 2) {
            recordEcgId = id;
            record.reset();
            events.reset();
        }
        sampling = radio.scheduleAtFixedRate(this::sample, 56, 1000L * FRAME_SAMPLES / SAMPLE_RATE, TimeUnit.MILLISECONDS);
    }

    /** Seven samples: streamed as a type-1 frame, or kept in the offline record in work mode 2. */
    private void sample() {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (int i = 0; i < FRAME_SAMPLES; i++) {
            writeSample(workMode == 2 ? record : frame, leadOff ? 2047 : signal.next(heartRate), leadOff);
        }
        if (workMode != 2) {
            send(FRAMES | 0x80, next(), 0x01, frame.toByteArray());
        }
    }

    private void stopSampling() {
        if (sampling != null) {
            sampling.cancel(false);
            sampling = null;
        }
    }

    /** Type-3 frames (4-byte sample index, 5 samples) from the index on, then the end index as a type-4 frame. */
    private void upload(int from) {
        if (upload != null) {
            upload.cancel(false);
        }
        upload = radio.schedule(() -> {
            byte[] data = record.toByteArray();
            for (int at = from * 2; at < data.length && connected; at += 10) {
                byte[] frame = Arrays.copyOf(int4(at / 2), 4 + Math.min(10, data.length - at));
                System.arraycopy(data, at, frame, 4, frame.length - 4);
                send(FRAMES | 0x80, next(), 0x03, frame);
            }
            send(FRAMES | 0x80, next(), 0x04, int4(data.length / 2));
        }, REPLY_MS + 20, TimeUnit.MILLISECONDS);
    }

    /** Type-6 frames: 2-byte index (in 2-byte units) and up to 12 bytes of event data. */
    private void sendEvents() {
        byte[] data = events.toByteArray();
        for (int at = 0; at < data.length && connected; at += 12) {
            byte[] frame = new byte[2 + Math.min(12, data.length - at)];
            frame[0] = (byte) (at / 2 >> 8);
            frame[1] = (byte) (at / 2);
            System.arraycopy(data, at, frame, 2, frame.length - 2);
            send(FRAMES | 0x80, next(), 0x06, frame);
        }
    }

    private byte[] otaHeader(byte[] p) {
        if (p.length < 6) {
            return new byte[]{(byte) 0xFF, (byte) 0xFD};
        }
        imageCrc = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
        imageBytes = ((p[4] & 0xFF) | (p[5] & 0xFF) << 8) * 4;
        image.reset();
        firmware = null;
        nextBlock = 0;
        return new byte[]{0, 0};
    }

    private byte[] otaBlock(byte[] p) {
        if (p.length < 3) {
            return new byte[]{(byte) 0xFF, (byte) 0xFD};
        }
        int index = (p[0] & 0xFF) << 8 | (p[1] & 0xFF);
        if (index == nextBlock) {
            image.write(p, 2, p.length - 2);
            nextBlock++;
        }
        if (image.size() < imageBytes) {
            return new byte[]{(byte) (nextBlock >> 8), (byte) nextBlock};
        }
        byte[] received = Arrays.copyOf(image.toByteArray(), imageBytes);
        if (crc(received) != imageCrc) {
            return new byte[]{(byte) 0xFF, (byte) 0xFE};
        }
        firmware = received;
        return new byte[]{(byte) 0xFF, (byte) 0xFF};
    }

    /** CRC-16/0x1021 of the image from byte 4, flushed with two zero bytes (as the OAD header carries it). */
    private static int crc(byte[] data) {
        int crc = 0;
        for (int i = 4; i < data.length + 2; i++) {
            int b = i < data.length ? data[i] & 0xFF : 0;
            for (int bit = 0; bit < 8; bit++) {
                boolean top = (crc & 0x8000) != 0;
                crc = (crc << 1 | (b >> 7 - bit & 1)) & 0xFFFF;
                if (top) {
                    crc ^= 0x1021;
                }
            }
        }
        return crc;
    }

    private void powerOff() {
        BluetoothGatt g;
        synchronized (this) {
            poweredOff = true;
            measuring = false;
            stopSampling();
            g = connected ? gatt : null;
        }
        if (g != null) {
            g.disconnect();
        }
    }

    /** Sends a frame on fff1 if the app enabled its notifications (radio thread). */
    private void send(int category, byte seq, int type, byte[] payload) {
        BluetoothGattCharacteristic c;
        Link l;
        synchronized (this) {
            c = notifyChar;
            l = link;
        }
        if (l == null || !connected || !notifying.contains(BleUuids.NOTIFY)) {
            return;
        }
        // A frame longer than 20 bytes, such as an ascii() reply whose text runs past its size,
        // reaches the app whole here. A real link at the default ATT MTU of 23 carries at most 20
        // bytes in one notification.
        byte[] f = new byte[Math.max(20, 6 + payload.length)];
        f[0] = (byte) 0xFF;
        f[1] = (byte) payload.length;
        f[2] = (byte) category;
        f[3] = seq;
        f[4] = (byte) type;
        System.arraycopy(payload, 0, f, 5, payload.length);
        byte sum = 0;
        for (int i = 0; i < 5 + payload.length; i++) {
            sum += f[i];
        }
        f[5 + payload.length] = sum;
        System.arraycopy(PatchCipher.encode(Arrays.copyOf(f, 16)), 0, f, 0, 16);
        try {
            l.app.onCharacteristicChanged(l.linkGatt, c, f);
        } catch (RuntimeException e) {
            // on a phone this would end the app on the Bluetooth thread; here it is shown and the patch goes on
            e.printStackTrace();
        }
    }

    private byte next() {
        streamSeq = streamSeq % 0x7E + 1;
        return (byte) streamSeq;
    }

    private static void writeSample(ByteArrayOutputStream out, int value, boolean sqa) {
        int v = Math.max(-2048, Math.min(2047, value)) & 0xFFF;
        out.write((v >> 8) | (sqa ? 0x80 : 0));
        out.write(v & 0xFF);
    }

    private ScanRecord advertisement() {
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] maker = new byte[2 + 6 + 12];
        maker[0] = 0x5D;                       // company id (little-endian), then the MAC, then the serial
        maker[1] = 0x04;
        String[] mac = MAC.split(":");
        for (int i = 0; i < 6; i++) {
            maker[2 + i] = (byte) Integer.parseInt(mac[i], 16);
        }
        System.arraycopy(SERIAL.getBytes(StandardCharsets.US_ASCII), 0, maker, 8, 12);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(2);
        ad.write(0x01);
        ad.write(0x06);
        ad.write(name.length + 1);
        ad.write(0x09);
        ad.write(name, 0, name.length);
        ad.write(maker.length + 1);
        ad.write(0xFF);
        ad.write(maker, 0, maker.length);
        return ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, ad.toByteArray()));
    }

    private <T> T call(java.util.concurrent.Callable<T> question) {
        try {
            return radio.submit(question).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] ascii(String text, int size) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), Math.max(size, text.length()));
    }

    private static byte[] int4(long v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] long8(long v) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (v >> 56 - 8 * i);
        }
        return b;
    }

    private static long readInt(byte[] p, int at) {
        return (p[at] & 0xFFL) << 24 | (p[at + 1] & 0xFF) << 16 | (p[at + 2] & 0xFF) << 8 | (p[at + 3] & 0xFF);
    }

    private static long readLong(byte[] p, int at) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = v << 8 | (p[at + i] & 0xFF);
        }
        return v;
    }

    /** A synthetic ECG (P, QRS, T waves, slow baseline wander, a little noise) in 12-bit units of 4.88 µV. */
    private static final class Signal {
        private final Random random = new Random(7);
        private long i, previousBeat = -10 * SAMPLE_RATE, nextBeat = SAMPLE_RATE / 3;

        synchronized int next(int bpm) {
            if (i >= nextBeat) {
                previousBeat = nextBeat;
                double rr = 60.0 * SAMPLE_RATE / bpm * (1 + (random.nextDouble() - 0.5) * 0.04);
                nextBeat = previousBeat + Math.round(rr);
            }
            double t = (double) i / SAMPLE_RATE;
            double v = wave((double) (i - previousBeat) / SAMPLE_RATE) + wave((double) (i - nextBeat) / SAMPLE_RATE)
                    + 15 * Math.sin(2 * Math.PI * 0.25 * t) + (random.nextInt(7) - 3);
            i++;
            return (int) Math.round(v);
        }

        private static double wave(double dt) {
            return 30 * g(dt + 0.2, 0.025) - 25 * g(dt + 0.03, 0.008) + 300 * g(dt, 0.012)
                    - 60 * g(dt - 0.03, 0.01) + 60 * g(dt - 0.28, 0.045);
        }

        private static double g(double dt, double sigma) {
            return Math.exp(-dt * dt / (2 * sigma * sigma));
        }
    }
}
