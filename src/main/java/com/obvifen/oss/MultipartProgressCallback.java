/*
 * Progress callback attached by OssManager.multipartUpload; each report becomes one debug log line
 * holding the bytes sent so far and the total.
 */
package com.obvifen.oss;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;

class MultipartProgressCallback implements OSSProgressCallback<MultipartUploadRequest> {
    final OssManager owner;

    MultipartProgressCallback(OssManager owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
        logMultipartProgress(request, currentSize, totalSize);
    }

    public void logMultipartProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
        // For 512 of 2048 bytes the logged text reads "[testMultipartUpload] - 512 2048".
        String detail = "[testMultipartUpload] - " + currentSize + " " + totalSize;
        OSSLog.logDebug(detail, false);
    }
}
