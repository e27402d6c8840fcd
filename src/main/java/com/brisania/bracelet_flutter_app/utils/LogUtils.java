package com.brisania.bracelet_flutter_app.utils;

import android.util.Log;

/**
 * Log wrapper: d() logs under the app tag, e() under the caller's tag.
 */
public class LogUtils {

    private static final String TAG = "bracelet_flutter_app";

    /**
     * All debug messages share one tag, so filtering on it shows them together.
     */
    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The caller's tag is used as given.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
