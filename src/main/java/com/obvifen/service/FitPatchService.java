/*
 * Runs as a foreground service. It keeps an ongoing notification posted that the user cannot swipe
 * away, and it hosts two periodic jobs: a memory check and an ECG uploader. onCreate builds the
 * notification channel and builder once. onStartCommand promotes the service to the foreground
 * with that notification and starts the jobs. showNotification rebuilds the notification's ticker
 * from a status code and reposts it under the same id. Bound clients reach the service object
 * through FitPatchBinder so they can call showNotification, and onDestroy or onTaskRemoved cancels
 * the memory timer.
 */
package com.obvifen.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.obvifen.R;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ecgupload.EcgUploader;
import com.obvifen.ui.activity.AppStartActivity;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.MemoryUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 服务进程
 */
public class FitPatchService extends Service {
    private static final String TAG = FitPatchService.class.getSimpleName();
    /**
     * Status codes accepted by showNotification; the connection pair and the test codes share one
     * int space, with TEST_END set to -1.
     */
    public static final int BLE_DISCONNECTED = 0;
    public static final int BLE_CONNECTED = 1;
    public static final int TEST_END = -1;
    public static final int TEST_REALTIME = 2;
    public static final int TEST_FAST = 3;
    public static final int TEST_OFFLINE = 4;

    /**
     * Static and assigned only in onCreate, so showNotification needs onCreate to have run before
     * it is called.
     */
    private static android.app.NotificationManager manager;
    /**
     * Kept after onCreate so each status update edits the same builder, keeping its icon, content
     * intent and channel.
     */
    private Notification.Builder builder;
    private Notification notification;

    Timer memTimer;
    TimerTask memTask;
    EcgUploader uploader;

    @Override
    public void onCreate() {
        manager = (NotificationManager) getBaseContext().getSystemService(getBaseContext().NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = "com.obvifen.norvotix.sdk"; //这里需要定义一个唯一的字符串作为包名
            NotificationChannel notificationChannel = new NotificationChannel(channel,
                    "life_Channel",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // The channel must be registered before the builder below refers to it by id on
            // Android 8.0 and later.
            manager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(getApplicationContext(), channel);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        builder.setAutoCancel(false);

        //设置小图标（圆圈里面的图标）
        builder.setSmallIcon(R.drawable.ic_setting_heart);
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From API 31 a PendingIntent must state its mutability; this one is never filled in, so
        // it is immutable.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0))
                .setContentTitle(getString(R.string.click_into))
                .setWhen(System.currentTimeMillis());
        builder.setOngoing(true);
        notification = builder.build();
        // FLAG_NO_CLEAR together with setOngoing stops the user from dismissing the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand()---------");
        // Uses the same id that showNotification passes to notify, so later status updates replace
        // this foreground notification instead of adding a second one.
        startForeground(0x7B, notification);
        // The memory timer is restarted on every start command; the uploader starts once.
        startCheckMemTimer();
        // The null check stops repeated start commands from creating a second uploader with its
        // own timer.
        if (uploader == null) {
            uploader = new EcgUploader(LienBaseApplication.getApplicationContext());
            uploader.startTimer();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Rebuilds the notification for a status and posts it; every handled case keeps the same title
     * and changes only the ticker and timestamp. BLE_DISCONNECTED has no case of its own, so it
     * reposts whatever notification was built last.
     */
    public void showNotification(int status)
    {
        switch (status)
        {
            case BLE_CONNECTED:
                builder.setContentTitle(getString(R.string.click_into))
                        .setTicker(getString(R.string.ble_connected))
                        .setWhen(System.currentTimeMillis());
                builder.setOngoing(true);
                notification = builder.build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
                break;
            case TEST_OFFLINE:
                builder.setContentTitle(getString(R.string.click_into))
                        .setTicker(getString(R.string.measuring_offline))
                        .setWhen(System.currentTimeMillis());
                builder.setOngoing(true);
                notification = builder.build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
                break;
            case TEST_REALTIME:
                builder.setContentTitle(getString(R.string.click_into))
                        .setTicker(getString(R.string.measuring_real_time))
                        .setWhen(System.currentTimeMillis());
                builder.setOngoing(true);
                notification = builder.build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
                break;
            case TEST_FAST:
                builder.setContentTitle(getString(R.string.click_into))
                        .setTicker(getString(R.string.measuring_fast))
                        .setWhen(System.currentTimeMillis());
                builder.setOngoing(true);
                notification = builder.build();
                notification.flags |= Notification.FLAG_NO_CLEAR;
                break;
            // TEST_END asks BleManager for the connection state and recurses once; the inner call
            // posts, and then the notify below posts the same notification again.
            case TEST_END:
                if (BleManager.getInstance().isConnected())
                    showNotification(BLE_CONNECTED);
                else
                    showNotification(BLE_DISCONNECTED);
                break;
        }
        manager.notify(0x7B, notification);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.i(TAG, "---onBind---");
        // Each bind gets a fresh binder, but every binder returns this same service instance.
        FitPatchBinder binder = new FitPatchBinder();
        return binder;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "---onUnbind---");
        return super.onUnbind(intent);
    }

    public class FitPatchBinder extends Binder {
        public FitPatchService getService() {
            return FitPatchService.this;
        }
    }

    @Override
    public void onDestroy() {
        //stop the foreground Service
        stopForeground(true);
        // Cancelling the timer here stops its thread from running checks after the service is
        // gone.
        stopCheckMemTimer();
        super.onDestroy();
    }

    private void startCheckMemTimer() {
        // Clearing any earlier timer first keeps at most one memory check scheduled.
        stopCheckMemTimer();
        memTimer = new Timer();
        memTask = new TimerTask() {
            @Override
            public void run() {
                MemoryUtil.skipMemorySave();
            }
        };

        if (null != memTimer && null != memTask) {
            // First run after 1,000 ms, then every 60,000 ms (1000L * 60).
            memTimer.schedule(memTask, 1000L, 1000L * 60);
        }
    }

    private void stopCheckMemTimer() {
        if (memTask != null) {
            // Both the task and the timer are cancelled and set to null, so a second call, or a
            // call before any start, does nothing.
            memTask.cancel();
            memTask = null;
        }

        if (memTimer != null) {
            memTimer.cancel();
            memTimer = null;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
        LogUtil.saveLog(FitPatchService.class, null, "Service TaskRemoved", null);
        // Only the memory timer stops here; this method does not stop the service, the uploader or
        // the notification.
        stopCheckMemTimer();
    }
}
