/*
 * Wraps the system Wi-Fi and connectivity services behind one lazily created instance for status
 * checks, scans and joining networks. Joining runs through connectToWifi. It derives a security
 * type from the scan result's capabilities and looks for a saved configuration with
 * findConfiguration. It creates and adds a configuration only when none exists, then connects by
 * SSID through connectNetwork. Saved configurations keep SSIDs in double quotes, so every lookup
 * strips quotes before comparing with the plain name callers pass.
 */
package com.obvifen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class WifiHelper {
    public static final String TAG = "WiFiHelper";
    /**
     * These are the security types createWifiConfiguration reads. It has branches for open, WPA
     * and WEP, and any other value leaves only the quoted SSID set.
     */
    private static final int SECURITY_OPEN = 0;
    private static final int SECURITY_WPA = 1;
    private static final int SECURITY_WEP = 2;
    private static final int SECURITY_WPA2 = 3;

    /**
     * Created on the first getInstance call. Later calls return it and ignore their context
     * argument.
     */
    private static WifiHelper instance;

    private WifiManager wifiManager;
    private WifiInfo wifiInfo;

    /**
     * Holds the application context, so the instance does not keep the Activity or Service it was
     * created from.
     */
    private Context context;

    private WifiHelper(Context context){
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * @return WifiHelper
     */
    public static WifiHelper getInstance(Context context){
        if (instance == null){
            instance = new WifiHelper(context);
        }
        return instance;
    }

    /**
     * 是否开启wifi
     *
     * @return
     */
    public boolean isWifiEnabled() {
        boolean enabled = wifiManager.isWifiEnabled();
        return enabled;
    }

    /**
     * 设置wifi是否开启
     *
     * @param enable
     */
    public boolean setWifiEnabled(boolean enable) {

        return wifiManager.setWifiEnabled(enable);
    }

    /**
     * wifi是否已经连接网络
     *
     * @return
     */
    public boolean isWifiConnected() {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Checks the Wi-Fi transport alone, even when another network is the active one.
        android.net.NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断当前网络是否可用
     *
     * @return
     */
    public boolean isNetworkConnected() {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as not connected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 判断当前是否已连接到指定SSID
     *
     * @return
     */
    public boolean isConnectedTo(String ssid) {

        // The current connection's network id is matched against the saved configurations to find
        // its SSID.
        int networkId = wifiManager.getConnectionInfo().getNetworkId();
        // This placeholder stays when no saved configuration has that id, and the comparison below
        // then fails unless ssid is this same text.
        String connectedSSID = "UnKnow";

        // 获取当前连接的网络
        List<android.net.wifi.WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        if (wifiConfigurations == null) {
            return false;
        }
        for (android.net.wifi.WifiConfiguration wifiConfiguration : wifiConfigurations) {
            if (wifiConfiguration.networkId == networkId) {
                // Stored SSIDs carry double quotes, so a stored Home in quotes becomes plain Home
                // before comparing.
                connectedSSID = wifiConfiguration.SSID.replace("\"", "");
                Log.i(TAG, "connected ssid=" + connectedSSID);
                break;
            }
        }


        if (!TextUtils.isEmpty(connectedSSID) && connectedSSID.equals(ssid)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 扫描局域网中的wifi列表
     *
     * @return
     */
    public List<android.net.wifi.ScanResult> scanWifiList() {

        //扫描Wifi
        wifiManager.startScan();

        //得到扫描结果
        List<android.net.wifi.ScanResult> scanResults = wifiManager.getScanResults();

        // getScanResults gives the most recent results the system holds, which may predate the
        // scan just requested. Removing through the iterator avoids
        // ConcurrentModificationException, and the same list is returned with empty SSIDs dropped.
        Iterator<android.net.wifi.ScanResult> iterator = scanResults.iterator();
        while (iterator.hasNext()) {
            android.net.wifi.ScanResult scanResult = iterator.next();

            Log.d(TAG, "扫描wifi结果: " + scanResult.SSID + "  RSSI:" + scanResult.level);

            // 去除SSID为空的结果
            if (TextUtils.isEmpty(scanResult.SSID)) {
                iterator.remove();
            }

        }


        return scanResults;
    }

    /**
     * 根据SSID扫描
     *
     * @return
     */
    public android.net.wifi.ScanResult findScanResult(String SSID) {
        android.net.wifi.ScanResult targetScanResult = null;

        //扫描Wifi
        boolean isScan = wifiManager.startScan();
        Log.i(TAG, "Scan " + isScan);
        // Blocks the calling thread for two seconds so the requested scan can finish before
        // results are read. An interrupt is only printed, and the read goes ahead.
        try {
            //两秒后获取扫描结果
            Thread.sleep(2000);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //得到扫描结果
        List<ScanResult> scanResults = wifiManager.getScanResults();

        // Returns the first result whose quote-stripped SSID equals SSID, or null if none does.
        for (ScanResult scanResult : scanResults) {
            if (scanResult.SSID.replace("\"", "").equals(SSID)) {

                Log.e(TAG, "扫描wifi结果: " + scanResult.SSID + "  RSSI:" + scanResult.level);

                targetScanResult = scanResult;
                break;
            }

        }


        return targetScanResult;
    }

    /**
     * 找到指定WifiConfiguration
     *
     * @param SSID
     * @return
     */
    public android.net.wifi.WifiConfiguration findConfiguration(String SSID) {

        android.net.wifi.WifiConfiguration targetWifiConfiguration = null;
        List<android.net.wifi.WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        // A null or empty list, or no match, gives null. Otherwise the result is the first
        // configuration whose quote-stripped SSID equals SSID.
        if ((wifiConfigurations != null) && (wifiConfigurations.size() > 0)) {

            for (android.net.wifi.WifiConfiguration existingConfig : wifiConfigurations) {


                String targetSSID = existingConfig.SSID.replace("\"", "");

                if (targetSSID.equals(SSID)) {


                    Log.i(TAG, existingConfig.SSID + "  isWifiConfigurationExists " + targetSSID);

                    targetWifiConfiguration = existingConfig;

                    break;
                }

            }
        }

        return targetWifiConfiguration;
    }

    /**
     * Builds a configuration for the quoted SSID without saving it. addNetwork is what registers
     * it with the system.
     */
    public android.net.wifi.WifiConfiguration createWifiConfiguration(String ssid, String password, int security) {
        android.net.wifi.WifiConfiguration config = new android.net.wifi.WifiConfiguration();
        // Every allowed set is cleared first, so each branch below holds exactly the values it
        // sets.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + ssid + "\"";

        // hiddenSSID is set in the open, WPA and WEP branches, so the device probes for the SSID
        // directly.
        if (security == SECURITY_OPEN) {
            config.hiddenSSID = true;
            config.wepKeys[0] = "";
            config.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        if (security == SECURITY_WPA) {
            // Quoting the password makes the system treat it as an ASCII passphrase rather than a
            // hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(android.net.wifi.WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.CCMP);
            config.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers.set(android.net.wifi.WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(android.net.wifi.WifiConfiguration.PairwiseCipher.CCMP);
            // RSN is the WPA2 protocol, so this branch yields a WPA2-PSK profile that allows both
            // TKIP and CCMP.
            config.allowedProtocols.set(android.net.wifi.WifiConfiguration.Protocol.RSN);
            config.status = android.net.wifi.WifiConfiguration.Status.ENABLED;
        }
        if (security == SECURITY_WEP) {
            config.hiddenSSID = true;

            // The WEP key is quoted, so it is read as ASCII. Slot 0 is also the transmit key, as
            // wepTxKeyIndex sets below.
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedAuthAlgorithms.set(android.net.wifi.WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(android.net.wifi.WifiConfiguration.GroupCipher.WEP104);
            config.allowedKeyManagement.set(android.net.wifi.WifiConfiguration.KeyMgmt.NONE);


            config.wepTxKeyIndex = 0;
        }
        return config;
    }


    /**
     * 添加一条网络连接
     *
     * @param wcg
     * @return
     */
    public int addNetwork(android.net.wifi.WifiConfiguration wcg) {

        // addNetwork returns -1 when the system rejects the configuration, and that id is returned
        // as is.
        int newAdded = wifiManager.addNetwork(wcg);
        // true asks the system to connect to this network and disable the others. The result is
        // only logged.
        boolean ret = wifiManager.enableNetwork(newAdded, true);
        //因为已经设置了新Wifi，这里需要去做关联
        wifiManager.reassociate();

        Log.i(TAG, "添加成功？ " + ret + " " + newAdded);
        return newAdded;
    }


    /**
     * 连接到指定网络
     *
     * @param SSID
     */
    public boolean connectNetwork(String SSID) {

        boolean ret = false;

        List<android.net.wifi.WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();

        // getConfiguredNetworks may return null when Wi-Fi is off; that gives false.
        if (wifiConfigurations == null) {
            return ret;
        }
        // Only the first configuration with a matching non-empty SSID is used, and the loop stops
        // there whatever the outcome.
        for (android.net.wifi.WifiConfiguration existingConfig : wifiConfigurations) {


            String targetSSID = existingConfig.SSID.replace("\"", "");

            Log.i(TAG, existingConfig.SSID + "  connect " + targetSSID);

            if (!TextUtils.isEmpty(targetSSID) && targetSSID.equals(SSID)) {

                // The order is disconnect, then enable with the others disabled, then reconnect.
                // The disconnect result is only logged.
                boolean d = wifiManager.disconnect();
                boolean r, e;

                e = wifiManager.enableNetwork(existingConfig.networkId, true);
                r = wifiManager.reconnect();


                Log.d(TAG, targetSSID + " ,networkId=" + existingConfig.networkId + ",d = " + d + ",e = " + e + ",r = " + r);

                // Success needs both enableNetwork and reconnect to return true, which reflects
                // that the system accepted both calls.
                if (e && r) {
                    ret = true;


                }


                break;
            }


        }

        return ret;
    }


    /**
     * 连接到底座
     *
     * @param scanResult
     * @param password
     * @return
     */
    public boolean connectToWifi(android.net.wifi.ScanResult scanResult, String password) {


        // 0 is SECURITY_OPEN, which stays when no capability text matches.
        int password_type = 0;

        // Checks run in order and the first match wins. "[WPA2-PSK-CCMP][ESS]" contains "WPA", so
        // it gets SECURITY_WPA, whose configuration sets RSN. "[WEP][ESS]" gets SECURITY_WEP, and
        // "[ESS]" stays open.
        if (scanResult != null) {
            //1.判断对应Wifi加密方式

            if (scanResult.capabilities.contains("WPA") || scanResult.capabilities.contains("wpa")) {

                password_type = SECURITY_WPA;

            } else if (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("wep")) {

                password_type = SECURITY_WEP;

            } else if (scanResult.capabilities.contains("WPA2") || scanResult.capabilities.contains("wpa2")) {

                password_type = SECURITY_WPA2;

            }


        }    //2.判断是否需要配置Wifi(根据连接wifi名称和加密方式是否已经存在)

        // A null scanResult (network not visible) gives false.
        if (scanResult == null) {
            return false;
        }
        String SSID = scanResult.SSID;
        // The password is masked in the log, which shows only whether one was given.
        Log.d(TAG, "连接底座WiFi " + SSID + ",pwd " + (TextUtils.isEmpty(password) ? "" : "******") + ",password_type " + password_type);
        // An existing saved configuration is reused unchanged, so the password and the derived
        // type matter only when none is found.
        android.net.wifi.WifiConfiguration config = findConfiguration(SSID);
        //3.不存在对应的配置表，则添加网络后连接
        int addNetwork = -1;
        if (config == null) {

            //添加wifi配置，连接wifi与手机
            config = createWifiConfiguration(scanResult.SSID, password, password_type);
            addNetwork = addNetwork(config);

        }
        Log.i(TAG, "添加的WiFi " + addNetwork);
        //无论是已经存在还是刚添加成功，都直接连接
        boolean connectNetwork = connectNetwork(SSID);


        Log.i(TAG, "连接成功 " + connectNetwork);

        return connectNetwork;
    }
}
