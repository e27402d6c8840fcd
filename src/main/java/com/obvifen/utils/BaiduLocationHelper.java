/*
 * Wraps one Baidu LocationClient, built in the constructor with a default high-accuracy option,
 * and lets callers attach listeners, swap in a custom option, and start or stop location requests.
 * Results reach registered listeners through the Baidu SDK once start has run. start and stop
 * check isStarted first, so a repeated call does nothing. setCustomOption stops a running client
 * and does not restart it, so callers must call start again afterwards.
 */
package com.obvifen.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationHelper {
	private LocationClient locationClient = null;
	
	private LocationClientOption customOption;
	
	private LocationClientOption defaultOption;
	
	/**
	 * Guards the client creation in the constructor and the start and stop checks.
	 */
	private Object lock = new Object();
	
	public BaiduLocationHelper(Context context) {
		synchronized (lock) {
			if(locationClient == null) {
				locationClient = new LocationClient(context);
				locationClient.setLocOption(getDefaultOption());
			}
		}
	}
	
	public boolean registerListener(BDAbstractLocationListener listener) {
		boolean success = false;
		if(listener != null) {
			locationClient.registerLocationListener(listener);
			success = true;
		}
		return success;
	}
	
	public void unregisterListener(BDAbstractLocationListener listener) {
		if(listener != null) {
			locationClient.unRegisterLocationListener(listener);
		}
	}
	
	/**
	 * A null option changes nothing. Otherwise a running client is stopped before the option is
	 * applied, and it stays stopped until start is called.
	 */
	public boolean setCustomOption(LocationClientOption option) {
		boolean success = false;
		if(option != null) {
			if(locationClient.isStarted()) {
				locationClient.stop();
			}
			customOption = option;
			locationClient.setLocOption(option);
		}
		return success;
	}
	
	/**
	 * Builds the default option on the first call and caches it, so every later call returns the
	 * same instance. With a scan span of 3000 ms, a started client asks for a fix about every 3
	 * seconds.
	 */
	public LocationClientOption getDefaultOption() {
		if(defaultOption == null) {
			defaultOption = new LocationClientOption();
			defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			defaultOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
			defaultOption.setScanSpan(3000);// 设置发起定位请求的间隔时间为3000ms
			defaultOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			defaultOption.setIsNeedLocationDescribe(true);// 返回的定位结果包含地址描述
			defaultOption.setNeedDeviceDirect(false);
			defaultOption.setLocationNotify(false);
			defaultOption.setIgnoreKillProcess(true);
			defaultOption.setIsNeedLocationDescribe(true);
			defaultOption.setIsNeedLocationPoiList(true);
			defaultOption.SetIgnoreCacheException(false);// 收集cache中的异常信息
			defaultOption.setOpenGps(true);// 开启gps
			defaultOption.setIsNeedAltitude(false);
		}
		return defaultOption;
	}
	
	/**
	 * Creates and caches an empty option when none has been set. This does not apply it to the
	 * client; only setCustomOption does that.
	 */
	public LocationClientOption getCustomOption() {
		if(customOption == null) {
			customOption = new LocationClientOption();
		}
		return customOption;
	}
	
	public void start() {
		synchronized (lock) {
			if (locationClient != null && !locationClient.isStarted()) {  
                locationClient.start();  
            }
		}
	}
	
	public void stop() {
		synchronized (lock) {
			if (locationClient != null && locationClient.isStarted()) {  
                locationClient.stop();  
            }
		}
	}
	
	public boolean isStarted() {
        return locationClient.isStarted();  
    } 
	
	public boolean isHotSpotOpen() {
		return locationClient.requestHotSpotState();
	}
}
