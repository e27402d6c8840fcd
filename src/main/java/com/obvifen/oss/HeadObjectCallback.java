/*
 * Completion callback for an OSS HEAD request on an object. On success it writes the object's size
 * and content type to the OSS debug log; on failure it prints or logs whichever error it received.
 */
package com.obvifen.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;

/**
 * Logs the object metadata or the error only. Nothing is returned to the owner.
 */
class HeadObjectCallback implements OSSCompletedCallback<HeadObjectRequest, HeadObjectResult> {
    final OssManager owner;

    HeadObjectCallback(OssManager owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
        OSSLog.logDebug("headObject", "object Size: " + result.getMetadata().getContentLength());
        OSSLog.logDebug("headObject", "object Content Type: " + result.getMetadata().getContentType());
    }

    @Override
    public void onFailure(HeadObjectRequest request, ClientException clientExcepion,
                          ServiceException serviceException) {
        // Either exception may be null: a ClientException arises on the client side, such as a
        // network failure, and a ServiceException arises when OSS answered with an error, so each
        // is checked on its own.
        if (clientExcepion != null) {
            clientExcepion.printStackTrace();
        }
        if (serviceException != null) {
            // The error code and request id identify the failed call on the server side.
            OSSLog.logError("ErrorCode", serviceException.getErrorCode());
            OSSLog.logError("RequestId", serviceException.getRequestId());
            OSSLog.logError("HostId", serviceException.getHostId());
            OSSLog.logError("RawMessage", serviceException.getRawMessage());
        }
    }
}
