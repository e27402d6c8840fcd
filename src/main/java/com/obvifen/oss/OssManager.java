/*
 * Wraps an Alibaba Cloud OSS client and a bucket name to run the app's object transfers:
 * downloads, whole-object uploads from a file or a byte array, appends, listing, metadata lookups,
 * multipart and resumable uploads, and a create-upload-delete bucket sequence. Each method builds
 * an SDK request for the current bucketName and attaches a progress listener. It then hands the
 * request to the client with either the caller's completion callback or one of the package's
 * callback classes, which receive this manager as owner. The two put methods attach server
 * callback parameters once setCallbackUrl has been called, then wait on the task for its CRC64
 * result. DeleteBucketCallback reaches the public oss field to send its follow-up requests.
 */
package com.obvifen.oss;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.CreateBucketRequest;
import com.alibaba.sdk.android.oss.model.DeleteBucketRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class OssManager {
    /**
     * Null until setCallbackUrl runs. Only a non-null value makes putObjectFile and putObjectBytes
     * attach callback parameters, and once set it stays in effect for every later put on this
     * manager.
     */
    String callbackUrl;
    public OSS oss;
    private String bucketName;
    /**
     * Static and fixed, so every resumableUpload from any manager writes to this same key and
     * replaces the object from the previous upload.
     */
    private static String resumableObjectKey = "resumableObject";
    private long lastProgressBytes = 0;

    /**
     * Neither argument is checked, so a null oss fails with NullPointerException at the first
     * request.
     */
    public OssManager(OSS oss, String bucketName) {
        super();
        this.oss = oss;
        this.bucketName = bucketName;
    }

    /**
     * Affects only requests built after this call; each request takes the bucket name when it is
     * constructed.
     */
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setOss(OSS oss) {
        this.oss = oss;
    }

    public void setCallbackUrl(String url) {
        this.callbackUrl = url;
    }

    /**
     * 异步获取对象
     *
     * @param object
     */
    public void fetchObject(String object, OSSCompletedCallback<GetObjectRequest, GetObjectResult> success) {

        System.currentTimeMillis();
        OSSLog.logDebug("get start");
        // A null or empty key logs a warning and returns without sending a request or calling
        // success.
        if (object == null || object.equals("")) {
            Log.w("AsyncGetImage", "ObjectNull");
            return;
        }

        // 添加异步回调
        OSSLog.logDebug("create GetObjectRequest");
        GetObjectRequest get = new GetObjectRequest(bucketName, object);
        // CRC64 checking is off for this download; fetchObjectWithCrc and fetchObjectAsync turn it
        // on.
        get.setCRC64(OSSRequest.CRC64Config.NO);
        get.setProgressListener(new GetProgressListener(this));

        OSSLog.logDebug("asyncGetObject");
        OSSAsyncTask task = oss.asyncGetObject(get, success);
    }

    /**
     * Same null and empty guard as fetchObject, but with CRC64 on. The start time is taken before
     * the guard and handed to the completion callback together with this manager.
     */
    public void fetchObjectWithCrc(final String object) {
        long startTime = System.currentTimeMillis();
        OSSLog.logDebug("get start");
        if (object == null || object.equals("")) {
            Log.w("AsyncGetImage", "ObjectNull");
            return;
        }

        // 添加异步回调
        OSSLog.logDebug("create GetObjectRequest");
        GetObjectRequest get = new GetObjectRequest(bucketName, object);
        get.setCRC64(OSSRequest.CRC64Config.YES);
        get.setProgressListener(new GetObjectProgressListener(this));

        OSSLog.logDebug("asyncGetObject");
        OSSAsyncTask task = oss.asyncGetObject(get, new GetObjectTimingCallback(this, startTime));
    }

    /**
     * Appends the local file at localDir to the object name, starting at byte offset append. OSS
     * accepts an append only when the position equals the object's current length, so a first
     * append passes 0 and a later one passes the next position reported by the previous
     * AppendObjectResult.
     */
    public void appendObjectFile(final String name, String localDir, final long append,
                                 OSSCompletedCallback<AppendObjectRequest, AppendObjectResult> success) {

        // Append requests use the configured bucketName.
        AppendObjectRequest append1 = new AppendObjectRequest(bucketName, name, localDir);

        append1.setPosition(append);

        append1.setProgressCallback(new AppendObjectProgressCallback(this));

        OSSAsyncTask task = oss.asyncAppendObject(append1, success);

    }

    /**
     * Byte-array form of appendObjectFile, used by OssUploader.appendData. The same position rule
     * applies: after 100 bytes are appended at 0, the next call passes 100.
     */
    public void appendObjectBytes(final String name, byte[] local, final long append,
                                  OSSCompletedCallback<AppendObjectRequest, AppendObjectResult> success) {

        AppendObjectRequest append1 = new AppendObjectRequest(bucketName, name, local);


        Log.d("AppendObject", "position: " + append);
        append1.setPosition(append);

        append1.setProgressCallback(new AppendObjectProgressListener(this));

        OSSAsyncTask task = oss.asyncAppendObject(append1, success);
    }

    /**
     * 异步上传本地文件
     *
     * @param object
     */
    public void putObjectFile(String localDir, final String object, OSSCompletedCallback<PutObjectRequest, PutObjectResult> success) {

        System.currentTimeMillis();
        OSSLog.logDebug("upload start");
        // An empty key logs and returns before the file check, and a null key throws
        // NullPointerException from equals.
        if (object.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }

        // 构造上传请求
        OSSLog.logDebug("create PutObjectRequest ");

        File file = new File(localDir);

        // A missing local file also returns without calling success, and the path that was tried
        // is logged.
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", localDir);
            return;
        }

        PutObjectRequest put = new PutObjectRequest(bucketName, object, localDir);
        put.setCRC64(OSSRequest.CRC64Config.YES);

        // The body names the bucket lifeon and mimeType txt as fixed text, independent of
        // bucketName or setBucketName. A JSONException is printed and the partly filled object is
        // used.
        JSONObject obj = new JSONObject();
        try {
            obj.put("bucket", "lifeon");
            obj.put("object", object);
            obj.put("size", file.length());
            obj.put("mimeType", "txt");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // JSONObject.toString writes each slash as \/, and this replace restores plain slashes so
        // that a key such as data/42.dat appears as written.
        String jsonStr = obj.toString().replace("\\/", "/");


        String params;
        // Builds the same four fields as a query string; a 100-byte file with key data/42.dat
        // gives ?bucket=lifeon&object=data/42.dat&size=100&mimeType=txt. The values are
        // concatenated as they are, with no encoding.
        params = "?bucket" + "=" + "lifeon" + "&" +
                "object" + "=" + object + "&" +
                "size" + "=" + file.length() + "&" +
                "mimeType" + "=" + "txt";


        // Both forms reach OssCallbackParams only when a callback URL has been set; otherwise the
        // upload carries no server callback.
        if (this.callbackUrl != null) {
            OssCallbackParams xcall = new OssCallbackParams(this, params, jsonStr);

            put.setCallbackParam(xcall);
        }

        put.setProgressCallback(new PutObjectProgressCallback(this));

        OSSLog.logDebug(" asyncPutObject ");

        OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(put, success);

        try {
            // getResult waits for the asynchronous upload to finish, so this method blocks its
            // caller for the whole transfer, while the success callback is also invoked by the
            // SDK.
            OSSResult result = task.getResult();

            // Only matching server and client CRC64 values produce a log line, with tag ErrorCode
            // and text true. A mismatch logs nothing, and exceptions from the task are printed and
            // not rethrown.
            if (result.getServerCRC().longValue() == result.getClientCRC().longValue())
                Log.e("ErrorCode", "true");

        } catch (ClientException e1) {
            e1.printStackTrace();
        } catch (ServiceException e2) {
            e2.printStackTrace();
        }


    }

    /**
     * Byte-array form of putObjectFile: it has no file-existence check, takes size from
     * data.length, and uses OssPutCallbackParams and PutObjectProgressListener. It waits on the
     * task in the same way.
     */
    public void putObjectBytes(byte[] data, final String object,
                               OSSCompletedCallback<PutObjectRequest, PutObjectResult> success) {

        System.currentTimeMillis();
        OSSLog.logDebug("upload start");
        if (object.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }

        // 构造上传请求
        OSSLog.logDebug("create PutObjectRequest ");


        PutObjectRequest put = new PutObjectRequest(bucketName, object, data);
        put.setCRC64(OSSRequest.CRC64Config.YES);

        JSONObject obj = new JSONObject();
        try {
            obj.put("bucket", "lifeon");
            obj.put("object", object);
            obj.put("size", data.length);
            obj.put("mimeType", "txt");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonStr = obj.toString().replace("\\/", "/");


        String params;
        params = "?bucket" + "=" + "lifeon" + "&" +
                "object" + "=" + object + "&" +
                "size" + "=" + data.length + "&" +
                "mimeType" + "=" + "txt";


        if (this.callbackUrl != null) {
            OssPutCallbackParams xcall = new OssPutCallbackParams(this, params, jsonStr);

            put.setCallbackParam(xcall);
        }

        put.setProgressCallback(new PutObjectProgressListener(this));

        OSSLog.logDebug(" asyncPutObject ");

        OSSAsyncTask<PutObjectResult> task = oss.asyncPutObject(put, success);

        try {
            OSSResult result = task.getResult();

            if (result.getServerCRC().longValue() == result.getClientCRC().longValue())
                Log.e("ErrorCode", "true");

        } catch (ClientException e1) {
            e1.printStackTrace();
        } catch (ServiceException e2) {
            e2.printStackTrace();
        }


    }

    /**
     * 列出一个bucket下的object信息
     */
    public void listObjects() {
        // 创建一个ListObjectRequest对象。ListObjectRequest(bucketName).
        ListObjectsRequest listObjects = new ListObjectsRequest(bucketName);

        // 设置一些可选的参数。
        listObjects.setPrefix("android");
        // With prefix android and delimiter /, a key such as android.log is listed on its own
        // while android/a.txt is folded into the common prefix android/. The results go only to
        // ListObjectsCallback, which logs them.
        listObjects.setDelimiter("/");
        // 创建一个异步执行的任务
        oss.asyncListObjects(listObjects, new ListObjectsCallback(this));
    }

    /**
     * 获取一个文件的metadata信息
     */
    public void headObject(String object) {
        // The metadata response goes to HeadObjectCallback, not to the caller, and nothing is
        // returned from this method.
        HeadObjectRequest head = new HeadObjectRequest(bucketName, object);
        oss.asyncHeadObject(head, new HeadObjectCallback(this));
    }

    /**
     * 将一个本地文件分片上传至OSS
     *
     * @param uploadFilePath 本地文件路径，如/sdcard/multipart-test
     */
    public void multipartUpload(String object, String uploadFilePath) {
        // Completion goes to MultipartUploadCallback, whose handlers have empty bodies, and
        // progress goes to MultipartProgressCallback, which only logs, so the caller gets no
        // result.
        MultipartUploadRequest request = new MultipartUploadRequest<>(bucketName, object, uploadFilePath);

        // 打开CRC64校验
        request.setCRC64(OSSRequest.CRC64Config.YES);

        // 设置进度回调
        request.setProgressCallback(new MultipartProgressCallback(this));

        oss.asyncMultipartUpload(request, new MultipartUploadCallback(this));
    }

    public void resumableUpload(String filePath) {
        // 设置断点续传的progress回调
        ResumableUploadRequest request =
                new ResumableUploadRequest(bucketName, resumableObjectKey, filePath);
        // Progress goes to ResumableProgressCallback, which logs byte counts, and completion goes
        // to ResumableUploadCallback, whose handlers have empty bodies.
        request.setProgressCallback(new ResumableProgressCallback(this));

        // 开始执行
        oss.asyncResumableUpload(request, new ResumableUploadCallback(this));
    }

    /**
     * The bucketName parameter shadows the field, so this works on the named bucket, not the
     * manager's. Create and put run synchronously and their exceptions are only printed, so the
     * delete is attempted even if either one failed. The key test-file must stay equal to the one
     * DeleteBucketCallback removes after a 409.
     */
    public void testBucketLifecycle(String bucketName, String localFilePath) {
        // step 1. create a bucket for test
        CreateBucketRequest createBucket = new CreateBucketRequest(bucketName);
        try {
            oss.createBucket(createBucket);
        } catch (ClientException e2) {
            e2.printStackTrace();
        } catch (ServiceException e1) {
            e1.printStackTrace();
        }

        // create a test object
        String objectKey = "test-file";
        PutObjectRequest putRequest = new PutObjectRequest(bucketName, objectKey, localFilePath);

        try {
            oss.putObject(putRequest);
        } catch (ClientException e2) {
            e2.printStackTrace();
        } catch (ServiceException e1) {
            e1.printStackTrace();
        }

        // delete the bucket
        DeleteBucketRequest request = new DeleteBucketRequest(bucketName);
        // Passing the same bucketName lets the callback rebuild its delete requests for this
        // bucket.
        oss.asyncDeleteBucket(request, new DeleteBucketCallback(this, bucketName));
    }


    /**
     * Results go to GetObjectCompletedCallback with this manager as owner, not to the caller, and
     * CRC64 checking is on.
     */
    public void fetchObjectAsync(Context context, String object) {

        new OssCredentialProvider(this);

        // 添加异步回调
        GetObjectRequest get = new GetObjectRequest(bucketName, object);
        get.setCRC64(OSSRequest.CRC64Config.YES);
        get.setProgressListener(new GetObjectProgressCallback(this));
        OSSAsyncTask task = oss.asyncGetObject(get, new GetObjectCompletedCallback(this));
    }

    public void touchObject(String name) {

    }

}
