/*
 * Logs upload progress for the OSS SDK: onProgress forwards to logPutProgress, which writes the
 * sent and total sizes as one debug line under the PutObject tag.
 */
package com.obvifen.oss;

import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

class PutObjectProgressCallback implements OSSProgressCallback<PutObjectRequest>{

    final OssManager ossManager;

    PutObjectProgressCallback(OssManager ossManager) {
        this.ossManager = ossManager;
    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
        logPutProgress(request, currentSize, totalSize);
    }

    /**
     * 日志打印当前上传进度
     */
    public void logPutProgress(PutObjectRequest request, long currentSize, long totalSize) {
        // One line per SDK progress call, e.g. currentSize: 250 totalSize: 1000 after a quarter of
        // the upload.
        Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
        currentSize = currentSize * 100 / totalSize;
    }
}
