/*
 * Logs download progress for the OSS SDK: onProgress passes its arguments to logGetProgress, which
 * writes the received and total sizes under the GetObject tag.
 */
package com.obvifen.oss;

import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;

class GetObjectProgressListener implements OSSProgressCallback<GetObjectRequest> {

    final OssManager ossManager;

    GetObjectProgressListener(OssManager ossManager) {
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
        // The sizes appear as the SDK passed them, e.g. currentSize: 600 totalSize: 2400 when a
        // quarter has been received.
        Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
        currentSize = currentSize * 100 / totalSize;//当前百分比
    }
}
