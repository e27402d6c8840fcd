/*
 * A TimerTask that, on each run, reads every file in ObviFen/log on external storage fully into
 * memory and uploads it through LogService. Each file gets one request with its own
 * LogFileUploadCallback. The save hour parsed from the file name and the current hour go to that
 * callback, which decides whether to delete the file after a successful upload.
 */
package com.obvifen.utils;

import android.os.Environment;
import android.util.Log;

import com.obvifen.service.ws.LogService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LogUploadTask extends TimerTask {
    final LogUtil owner;

    LogUploadTask(LogUtil logUtil) {
        super();
        this.owner = logUtil;
    }

    @Override
    public void run() {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "ObviFen" + File.separator + "log");
        File[] files = file.listFiles();
        // A missing directory makes listFiles return null, which is treated like an empty folder.
        if ((files == null) || (files.length == 0)) {
            Log.i("LogUtil", "Log files is empty");
            return;
        }
        LogService logService = new LogService();
        // Uses the same formatDateHour as the file names in saveLog, so the current hour and each
        // file's hour compare as plain numbers.
        long nowTime = Long.valueOf(TimeUtils.formatDateHour(System.currentTimeMillis()));
        for (int i = 0; i < files.length; ++i) {

            File logFile = files[i];
            String saveTimeStr = "";
            // keep only the digits of the file name, i.e. its save hour
            Pattern compile = Pattern.compile("[^0-9]");
            Matcher matcher = compile.matcher(logFile.getName());
            saveTimeStr = matcher.replaceAll("");
            Log.i("LogUtil", "saveTimeStr=" + saveTimeStr);
            // A file whose name has no digits, or whose digit string does not fit in a long, is
            // skipped.
            long fileTime;
            try {
                fileTime = Long.valueOf(saveTimeStr);
            } catch (NumberFormatException e) {
                Log.i("LogUtil", "Skip file:" + logFile.getName());
                continue;
            }
            Log.i("LogUtil", "Save time =" + fileTime);
            Log.i("LogUtil", "Upload file:" + files[i].getName() + ".size=" + logFile.length());
            // The buffer is sized to the file's length at this moment. If opening or reading
            // throws, the exception is printed and the buffer, zero-filled where nothing was read,
            // is still uploaded.
            int logFileSize = (int)logFile.length();
            byte[] fileData = new byte[logFileSize];
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(logFile);
                fileInputStream.read(fileData);
                Log.i("LogUtil", "File size=" + fileData.length);
                fileInputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            LogFileUploadCallback logFileUploadCallback = new LogFileUploadCallback(this, logFile, fileTime, nowTime);
            logService.uploadLogFile(fileData, logFileUploadCallback);
        }
    }
}
