/*
 * Logs append-upload progress for the OSS SDK: each onProgress call goes straight to
 * logAppendProgress, which writes one debug line under the AppendObject tag.
 */
package com.obvifen.oss;

import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;

class AppendObjectProgressCallback implements OSSProgressCallback<AppendObjectRequest> {
    final OssManager ossManager;

    AppendObjectProgressCallback(OssManager ossManager) {
        this.ossManager = ossManager;
    }

    @Override
    public void onProgress(AppendObjectRequest request, long currentSize, long totalSize) {
        logAppendProgress(request, currentSize, totalSize);
    }

    /**
     * 日志打印当前追加上传进度
     */
    public void logAppendProgress(AppendObjectRequest request, long currentSize, long totalSize) {
        // Both sizes are passed through unchanged, e.g. currentSize: 512 totalSize: 2048 when a
        // quarter of the data has been sent.
        Log.d("AppendObject", "currentSize: " + currentSize + " totalSize: " + totalSize);//当前进度和总进度长度
    }
}
