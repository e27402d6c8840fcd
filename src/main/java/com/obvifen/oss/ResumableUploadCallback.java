/*
 * Completion callback for OssManager.resumableUpload. The SDK-facing onFailure and onSuccess each
 * pass their arguments unchanged to onResumableFailure or onResumableSuccess.
 */
package com.obvifen.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

class ResumableUploadCallback implements OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> {
    final OssManager owner;

    ResumableUploadCallback(OssManager owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
        onResumableFailure(request, clientExcepion, serviceException);

    }

    @Override
    public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
        onResumableSuccess(request, result);
    }

    /**
     * The body is empty, so the client and service exceptions from a failed resumable upload end
     * here and the caller of resumableUpload is not told of them.
     */
    public void onResumableFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
    }

    /**
     * Also empty: the ResumableUploadResult is received and not passed on.
     */
    public void onResumableSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
    }
}
