/*
 * Writes event log lines to hourly text files on external storage and schedules their upload. It
 * also sends in-memory log models, one at a time or in batches, through LogService with callbacks
 * that only log. startUploadTimer runs a LogUploadTask 5 s after the call and then about every
 * hour; stopUploadTimer cancels both the task and the timer. The timer and task are instance
 * fields, so stop affects only the instance that started them.
 */
package com.obvifen.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.obvifen.model.LogModels;
import com.obvifen.service.ws.LogService;
import com.obvifen.ui.component.LienBaseApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Timer;
import java.util.TimerTask;

public class LogUtil {
    public static final String TAG = "LogUtil";
    /**
     * Set by startUploadTimer and cleared to null by stopUploadTimer.
     */
    Timer uploadTimer;
    TimerTask uploadTask;

    /**
     * define log event type
     */
    public class LogEvent {
        public static final String PRESS_KEY_BACK = "PressKeyBack";
        public static final String PRESS_KEY_HOME = "PressKeyHome";
        public static final String SCREEN_LOCK = "ScreenLock";
        public static final String SHUT_DOWN = "ShutDown";
        public static final String BLE_ERROR = "BleError";
        public static final String BLE_LOST = "BleLost";
        public static final String BLE_DISABLED = "BleDisabled";
        public static final String API_ERROR = "APIError";
        public static final String LOW_MEMORY = "LowMemory";
        public static final String ECG_RECORD_BEGIN = "ECG Record Begin";
        public static final String ECG_RECORD_END = "ECG Record End";
    }

    /**
     * Appends one CSV-like line to an hourly file such as log<hour>.txt under ObviFen/log. The
     * upload task later parses the digits of that name as the save hour.
     */
    public static void saveLog(Class clazz, String eventId, String eventType, String content) {
        File file;
        // The name comes from the current hour, so every line saved within the same hour goes to
        // the same file.
        String hourStr = "log" + TimeUtils.formatDateHour(System.currentTimeMillis()) + ".txt";
        file = new File(Environment.getExternalStorageDirectory() + File.separator + "ObviFen" + File.separator + "log");
        if (!file.exists()) {
            file.mkdirs();
        }
        File saveFile = new File(file, hourStr);
        // If createNewFile fails, the error is printed and writing is still attempted.
        // FileOutputStream creates a missing file on open.
        if (!saveFile.exists()) {
            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String dateTime = TimeUtils.formatFullDateTime(System.currentTimeMillis());

        // With no account id, nothing is written, but the directory and the empty hourly file have
        // already been created by this point.
        String userId = AppPrefs.getAccountId(LienBaseApplication.getApplicationContext());
        if (TextUtils.isEmpty(userId)) {
            Log.e(TAG, "user id is empty,not save log");
            return;
        }

        String userIdVal = TextUtils.isEmpty(userId) ? "null" : userId;
        String result = dateTime + "," + userIdVal;

        String eventTypeVal = TextUtils.isEmpty(eventType) ? "null" : eventType;
        result += "," + eventTypeVal;

        // For account 42, eventType BleLost, eventId 7, the class LogUtil and null content, the
        // line is "<dateTime>,42,BleLost,Android_SDK:ecg_id-7:Class-LogUtil:msg-null". Empty
        // fields become the literal text null, and commas inside the content are not escaped.
        String eventIdVal = "";
        if (!TextUtils.isEmpty(eventId)) {
            eventIdVal = "Android_SDK:ecg_id-" + eventId;
        } else {
            eventIdVal = "Android_SDK:ecg_id-null";
        }

        // A null clazz throws here. An anonymous class has an empty simple name and gives
        // Class-null.
        if (!TextUtils.isEmpty(clazz.getSimpleName())) {
            eventIdVal += ":Class-" + clazz.getSimpleName();
        } else {
            eventIdVal += ":Class-null";
        }

        String contentVal = TextUtils.isEmpty(content) ? "null" : content;
        eventIdVal += ":msg-" + contentVal;
        result += "," + eventIdVal;

        Log.i(TAG, "Save log:" + result);
        BufferedWriter bw = null;
        try {
            // Opens in append mode with UTF-8, so earlier lines from the same hour are kept.
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(saveFile, true), "UTF-8");
            bw = new BufferedWriter(out);
            bw.write(result + "\n");
            bw.close();
            Log.i(TAG, "Save log success");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startUploadTimer() {
        uploadTimer = new Timer();
        uploadTask = new LogUploadTask(this);
        // First run after 5000 ms, then every 3,600,000 ms (one hour). Timer.schedule uses fixed
        // delay, so a late run pushes back later runs.
        uploadTimer.schedule(uploadTask, 5000, 1000 * 60 * 60);
    }

    public void stopUploadTimer() {
        if (uploadTask != null) {
            // Cancels the task and then the timer. Timer.cancel drops any scheduled runs and lets
            // a run already in progress finish.
            uploadTask.cancel();
            uploadTask = null;
        }
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer = null;
        }
        Log.i(TAG, "Stop upload task");
    }

    /**
     * Each call creates its own LogService; the outcome is only logged by SingleLogUploadCallback.
     */
    public static void uploadLog(LogModels.LogModel logModel) {
        LogService logService = new LogService();
        SingleLogUploadCallback callback = new SingleLogUploadCallback();
        logService.uploadSingleLog(logModel, callback);
    }

    /**
     * Sends all models in one batch request; the outcome is only logged by BatchLogUploadCallback.
     */
    public static void uploadLogs(LogModels.LogModel[] logModels) {
        LogService logService = new LogService();

        BatchLogUploadCallback callback = new BatchLogUploadCallback();
        logService.uploadBatchLog(logModels, callback);
    }
}
