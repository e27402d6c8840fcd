/*
 * Polls for a Wi-Fi network whose SSID contains FitPatch-H1. run gives its thread a Looper and
 * sends the first message to WifiScanHandler, which calls scanWifi and reschedules itself every
 * second while deviceFound is false. A match sets AppConfig.oldVersionEnabled and deviceFound and
 * quits the Looper; stop ends polling by setting deviceFound, dropping pending messages and
 * quitting.
 */
package com.obvifen.scan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obvifen.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在自己的线程中每秒扫描一次 WiFi，直到发现设备
 */
public class WifiScanner implements Runnable{

    private final String TAG = WifiScanner.class.getSimpleName();
    private Context context;

    Handler handler;
    private final String deviceName = "FitPatch-H1";
    boolean deviceFound = false;
    /**
     * volatile because run writes it on the scanning thread while stop may read it from another;
     * it stays null until run starts, so quitLooper does nothing before then.
     */
    private volatile Looper looper;

    public WifiScanner(Context context) {
        handler = new WifiScanHandler(this);
        this.context = context;
    }

    public void stop(){
        deviceFound = true;
        handler.removeMessages(0);
        quitLooper();
    }

    @Override
    public void run() {
        deviceFound = false;
        Looper.prepare();
        looper = Looper.myLooper();
        handler.sendEmptyMessage(0);
        Looper.loop();
    }

     public List<ScanResult> scanWifi() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // getScanResults returns the results the system already holds; no new scan is started
        // here.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        List<ScanResult> scanRs = new ArrayList<>();
        if (scanResults != null && scanResults.size() > 0) {
            Map map = new HashMap();
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult scanResult = scanResults.get(i);
                Log.e(TAG,"搜索的wifi-ssid:"+scanResult.SSID);
                if (!scanResult.SSID.isEmpty()) {//如果扫到wifi 名称为空则不做处理 不显示出来
                    // Entries are deduplicated by SSID plus capabilities, e.g. of two Home [WPA2]
                    // entries only the first is kept, while Home [WEP] is kept as distinct.
                    String key = scanResult.SSID + " " + scanResult.capabilities;

                    if (!map.containsKey(key)) {

                        map.put(key, i);

                        scanRs.add(scanResult);

                    }

                }
                // Checked for every result, duplicates included, and the loop carries on
                // afterwards so AppConfig.scanResults still receives the full list.
                if(scanResult.SSID.contains(deviceName)){
                    AppConfig.oldVersionEnabled = true;
                    deviceFound = true;
                    quitLooper();
                }
            }
            AppConfig.scanResults = scanRs;
        } else {
            Log.e(TAG, "没有搜索到wifi");
        }
        return scanRs;
    }

    private void quitLooper() {
        Looper l = looper;
        if (l != null) {
            l.quit();
        }
    }

}
