/*
 * Starts asynchronous HTTP downloads through one shared OkHttpClient. Each call enqueues a GET and
 * hands the response to a DownloadCallback, which calls back here for the target directory and the
 * file name.
 */
package com.obvifen.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class Downloader {
    private final OkHttpClient client;
    private static Downloader instance;

    public static Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    private Downloader() {
        client = new OkHttpClient();
    }

    /**
     * Resolves filepath under external storage. mkdirs returns false when the path already exists,
     * and createNewFile then leaves an existing path as it is.
     */
    final String getDownloadDirectory(String filepath) throws IOException {

        File file = new File(Environment.getExternalStorageDirectory(), filepath);

        if (!file.mkdirs()) {

            file.createNewFile();

        }


        return file.getAbsolutePath();
    }

    public interface DownloadListener2 {

        void onComplete();

        void onProgress(int progress);

        void onFailure();
    }

    public void download(String url, String filepath, DownloadListener2 listener) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue returns at once, and the transfer and all listener calls happen later in
        // DownloadCallback.
        client.newCall(request).enqueue(new DownloadCallback(this, listener, filepath, url));

    }

    /**
     * Takes the text after the last '/', so a URL ending in "/files/app.apk" gives "app.apk". Any
     * query string stays in the name.
     */
    final String getFileName(String url) {

        return url.substring(url.lastIndexOf("/") + 1);
    }
}
