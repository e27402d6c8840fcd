/*
 * Completion callback for OssManager.multipartUpload. The SDK-facing onFailure and onSuccess each
 * pass their arguments unchanged to a public method of the same shape, onMultipartFailure or
 * onMultipartSuccess.
 */
package com.obvifen.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;

class MultipartUploadCallback
        implements OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult> {
    final OssManager owner;

    MultipartUploadCallback(OssManager owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(MultipartUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
        onMultipartFailure(request, clientExcepion, serviceException);
    }

    @Override
    public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
        onMultipartSuccess(request, result);
    }

    /**
     * The body is empty, so the request and both exception arguments go no further than this
     * method and the caller of multipartUpload hears nothing of a failure.
     */
    public void onMultipartFailure(MultipartUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
    }

    /**
     * Also empty: the CompleteMultipartUploadResult is received here and not passed on.
     */
    public void onMultipartSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
    }
}
