/*
 * Shows short Android toasts, either one per call or through a single shared Toast that drops
 * repeats of the same text within three seconds of its last showing. The static fields hold that
 * toast, the last text and the times, so every caller of showToastThrottled shares one throttle.
 */
package com.obvifen.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils2 {
    private Context context;
    private String message;

    public ToastUtils2 (Context context, String message) {
        this.context = context;
        this.message = message;
    }

    private static Toast toast;
    private static long lastShownAt;
    private static String lastMessage;
    private static long lastCalledAt;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastThrottled(Context context, String message) {
        // The first call creates and keeps the toast, so later calls reuse it along with the
        // context passed first.
        if (toast == null) {
            lastMessage = message;//对lastMessage赋值
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
            lastShownAt = System.currentTimeMillis();//Returns the current time in milliseconds
            lastCalledAt = System.currentTimeMillis();
        } else {
            lastCalledAt = System.currentTimeMillis();
            if (message.equals(lastMessage)) {
                if ((lastCalledAt - lastShownAt) > 3000) {//超过上一次弹出超过3秒钟才弹出提示
                    toast.show();
                    lastShownAt = lastCalledAt;
                }
            } else {//提示不同，很快弹出
                lastMessage = message;//更新旧值lastMessaage
                toast.setText(message);
                toast.show();
                lastShownAt = System.currentTimeMillis();
                lastCalledAt = System.currentTimeMillis();
            }
        }
    }
}
