/*
 * Logs download progress for the OSS SDK: onProgress forwards to logGetProgress, which writes the
 * received and total sizes as one debug line under the GetObject tag.
 */
package com.obvifen.oss;

import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;

class GetObjectProgressCallback implements OSSProgressCallback<GetObjectRequest> {

    final OssManager ossManager;

    GetObjectProgressCallback(OssManager ossManager) {
        this.ossManager = ossManager;
    }

    @Override
    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
        logGetProgress(request, currentSize, totalSize);
    }

    /**
     * 日志打印当前下载进度
     */
    public void logGetProgress(GetObjectRequest request, long currentSize, long totalSize) {
        // One line per SDK progress call, e.g. currentSize: 300 totalSize: 1200 once a quarter of
        // the object has arrived.
        Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
        currentSize = currentSize * 100 / totalSize;//当前百分比
    }
}
