/*
 * Handles completion of the asynchronous bucket delete that OssManager.testBucketLifecycle starts.
 * Success only writes a debug line. Failure prints any local client exception, and when the
 * service answers 409 (OSS's status for a bucket that still holds objects) it empties the bucket
 * and retries. The retry runs synchronously inside the callback through the owner's public oss
 * client: it deletes the fixed key test-file, which the lifecycle method uploaded, and then
 * deletes the bucket again.
 */
package com.obvifen.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.DeleteBucketRequest;
import com.alibaba.sdk.android.oss.model.DeleteBucketResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;

class DeleteBucketCallback implements OSSCompletedCallback<DeleteBucketRequest, DeleteBucketResult> {
    final OssManager owner;
    /**
     * Needed because the retry builds new requests. It must name the same bucket as the request
     * that failed.
     */
    final String bucketName;

    DeleteBucketCallback(OssManager owner, String bucketName) {
        this.owner = owner;
        this.bucketName = bucketName;
    }

    @Override
    public void onFailure(DeleteBucketRequest request, ClientException clientExcepion, ServiceException serviceException) {
        handleDeleteFailure(request, clientExcepion, serviceException);
    }

    @Override
    public void onSuccess(DeleteBucketRequest request, DeleteBucketResult result) {
        logDeleteSuccess(request, result);
    }

    public void logDeleteSuccess(DeleteBucketRequest request, DeleteBucketResult result) {
        OSSLog.logDebug("DeleteBucket", "Success!");
    }

    public void handleDeleteFailure(DeleteBucketRequest request, ClientException clientExcepion, ServiceException serviceException) {
        // 请求异常
        if (clientExcepion != null) {
            // 本地异常如网络异常等
            clientExcepion.printStackTrace();
        }
        if (serviceException != null) {
            // 服务异常
            if (serviceException.getStatusCode() == 409) {
                // 删除前请先清空bucket
                DeleteObjectRequest delete = new DeleteObjectRequest(bucketName, "test-file");
                // A failure to delete the object is only printed, and the bucket delete is still
                // attempted, so an object that is left behind makes the second delete fail as
                // well.
                try {
                    owner.oss.deleteObject(delete);
                } catch (ClientException e2) {
                    e2.printStackTrace();
                } catch (ServiceException e1) {
                    e1.printStackTrace();
                }

                DeleteBucketRequest deleteBucket = new DeleteBucketRequest(bucketName);
                // Either exception returns before the success log, so "Success!" appears only when
                // the retried bucket delete completes.
                try {
                    owner.oss.deleteBucket(deleteBucket);
                } catch (ClientException e2) {
                    e2.printStackTrace();
                    return;
                } catch (ServiceException e1) {
                    e1.printStackTrace();
                    return;
                }

                OSSLog.logDebug("DeleteBucket", "Success!");
            }
        }
    }
}
