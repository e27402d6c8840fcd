/*
 * Completion callback for OssManager.listObjects that only logs. On success it writes the key,
 * ETag and last-modified time of each returned object summary. On failure it prints a local client
 * exception and logs the service error code, request id, host id and raw response.
 */
package com.obvifen.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;

class ListObjectsCallback implements OSSCompletedCallback<ListObjectsRequest, ListObjectsResult> {
    final OssManager owner;

    ListObjectsCallback(OssManager owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(ListObjectsRequest request, ClientException clientExcepion,
                          ServiceException serviceException) {
        logListFailure(request, clientExcepion, serviceException);
    }

    @Override
    public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
        logListSuccess(request, result);
    }

    public void logListSuccess(ListObjectsRequest request, ListObjectsResult result) {
        OSSLog.logDebug("AyncListObjects", "Success!");
        // log gathers every line so far and is logged inside the loop, so the k-th call repeats
        // all k lines: three objects produce log entries of one, two and three lines.
        String log = "";
        String sum;
        // An empty listing skips the loop, leaving only the "Success!" line. getObjectSummaries is
        // called again for each field of each entry.
        for (int i = 0; i < result.getObjectSummaries().size(); i++) {
            sum = String.format("object: %s %s %s", result.getObjectSummaries().get(i).getKey(), result
                    .getObjectSummaries().get(i).getETag(), result.getObjectSummaries().get(i).getLastModified()
                    .toString());
            log += "\n" + sum;
            OSSLog.logDebug("AyncListObjects", log);
        }
    }

    public void logListFailure(ListObjectsRequest request, ClientException clientExcepion,
                               ServiceException serviceException) {
        // 请求异常
        if (clientExcepion != null) {
            // 本地异常如网络异常等
            clientExcepion.printStackTrace();
        }
        // Both exceptions can arrive in one call, and each check runs independently of the other.
        if (serviceException != null) {
            // 服务异常
            OSSLog.logError("ErrorCode", serviceException.getErrorCode());
            OSSLog.logError("RequestId", serviceException.getRequestId());
            OSSLog.logError("HostId", serviceException.getHostId());
            OSSLog.logError("RawMessage", serviceException.getRawMessage());
        }
    }
}
