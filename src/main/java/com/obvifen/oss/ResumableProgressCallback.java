/*
 * Progress listener for OssManager.resumableUpload that logs each reported byte count under the
 * GetObject tag, the same tag the download listener uses.
 */
package com.obvifen.oss;

import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;

class ResumableProgressCallback implements OSSProgressCallback<ResumableUploadRequest> {
    final OssManager owner;

    ResumableProgressCallback(OssManager owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
        logResumableProgress(request, currentSize, totalSize);
    }

    public void logResumableProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
        Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
        // Whole-percentage arithmetic in long values: 750 of 1000 bytes gives 75000 / 1000 = 75.
        long progress = 100 * currentSize / totalSize;
    }
}
