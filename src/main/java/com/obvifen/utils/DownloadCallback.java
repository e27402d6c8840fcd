/*
 * Receives the OkHttp response for one download started by Downloader. It streams the body into a
 * file named after the URL's last segment, inside the directory Downloader prepares. It reports
 * progress, completion or failure to the listener, whose methods run on the thread OkHttp uses to
 * deliver the callback.
 */
package com.obvifen.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class DownloadCallback implements Callback {
    final Downloader downloader;
    final Downloader.DownloadListener2 listener;
    final String filepath, url;
    DownloadCallback(Downloader downloader, Downloader.DownloadListener2 listener, String filepath, String url) {
        this.downloader = downloader;
        this.listener = listener;
        this.filepath = filepath;
        this.url = url;
    }

    /**
     * Failures at the network level, such as no connection or a cancelled call, end here without a
     * response.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // 下载失败
        Log.d("onFailure====", "下载失败");

        listener.onFailure();


    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // 下载成功
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        long current = 0;
        byte[] buffer = new byte[2048];
        // This call comes before the try block, so an IOException while preparing the directory
        // leaves onResponse instead of reaching listener.onFailure.
        String directory = downloader.getDownloadDirectory(filepath);
        long total = 0;
        try {
            inputStream = response.body().byteStream();
            if (!response.isSuccessful()) {
                listener.onFailure();
                return;
            }
            total = response.body().contentLength();
            File file = new File(directory, downloader.getFileName(url));
            outputStream = new FileOutputStream(file);

            int len;
            // Only 2xx responses reach this point; other statuses are reported as failures above.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                current += len;
                Log.d("onResponse====", "下载中");

                // The percentage is bytes so far over contentLength, e.g. 1024 of 4096 bytes gives
                // 25. It is reported once per chunk of up to 2048 bytes.
                listener.onProgress((int) (((float) current) / total * 100));
            }
            outputStream.flush();
            Log.d("onResponse====", "下载完成");
            // onComplete follows only a full read and flush. Any exception in between goes to
            // onFailure instead.
            listener.onComplete();
        } catch (Exception e) {
            listener.onFailure();

        } finally {
            // Both streams are closed whatever the outcome, and errors while closing are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }

            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {

                }

            }
        }
    }

}
