/*
 * Reports device memory in megabytes rounded to one decimal. getTotalMemory and getAvailableMemory
 * read ActivityManager.MemoryInfo; getProcMemTotal and getProcMemFree parse the MemTotal and
 * MemFree lines of /proc/meminfo. The /proc readers return -1 when the file cannot be read or no
 * matching line with digits is found. skipMemorySave only writes a log line.
 */
package com.obvifen.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.obvifen.ui.component.LienBaseApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoryUtil {
	public static final String TAG = "MemoryUtil";
	public static final String MEMINFO_PATH = "/proc/meminfo";
	
	/**
	 * get total memory.
	 */
    public static double getTotalMemory() {
    	double mTotalMem = 0;
    	
    	ActivityManager am = (ActivityManager) LienBaseApplication.getApplicationContext()
    			.getSystemService(Context.ACTIVITY_SERVICE);
    	ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    	am.getMemoryInfo(memoryInfo);
    	
    	// Divides as doubles, so 3,221,225,472 bytes gives 3072.0.
    	mTotalMem = ((double)memoryInfo.totalMem)/1024/1024;
    	// The pattern ends in a space and the output is parsed back with parseDouble, so it is
    	// formatted with a point whatever the locale's decimal separator.
    	DecimalFormat df = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
		// DecimalFormat rounds half-even to one decimal by default, so 1234.56 becomes 1234.6.
		String value = df.format(mTotalMem);
		mTotalMem = Double.parseDouble(value);
		Log.i(TAG, "total=" + mTotalMem);

		return mTotalMem;
    }
    
    /**
     * get available memory.
     */
	public static double getAvailableMemory() {
		double mAvailMem = 0;
		
		ActivityManager am = (ActivityManager) LienBaseApplication.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		
		// availMem is a long divided by an int, so whole megabytes are kept before formatting:
		// 1,600,000,000 bytes gives 1525, then 1525.0.
		mAvailMem = memoryInfo.availMem/(1024*1024);
		
		DecimalFormat df = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
		String value = df.format(mAvailMem);
		mAvailMem = Double.parseDouble(value);
		
		Log.i(TAG, "availMem=" + mAvailMem);
		
		return mAvailMem;
	}
	
	public static double getProcMemTotal() {
		double total = -1;
		String MemTotalLine = "";
		// The result only ever holds digits, so this match fails only when the result is empty.
		Pattern pattern = Pattern.compile("^[0-9]+$");
		String result = "";
		
		try {
    		FileReader basefile = new FileReader("/proc/meminfo");
    		BufferedReader base = new BufferedReader(basefile, 2048);
    		String content;
    		while ((content = base.readLine()) != null) {
    			// Takes the first line containing the label and keeps the text from the label on.
    			if (content.contains("MemTotal:")) {
    				int beginIndex = content.indexOf("MemTotal:");
    				MemTotalLine = content.substring(beginIndex);
    				break;
    			}
    		}
    		base.close();
    		
    		// Strips every non-digit, so "MemTotal:  3880000 kB" gives "3880000". The value is in
    		// kB, so dividing by 1024 gives 3789.0625, which formats to 3789.1.
    		result = MemTotalLine.replaceAll("\\D+",""); 
    		
    		Matcher isNum = pattern.matcher(result);
    		if ( !isNum.find( )) {
     		   return total;
     		}
    		
    		// A digit string beyond int range throws NumberFormatException, which the IOException
    		// handler here does not catch.
    		double x = Integer.parseInt(result); 
    		double mb = x / 1024;
    		
    		DecimalFormat df = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
    		String t = df.format(mb);
    		total = Double.parseDouble(t);
    		Log.i(TAG, "=========MemTotal================ " + total);
    		
    		return total;
    	}
    	catch(IOException e) {
    		e.printStackTrace();
    		return total;
    	}
	}
	
	/**
	 * Works like getProcMemTotal, but reads the MemFree line and returns -1 under the same
	 * conditions.
	 */
	public static double getProcMemFree() {
		double free = -1;
		String MemFreeLine = "";
		Pattern pattern = Pattern.compile("^[0-9]+$");
		String result = "";
		
		try {
    		FileReader basefile = new FileReader("/proc/meminfo");
    		BufferedReader base = new BufferedReader(basefile, 2048);
    		String content;
    		while ((content = base.readLine()) != null) {
    			if (content.contains("MemFree:")) {
    				int beginIndex = content.indexOf("MemFree:");
    				MemFreeLine = content.substring(beginIndex);
    				break;
    			}
    		}
    		base.close();
    		
    		// "MemFree:  512000 kB" gives 512000, which becomes 500.0 MB.
    		result = MemFreeLine.replaceAll("\\D+","");
    		
    		Matcher isNum = pattern.matcher(result);
    		if ( !isNum.find( )) {
     		   return free;
     		}
    		
    		double x = Integer.parseInt(result); 
    		double mb = x / 1024;
    		
    		DecimalFormat df = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
    		String f = df.format(mb);
    		free = Double.parseDouble(f);
    		Log.i(TAG, "=========MemFree================ " + free);
    		
    		return free;
    	}
    	catch(IOException e) {
    		e.printStackTrace();
    		return free;
    	}
	}
	
	public static void skipMemorySave() {
		Log.i(TAG, "Not save memory");
	}
}
