package com.obvifen.utils;

import android.app.Activity;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Immersive status bar setup shared by the activities.
 */
public class WindowUtils {

    /**
     * Immersive status bar with the navigation bar left alone.
     */
    public static void initWindow(Activity activity) {
        // Both flags keep the navigation bar unchanged, on KitKat too.
        ImmersionBar.with(activity)
                .navigationBarEnable(false)
                .navigationBarWithKitkatEnable(false)
                .init();
    }

    /**
     * darkFont selects dark status bar text and icons, for light title bars.
     */
    public static void initWindow(Activity activity, boolean darkFont) {
        // 0.2f is the status bar alpha ImmersionBar applies where dark status bar text is not
        // supported.
        ImmersionBar.with(activity).statusBarDarkFont(darkFont, 0.2f).init();
    }
}
