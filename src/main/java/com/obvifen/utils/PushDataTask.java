/*
 * Runs an asynchronous append of a data block through OssUploader and reports success, failure or
 * a five-second timeout to the listener. upload() starts a Timer whose PushTimeoutTask polls
 * elapsed time, while OssUploadCallback waits for the upload result. Both read the package-visible
 * listener field and clear it after reporting. As a result, setListener must be called again
 * before each further upload, or that upload's outcome reaches no one.
 */
package com.obvifen.utils;

import android.content.Context;
import android.util.Log;

import com.obvifen.oss.OssUploader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @describe : 异步上传数据（异步情况下上传数据，处理超时且后台上传完成的情况）
 */
public class PushDataTask {
    private Context context;
    /**
     * Package-private so OssUploadCallback can read and clear it; null means no outcome is
     * pending.
     */
    UploadListener listener;

    /**
     * Deadline in milliseconds, checked by both the timeout task and the upload callback.
     */
    public static final int TIMEOUT_MS = 5000;

    public PushDataTask(Context context) {
        this.context = context;
    }

    public PushDataTask setListener(UploadListener listener) {
        this.listener = listener;
        return this;
    }

    public PushDataTask upload(long recordId, byte[] data, long startOffset) {
        long start = System.currentTimeMillis();
        // A fresh Timer for each upload; whichever path reports first cancels it.
        Timer timer = new Timer();
        PushTimeoutTask timeoutTask = new PushTimeoutTask(recordId, startOffset);
        timeoutTask.timer = timer;
        // The first check runs after 100 ms, then one runs every second, near 100, 1100, ..., 5100
        // ms, so a stalled upload is reported roughly 5.1 s after the start.
        timer.schedule(timeoutTask, 100, 1000);
        Log.e("PushDataTask", recordId + " upload data. length=" + data.length + "--position==" + startOffset);
        // The callback gets the same timer so that a result arriving in time can stop the polling.
        new OssUploader(context).appendData(String.valueOf(recordId), data, startOffset, new OssUploadCallback(this, start, recordId, startOffset, timer));
        return this;
    }

    public interface UploadListener {
        void onSuccess(long nextPosition);

        void onTimeOut(long startOffset);

        void onFail(long startOffset);
    }

    class PushTimeoutTask extends TimerTask {
        private long recordId;
        private long startOffset;
        private long startTime;
        /**
         * Assigned by upload() right after construction so that run() can cancel the whole timer.
         */
        private Timer timer;

        public PushTimeoutTask(long recordId, long startOffset) {
            this.recordId = recordId;
            this.startOffset = startOffset;
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            //计算时间差
            long milSec = System.currentTimeMillis() - startTime;
            Log.d("PushDataTask", recordId + "timeout duration=" + milSec);
            // Once past the deadline, the timer is cancelled even if the listener was already
            // cleared, which ends the polling.
            if (milSec >= TIMEOUT_MS) {
                if (listener != null) {
                    Log.d("PushDataTask", recordId + "onTimeOut");
                    LogUtil.saveLog(PushDataTask.class, String.valueOf(recordId), "ECG Record End", "Upload data  timeout,startOffset=" + startOffset);
                    listener.onTimeOut(startOffset);
                    listener = null;//listener还在,说明还在进行中,要重置为null
                    cancel();
                }
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }

}
