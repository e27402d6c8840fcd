/*
 * Completion callback for asynchronous OSS downloads in which both the success and the failure
 * path do nothing. Each SDK callback only forwards its arguments to a same-shaped hook method, so
 * a finished or failed get has no effect here.
 */
package com.obvifen.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

class GetObjectCompletedCallback implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
    final OssManager ossManager;

    GetObjectCompletedCallback(OssManager ossManager) {
        this.ossManager = ossManager;
    }

    @Override
    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
        onGetSuccess(request, result);
    }

    @Override
    public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        onGetFailure(request, clientExcepion, serviceException);
    }

    /**
     * 下载失败回调，不做处理
     */
    public void onGetFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
    }

    /**
     * Does nothing with the result; GetObjectTimingCallback is the variant that closes the content
     * stream and logs the elapsed time.
     */
    public void onGetSuccess(GetObjectRequest request, GetObjectResult result) {
    }
}
