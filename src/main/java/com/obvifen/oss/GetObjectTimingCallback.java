/*
 * Completion callback for an asynchronous OSS download that reports how long it took or why it
 * failed. The caller supplies the start time in milliseconds when creating it. On success the
 * object's content stream is closed and the elapsed time is logged in seconds; on failure the
 * client and service exceptions are written to the log.
 */
package com.obvifen.oss;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

class GetObjectTimingCallback implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
    /**
     * Clock reading in milliseconds taken when the request started; logGetCost subtracts it from
     * the time at completion.
     */
    final long startTimeMillis;
    final OssManager ossManager;

    GetObjectTimingCallback(OssManager ossManager, long startTimeMillis) {
        this.ossManager = ossManager;
        this.startTimeMillis = startTimeMillis;
    }

    @Override
    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
        logGetCost(request, result);
    }

    @Override
    public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
        logGetError(request, clientException, serviceException);
    }

    /**
     * 打印下载耗时
     */
    public void logGetCost(GetObjectRequest request, GetObjectResult result) {
        InputStream content = result.getObjectContent();// 取出 InputStream。
        // The content stream may be null, so it is closed only when present; a close error is
        // printed instead of thrown, so the timing line is still logged.
        if (content != null) {
            try {
                content.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Dividing the millisecond difference by 1000F gives fractional seconds, e.g. a start 2500
        // ms earlier logs get cost: 2.5.
        OSSLog.logDebug("get cost: " + (System.currentTimeMillis() - startTimeMillis) / 1000F);
    }

    /**
     * 异步请求错误处理
     */
    public void logGetError(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
        // 请求异常
        if (clientException != null) {
            // 本地异常如网络异常等
            clientException.printStackTrace();
            clientException.toString();
        }
        // Each exception is checked and reported on its own, so a failure that carries both gets
        // both logged.
        if (serviceException != null) {
            // 服务异常
            Log.e("ErrorCode", serviceException.getErrorCode());
            Log.e("RequestId", serviceException.getRequestId());
            Log.e("HostId", serviceException.getHostId());
            Log.e("RawMessage", serviceException.getRawMessage());
            serviceException.toString();
        }
    }
}
