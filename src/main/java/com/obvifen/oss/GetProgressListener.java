/*
 * Progress listener for OssManager.fetchObject downloads; it writes each reported byte count to
 * the Android debug log.
 */
package com.obvifen.oss;

import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;

class GetProgressListener implements OSSProgressCallback<GetObjectRequest> {
    final OssManager owner;

    GetProgressListener(OssManager owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
        reportProgress(request, currentSize, totalSize);
    }

    public void reportProgress(GetObjectRequest request, long currentSize, long totalSize) {
        Log.d("GetObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
        // Multiplying before dividing keeps a whole percentage in long arithmetic: 30 of 120 bytes
        // gives 3000 / 120 = 25.
        long progress = 100 * currentSize / totalSize;
    }
}
