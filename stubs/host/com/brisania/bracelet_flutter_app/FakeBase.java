// Host stand-in: the "FitPatch-H1" charging base of the ECG patch, which goes online over the user's Wi-Fi once
// the app has handed it a network and its password. It comes in the two versions the app's Wi-Fi wizard tells apart
// (WifiSetting1Activity): the new base (Version.NEW; install switches the phone's Bluetooth on) advertises over BLE
// under the exact name NAME, answering through Robolectric's Bluetooth shadows (a ShadowBluetoothLeScanner scan result
// beside the ECG patch's, a connection interceptor on its own device; like a phone's stack it reports a disconnection
// later, and not once the app has closed the GATT). Its GATT is the service and characteristics com.obvifen.ble.
// BleCommand names, and it speaks BleCommand's framing: init answers with its version, the Wi-Fi list with the
// networks it sees (each name followed by 0x00, cut into 15-byte packets), the parameter text is kept packet by packet
// and answered after the last one, and connect joins the network named there (failure codes 3 not found, 2 wrong
// password, 0 for parameters missing or out of order). The old base (Version.OLD) is a Wi-Fi access point NAME (a
// ShadowWifiManager scan result, password AP_PASSWORD) whose configuration port is a TCP server on 127.0.0.1: it reads
// one "SSID:…,KEY:…,IP:…,PORT:…;" and answers with at most 12 bytes ("OK", or "NO SSID" / "KEY ERROR" / "ERROR"), as
// WifiConfigSender reads them. Its address, which the app reads once (LienBaseApplication.WiFi_AP_IP / WiFi_AP_PORT,
// settings obvifen.baseIp / obvifen.basePort), is set by settings() before the app loads (TestAppApplication):
// 127.0.0.1 and a free port. The networks around (addNetwork; two by default) are seen by the base and by the phone's
// Wi-Fi scan; joinWifi plays the system's Wi-Fi screen. Tests read commands(), received(), network() and server().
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.obvifen.ble.BleCommand;
import com.obvifen.config.AppConfig;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.WifiHelper;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class FakeBase {

    /** The BLE name of the new base and the access point of the old one. */
    public static final String NAME = "FitPatch-H1";
    public static final String MAC = "C4:7F:51:0B:90:01";
    /** The old base's access point password (LienBaseApplication.WiFi_AP_PWD). */
    public static final String AP_PASSWORD = "012345678";
    public static final String FIRMWARE = "H1-2.1.0";

    public enum Version { NEW, OLD }

    private static final String STOP = "obvifen.base.stop";
    private static final int REPLY_MS = 20;
    private static FakeBase current;

    private final Version version;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "FakeBase radio");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, String> networks = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final Context context;
    private ServerSocket configPort;

    // the BLE link (radio thread, or guarded by this)
    private Link link;
    private volatile boolean connected, notifying;
    private final ByteArrayOutputStream parameters = new ByteArrayOutputStream();
    private String[] pending;

    // what the base took
    private volatile String network, server, received;

    /**
     * Points the base's address settings at 127.0.0.1 and a free port, once per JVM (kept if given on the
     * command line); must run before LienBaseApplication loads.
     */
    static synchronized void settings() {
        if (System.getProperty("obvifen.basePort") != null) {
            return;
        }
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("obvifen.baseIp", "127.0.0.1");
            System.setProperty("obvifen.basePort", String.valueOf(free.getLocalPort()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts a fresh base of this version in range and plugged in (an earlier test's base goes away); switches
     * the phone's Bluetooth on for the new base.
     */
    public static synchronized FakeBase install(Context context, Version version) {
        uninstall();
        current = new FakeBase(context.getApplicationContext(), version);
        return current;
    }

    /**
     * The base goes away and the app's process ends (for a test's end): the base's BleManager singleton, the
     * scan flags the wizard leaves in AppConfig and WifiHelper's singleton are dropped, as a new process starts
     * without them.
     */
    public static synchronized void uninstall() {
        if (current != null) {
            current.radio.shutdownNow();
            current.closePort();
            current = null;
        }
        com.obvifen.ble.BleManager old = ReflectionHelpers.getStaticField(com.obvifen.ble.BleManager.class, "instance");
        if (old != null) {
            old.disconnect();
            ReflectionHelpers.setStaticField(com.obvifen.ble.BleManager.class, "instance", null);
        }
        AppConfig.newVersionEnabled = AppConfig.oldVersionEnabled = false;
        // WifiHelper keeps the Wi-Fi service of the process that made it
        ReflectionHelpers.setStaticField(WifiHelper.class, "instance", null);
    }

    public static synchronized FakeBase get() {
        return current;
    }

    private FakeBase(Context context, Version version) {
        this.context = context;
        this.version = version;
        networks.put("Lab-WiFi", "lab-2024-pass");
        networks.put("Guest-5G", "guest12345");
        if (version == Version.NEW) {
            BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            shadowOf(adapter).setEnabled(true);
            BluetoothDevice device = adapter.getRemoteDevice(MAC);
            shadowOf(device).setName(NAME);
            shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                    new ScanResult(device, advertisement(), -61, SystemClock.elapsedRealtimeNanos()));
        } else {
            openPort();
        }
        showWifiScan();
    }

    // ---- what a test sets

    /** A network around the base and the phone (name → password); the base sees it, the phone's scan lists it. */
    public FakeBase addNetwork(String ssid, String password) {
        networks.put(ssid, password);
        showWifiScan();
        return this;
    }

    /**
     * The system's Wi-Fi screen: the phone joins a network it sees (a network around, or the old base's access
     * point) with this password. False (and nothing changes) for an unknown network or a wrong password.
     */
    public boolean joinWifi(String ssid, String password) {
        String expected = version == Version.OLD && NAME.equals(ssid) ? AP_PASSWORD : networks.get(ssid);
        if (expected == null || !expected.equals(password)) {
            return false;
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        int id = wifi.addNetwork(config);
        wifi.enableNetwork(id, true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(id);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo joined = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, joined);
        shadowOf(cm).setActiveNetworkInfo(joined);
        return true;
    }

    // ---- what a test reads

    /** The BLE link of the new base is up. */
    public boolean isConnected() {
        return connected;
    }

    /** The BLE commands received, oldest first: the cmd in hex, with "/index" for a parameter packet ("03/0"). */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** The last settings text the base was handed (over BLE or its configuration port), or null. */
    public String received() {
        return received;
    }

    /** The network the base joined, or null. */
    public String network() {
        return network;
    }

    /** Where the base then uploads to ("host:port" from the settings it joined with), or null. */
    public String server() {
        return server;
    }

    // ---- the phone's Wi-Fi scan

    private void showWifiScan() {
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        if (version == Version.OLD) {
            results.add(ShadowScanResult.newInstance(NAME, "c4:7f:51:0b:90:02", "[WPA2-PSK-CCMP][ESS]", -48, 2437));
        }
        int i = 0;
        synchronized (networks) {
            for (String ssid : networks.keySet()) {
                results.add(ShadowScanResult.newInstance(ssid, "5c:02:14:6e:00:0" + i++, "[WPA2-PSK-CCMP][ESS]", -60 - 5 * i, 2412));
            }
        }
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    // ---- the new base: BLE

    private void onNewGatt(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(BleCommand.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleCommand.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleCommand.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BleCommand.CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).setGattCallback(new Link(gatt, shadowOf(gatt).getGattCallback(), notify));
        radio.schedule(() -> {
            if (!shadowOf(gatt).isClosed()) {
                gatt.connect();
            }
        }, 150, TimeUnit.MILLISECONDS);
    }

    /** The app's GATT callback as the base sees it. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (FakeBase.this) {
                    link = this;
                    connected = true;
                    notifying = false;
                }
                app.onConnectionStateChange(g, status, newState);
                return;
            }
            synchronized (FakeBase.this) {
                if (link == this) {
                    link = null;
                    connected = false;
                }
            }
            // A phone's stack reports the disconnection later on its own thread, and not at all once the app
            // has closed the GATT (the shadow would call back at once, inside the app's disconnect()).
            radio.schedule(() -> {
                if (!shadowOf(g).isClosed()) {
                    app.onConnectionStateChange(g, status, newState);
                }
            }, 10, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (BleCommand.CCCD_UUID.equals(d.getUuid()) && link == this) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            if (link == this && BleCommand.WRITE_UUID.equals(c.getUuid())) {
                radio.execute(() -> receive(value));
            }
            app.onCharacteristicWrite(g, c, status);
        }
    }

    /** One written frame: checked and answered (radio thread). */
    private void receive(byte[] f) {
        if (f.length < 5 || f[0] != BleCommand.HEAD || sum(f, f.length - 1) != f[f.length - 1]) {
            return;
        }
        int cmd = f[1] & 0xFF, index = f[2] & 0xFF, count = f[3] & 0xFF;
        byte[] payload = Arrays.copyOfRange(f, 4, f.length - 1);
        commands.add(String.format(cmd == BleCommand.CMD_SET_PARAM ? "%02x/%d" : "%02x", cmd, index));
        switch (cmd) {
            case BleCommand.CMD_INIT:
                reply(cmd, false, Collections.singletonList(FIRMWARE.getBytes(StandardCharsets.US_ASCII)));
                break;
            case BleCommand.CMD_WIFI_LIST:
                ByteArrayOutputStream names = new ByteArrayOutputStream();
                synchronized (networks) {
                    for (String ssid : networks.keySet()) {
                        byte[] name = ssid.getBytes(StandardCharsets.UTF_8);
                        names.write(name, 0, name.length);
                        names.write(0);
                    }
                }
                List<byte[]> packets = new ArrayList<>();
                byte[] all = names.toByteArray();
                for (int at = 0; at < all.length; at += BleCommand.MAX_PAYLOAD) {
                    packets.add(Arrays.copyOfRange(all, at, Math.min(all.length, at + BleCommand.MAX_PAYLOAD)));
                }
                reply(cmd, false, packets);
                break;
            case BleCommand.CMD_SET_PARAM:
                if (index == 0) {
                    parameters.reset();
                    pending = null;
                }
                if (index * BleCommand.MAX_PAYLOAD != parameters.size()) {
                    parameters.reset();
                    reply(cmd, true, Collections.singletonList(new byte[]{0}));
                    break;
                }
                parameters.write(payload, 0, payload.length);
                if (index + 1 >= count) {
                    String text = new String(parameters.toByteArray(), StandardCharsets.UTF_8).replaceAll("\u0000+$", "");
                    received = text;
                    pending = parse(text, ",DOMAIN:");
                    reply(cmd, pending == null, Collections.singletonList(pending == null ? new byte[]{0} : new byte[0]));
                }
                break;
            case BleCommand.CMD_CONNECT:
                int error = pending == null ? 0 : join(pending);
                reply(cmd, error >= 0, Collections.singletonList(error >= 0 ? new byte[]{(byte) error} : new byte[0]));
                break;
            default:
                break;
        }
    }

    /** The reply packets of one command, as notifications on the notify characteristic. */
    private void reply(int cmd, boolean failed, List<byte[]> packets) {
        radio.schedule(() -> {
            for (int i = 0; i < packets.size(); i++) {
                byte[] p = packets.get(i);
                byte[] frame = new byte[p.length + 5];
                frame[0] = BleCommand.HEAD;
                frame[1] = (byte) (cmd | (failed ? BleCommand.FAIL_FLAG : 0));
                frame[2] = (byte) i;
                frame[3] = (byte) packets.size();
                System.arraycopy(p, 0, frame, 4, p.length);
                frame[frame.length - 1] = sum(frame, frame.length - 1);
                Link l;
                synchronized (this) {
                    l = link;
                }
                if (l == null || !notifying) {
                    return;
                }
                l.notify.setValue(frame);
                l.app.onCharacteristicChanged(l.gatt, l.notify, frame);
            }
        }, REPLY_MS, TimeUnit.MILLISECONDS);
    }

    // ---- the old base: its configuration port

    private void openPort() {
        if (!"127.0.0.1".equals(LienBaseApplication.WiFi_AP_IP)
                || !String.valueOf(LienBaseApplication.WiFi_AP_PORT).equals(System.getProperty("obvifen.basePort"))) {
            throw new IllegalStateException("LienBaseApplication loaded before the base's settings were made: "
                    + LienBaseApplication.WiFi_AP_IP + ":" + LienBaseApplication.WiFi_AP_PORT);
        }
        // A base of another Robolectric sandbox (its own copy of this class) may still hold the port.
        Object previous = System.getProperties().get(STOP);
        if (previous instanceof Runnable) {
            ((Runnable) previous).run();
        }
        try {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), LienBaseApplication.WiFi_AP_PORT));
            configPort = server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.getProperties().put(STOP, (Runnable) this::closePort);
        Thread accept = new Thread(this::serve, "FakeBase config port");
        accept.setDaemon(true);
        accept.start();
    }

    private synchronized void closePort() {
        if (configPort != null) {
            try {
                configPort.close();
            } catch (IOException ignored) {
            }
            configPort = null;
        }
    }

    private void serve() {
        ServerSocket server = configPort;
        while (server != null && !server.isClosed()) {
            try (Socket client = server.accept()) {
                client.setSoTimeout(5000);
                InputStream in = client.getInputStream();
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                for (int b = in.read(); b >= 0 && b != ';' && line.size() < 1024; b = in.read()) {
                    line.write(b);
                }
                String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
                received = text;
                String[] settings = parse(text, ",IP:");
                int error = settings == null ? 0 : join(settings);
                String answer = error < 0 ? "OK" : error == 3 ? "NO SSID" : error == 2 ? "KEY ERROR" : "ERROR";
                OutputStream out = client.getOutputStream();
                out.write(answer.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                // the port closed, or the phone went away mid-message
            }
        }
    }

    // ---- both

    /** "SSID:<ssid>,KEY:<key><serverKey><host>,PORT:<port>" → {ssid, key, host, port}, or null. */
    private static String[] parse(String text, String serverKey) {
        int key = text.indexOf(",KEY:"), host = text.lastIndexOf(serverKey), port = text.lastIndexOf(",PORT:");
        if (!text.startsWith("SSID:") || key < 0 || host < key || port < host) {
            return null;
        }
        return new String[]{text.substring(5, key), text.substring(key + 5, host),
                text.substring(host + serverKey.length(), port), text.substring(port + 6)};
    }

    /** Joins the network of the settings: -1 done, else the failure code (3 not found, 2 wrong password). */
    private int join(String[] settings) {
        String password = networks.get(settings[0]);
        if (password == null) {
            return 3;
        }
        if (!password.equals(settings[1])) {
            return 2;
        }
        network = settings[0];
        server = settings[2] + ":" + settings[3];
        return -1;
    }

    private static byte sum(byte[] frame, int length) {
        byte s = 0;
        for (int i = 0; i < length; i++) {
            s += frame[i];
        }
        return s;
    }

    private ScanRecord advertisement() {
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(2);
        ad.write(0x01);
        ad.write(0x06);
        ad.write(3);
        ad.write(0x03);                        // the service it offers, 16-bit 0xFFA0
        ad.write(0xA0);
        ad.write(0xFF);
        ad.write(name.length + 1);
        ad.write(0x09);
        ad.write(name, 0, name.length);
        return ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, ad.toByteArray()));
    }
}
