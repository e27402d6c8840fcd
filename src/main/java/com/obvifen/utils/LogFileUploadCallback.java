/*
 * Handles the result of uploading one hourly log file. On success the file is deleted only when
 * its save hour is earlier than the hour the upload run began. A file from the current hour, which
 * may still get new lines, is kept and sent again on the next run. A failure only logs, so the
 * file stays for the next run.
 */
package com.obvifen.utils;

import android.util.Log;

import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;

import java.io.File;

class LogFileUploadCallback implements ResponseCallback {
    final LogUploadTask owner;
    final File file;
    final long fileTime;
    final long nowTime;

    LogFileUploadCallback(LogUploadTask task, File logFile, long savedTime, long currentTime) {
        this.owner = task;
        this.file = logFile;
        this.fileTime = savedTime;
        this.nowTime = currentTime;
    }

    @Override
    public void onSuccess(Object o) {
        onUploadSuccess((AsynClient.Result) o);
    }

    public void onUploadSuccess(AsynClient.Result result) {
        Log.i("LogUtil", "Upload success file:" + this.file.getName());
        // Both values are numbers parsed from the same hour format, so comparing them as longs
        // orders the hours.
        if (this.fileTime < this.nowTime) {
            this.file.delete();
            Log.i("LogUtil", "Upload success and Delete file:" + this.file.getName());
        }
    }

    @Override
    public void onFailure(String s, Throwable throwable) {
        Log.e("LogUtil", "Upload log file " + this.file.getName() + " fail:" + s);
    }
}
