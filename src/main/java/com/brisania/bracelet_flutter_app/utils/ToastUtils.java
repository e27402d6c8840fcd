package com.brisania.bracelet_flutter_app.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One shared toast: a new message replaces the text of the toast still showing. The base
 * activities drop myToast on destroy, so it never outlives the context that made it.
 */
public class ToastUtils {

    /**
     * Public so the base activities can drop it on destroy; the next show then makes a new one.
     */
    public static Toast myToast;

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        // Only the first call's context is used. Later calls reuse that toast and ignore the
        // context they pass.
        if (myToast == null) {
            myToast = Toast.makeText(context, msg, duration);
        } else {
            myToast.setText(msg);
            myToast.setDuration(duration);
        }
        myToast.show();
    }
}
