/*
 * Builds a single OssManager for the configured OSS endpoint and bucket and maps device IMEI
 * numbers to object keys under data/. It authenticates through an OSSAuthCredentialsProvider,
 * which obtains temporary credentials from OssConfig.authServerUrl. Every upload, download and
 * append goes through that one manager, so state held there, such as the callback URL set by
 * uploadDefault, carries over to later calls.
 */
package com.obvifen.oss;

import android.content.Context;
import android.os.Environment;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.obvifen.service.ws.BasicService;

import java.io.File;

public class OssUploader {

    private Context context;
    private OssManager client;

    private String callbackUrl = BasicService.URL + "/api/app/token/callback";

    /**
     * uploadDefault sends the fixed local file localDir to this fixed key.
     */
    String remoteFileName = "file/115664oppo.dat";
    String localDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "tiexinbao" + File.separator + "test" + File.separator
            + "ecgData" + "_" + "115178";


    public OssUploader(Context context) {
        this.context = context;

        OSSAuthCredentialsProvider credentialProvider;

        credentialProvider = new OSSAuthCredentialsProvider(OssConfig.authServerUrl);


        ClientConfiguration conf = new ClientConfiguration();
        // Connection and socket timeouts are 15 000 ms each. At most 5 requests run at once, and a
        // failed request is retried up to 2 more times.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        OSSClient ossClient = new OSSClient(context, OssConfig.endpoint, credentialProvider, conf);

        client = new OssManager(ossClient, OssConfig.bucket);
    }

    public void uploadDefault(OSSCompletedCallback<PutObjectRequest, PutObjectResult> success) {
        // Sets the callback URL on the shared manager before uploading, so every later
        // putObjectBytes from uploadData or uploadEventData also carries callback parameters.
        client.setCallbackUrl(callbackUrl);
        client.putObjectFile(localDir, remoteFileName, success);
    }

    public void uploadData(long imei, byte[] data, OSSCompletedCallback<PutObjectRequest, PutObjectResult> success) {
        // For IMEI 12345 the key is data/12345.dat, the same key that uploadLocalFile writes and
        // downloadData reads, so the latest upload by either one is what a download returns.
        String path = "data/" + imei + ".dat";

        client.putObjectBytes(data, path, success);
    }

    public void uploadEventData(long imei, byte[] data, OSSCompletedCallback<PutObjectRequest, PutObjectResult> success) {
        // Event data goes to its own key, such as data/12345_event_in.dat, so it does not replace
        // the main upload.
        String path = "data/" + imei + "_event_in.dat";

        client.putObjectBytes(data, path, success);
    }


    public void uploadLocalFile(long imei, OSSCompletedCallback<PutObjectRequest, PutObjectResult> success) {
        String path = "data/" + imei + ".dat";
        // This reads from a different directory than localDir: the holter file the BLE download
        // saved (FileUtil.saveHolterFile). The file must already exist, or the manager logs and
        // returns.
        String local = Environment.getExternalStorageDirectory().getPath() + File.separator + "ObviFen" + File.separator + "test" + File.separator
                + "holter" + File.separator + "ecgData" + "_" + imei;

        client.putObjectFile(local, path, success);
    }

    public void downloadData(long imei, OSSCompletedCallback<GetObjectRequest, GetObjectResult> fetch) {
        String path = "data/" + imei + ".dat";

        client.fetchObject(path, fetch);
    }

    public void downloadOsaOutput(long imei, OSSCompletedCallback<GetObjectRequest, GetObjectResult> fetch) {
        // For IMEI 12345 the key is data/12345_osa_out.txt; downloadHrvOutput follows the same
        // pattern with _hrv_out.txt.
        String path = "data/" + imei + "_osa_out.txt";

        client.fetchObject(path, fetch);
    }

    public void downloadHrvOutput(long imei, OSSCompletedCallback<GetObjectRequest, GetObjectResult> fetch) {
        String path = "data/" + imei + "_hrv_out.txt";

        client.fetchObject(path, fetch);
    }

    /**
     * Here name is any string, not an IMEI: name abc with pos 0 starts data/abc.dat, and each
     * later pos must equal that object's current length.
     */
    public void appendData(String name, byte[] data, long pos, OSSCompletedCallback<AppendObjectRequest, AppendObjectResult> success) {
        String path = "data/" + name + ".dat";

        client.appendObjectBytes(path, data, pos, success);
    }
}
