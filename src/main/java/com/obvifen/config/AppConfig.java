/*
 * Holds app-wide mutable state as public static fields that other code reads and writes directly
 * through the class, plus a few constants. The boxed Boolean and Long fields start at false and 0,
 * the primitive fields at Java's false and 0 defaults, and both lists start empty.
 */
package com.obvifen.config;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {

    public static final int MAX_DEVICES = 253;

    /**
     * A single shared ArrayList instance: adding to it changes what every reader sees, while
     * assigning a new list replaces it for all later reads.
     */
    public static List<ScanResult> scanResults = new ArrayList<>();
    /**
     * These boxed Booleans can be assigned null, which throws NullPointerException when the value
     * is unboxed in a condition.
     */
    public static Boolean connected = false;
    public static Boolean autoConnect = false;
    public static Long lastTimestamp = 0L;
    public static Long startTime = 0L;
    public static Long elapsedTime = 0L;
    public static Boolean busy = false;
    public static Boolean scanning = false;
    public static String defaultPassword = "123456";

    public static Long AppState = 0L;
    public static Long total = 0L;
    public static Long maxState = 0L;
    public static Long delayState = 0L;
    public static Long ecgId = 0L;
    public static boolean enabled;
    public static boolean splitVersion;
    /** The offline page's direct BLE download for V1.1 patches (other models go to the Wi-Fi upload); nothing switches it. */
    public static boolean bleNewVersion = true;
    public static boolean oldVersionEnabled;
    public static boolean newVersionEnabled;
    public static boolean quickUpload;
    public static boolean keepLock;
    public static boolean offlineTabPending;
    public static boolean mtuChanging;
    public static boolean needMtuReset;
    public static int testMode;
    public static int bindMode;
    public static int measureLock;
    public static List<String> deviceNames = new ArrayList<>();

    public static final String EXTRA_DATA = "com.sdk.controller.EXTRA_DATA";
    public static final String ACTION_CONNECTED_STATE = "com.sdk.bleDevice.connectedState";
    public static final String ACTION_BATTERY = "com.sdk.bleDevice.battery";
    public static final String ACTION_TEST_STATE = "com.sdk.ble.testState";
}
