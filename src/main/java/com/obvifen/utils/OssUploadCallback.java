/*
 * Receives the result of one OSS append started by PushDataTask. It reports that result to the
 * owning task's listener only if the upload finished within PushDataTask.TIMEOUT_MS and no earlier
 * outcome has cleared the listener. The owner's listener field acts as the shared one-shot flag:
 * this callback and the task's timeout timer each deliver only while it is non-null, and each
 * clears it after delivering. On delivery this callback also cancels the timeout timer.
 */
package com.obvifen.utils;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import java.util.Timer;

class OssUploadCallback implements OSSCompletedCallback {

    /**
     * startTime is taken in upload() before the request is sent; startOffset is the append
     * position this request wrote at.
     */
    final long recordId;
    final long startOffset;
    final long startTime;
    final PushDataTask owner;
    final Timer timer;

    OssUploadCallback(PushDataTask owner, long start, long recordId, long startOffset, Timer timer) {
        this.owner = owner;
        startTime = start;
        this.recordId = recordId;
        this.startOffset = startOffset;
        this.timer = timer;
    }

    @Override
    public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
        // The casts assume an append request and an append result; any other type would throw
        // ClassCastException.
        handleFailure((AppendObjectRequest) request, clientException, serviceException);
    }

    @Override
    public void onSuccess(OSSRequest request, OSSResult result) {
        handleSuccess((AppendObjectRequest) request, (AppendObjectResult) result);
    }

    public void handleSuccess(AppendObjectRequest request, AppendObjectResult result) {
        // The offset the next append must use, passed to the listener on success.
        long nextPosition = result.getNextPosition();
        long duration = System.currentTimeMillis() - startTime;
        Log.d("PushDataTask", recordId + "Upload data success ,startOffset=" + startOffset + ",duration=" + duration);
        LogUtil.saveLog(PushDataTask.class, String.valueOf(recordId), "ECG Record End", "Upload data success ,startOffset=" + startOffset + ",duration=" + duration);
        //上传成功，若listener还在， 说明还在进行中
        if (duration < PushDataTask.TIMEOUT_MS && owner.listener != null) {
            // Reached only when the duration is under 5000 ms and the listener is still set. For
            // example, 4200 ms delivers onSuccess, while 6000 ms or an earlier timeout leaves only
            // the log entry.
            LogUtil.saveLog(PushDataTask.class, String.valueOf(recordId), "ECG Record End", "Upload data success if ,startOffset=" + startOffset + ",duration=" + duration);
            if (timer != null) {
                // Stops the periodic timeout check so it cannot fire onTimeOut after a success.
                timer.cancel();
            }
            owner.listener.onSuccess(nextPosition);
            owner.listener = null;//listener还在,说明还在进行中,要重置为null
        } else {
            LogUtil.saveLog(PushDataTask.class, String.valueOf(recordId), "ECG Record End", "Upload data success else ,startOffset=" + startOffset + ",duration=" + duration);
        }
    }

    public void handleFailure(AppendObjectRequest request, ClientException clientException, ServiceException serviceException) {
        long duration = System.currentTimeMillis() - startTime;
        Log.d("PushDataTask", recordId + "onFailure duration=" + duration);
        LogUtil.saveLog(PushDataTask.class, String.valueOf(recordId), "ECG Record End", "Upload data  fail,startOffset=" + startOffset + ",duration=" + duration);
        //上传失败，若listener还在， 说明还在进行中
        if (duration < PushDataTask.TIMEOUT_MS && owner.listener != null) {
            // Same gate as on success: under 5000 ms with the listener still set.
            if (timer != null) {
                timer.cancel();
            }
            // A failure hands back startOffset, the position this append began at, not a next
            // position.
            owner.listener.onFail(startOffset);
            owner.listener = null;//listener还在,说明还在进行中,要重置为null
        }
    }
}
