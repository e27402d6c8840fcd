/*
 * Moves ECG bytes to two destinations. During a measurement, DataPackBatch cuts incoming bytes
 * into packs, and packListener writes each pack to a local file and sends it over the shared
 * message client set up by connect(). Separately, a timer task appends each stored EcgRecord's
 * file data to an OSS object at the record's saved position and then saves the next position; if
 * an append fails, completeRecord() resets the position to the object's size on OSS. When a closed
 * record has nothing left to send, checkRecordEnd() asks the server whether the measurement ended,
 * and if so reports completion and deletes the local record.
 */
package com.obvifen.sdk.ecgupload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.google.gson.Gson;
import com.obvifen.localdb.action.EcgRecordOp;
import com.obvifen.localdb.model.EcgRecord;
import com.obvifen.model.EcgDataModel;
import com.obvifen.oss.OssUploader;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.EcgDataService;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.FileUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.TimeUtils;
import com.stream.EcgMessageClient;
import com.stream.MessageClient;
import com.stream.WebCommand;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 发送 ECG数据 到 MQ 服务
 */
public class EcgUploader {
    /**
     * 3,600,000 ms, passed to FileUtil.readRecordData on every timer run.
     */
    public static final long ONE_HOUR_MS = 3600 * 1000;

    public int state = 0;

    public OssUploader ossUploader;

    //MQ客户端，连接MQ服务器的
    public static EcgMessageClient messageClient;

    public DataPackBatch dataPackBatch;

    private final String logTag = "MqService";
    boolean firstStart = true;
    Context context;
    private String serverUrl;
    /**
     * Static copies of the userId and token the current messageClient was built with, used by
     * connect() to decide whether to rebuild it.
     */
    private static String host;
    private static String token;
    private EcgDataService ecgDataService;

    public EcgUploader(Context context) {
        this.context = context;
        // packListener is an instance field initializer, so it is already assigned when the
        // constructor body runs here, even though it is declared further down.
        dataPackBatch = new DataPackBatch(getPackSize(), packListener);
        ossUploader = new OssUploader(context);
    }

    private MessageClient.MessageCallback messageCallback = new MessageClient.MessageCallback() {
        @Override
        public void onSuccess() {
            Log.e(logTag, "连接MQ服务器成功！");
        }

        @Override
        public void onFailure(Throwable t) {
            Log.e(logTag, "连接MQ服务器失败！  " + t.toString());
        }

        @Override
        public void onMessage(WebCommand.WebDataPack pack) {

        }

        @Override
        public void onClose(int code, String reason) {
            Log.e(logTag, "CloseMQ服务器！");
        }

        @Override
        public void onMessage(String message) {

        }
    };

    /**
     * Bytes per pack; the constructor calls this, so an override runs before the subclass's own
     * fields are initialized.
     */
    protected int getPackSize() {
        return 250;
    }

    public void connect(String serverUrl, String token, String userId) {
        // The client and the credentials it was made with are shared by all uploaders.
        if (messageClient == null || !TextUtils.equals(token, this.token) || !TextUtils.equals(userId, this.host)) {
            if (messageClient != null) {
                messageClient.close();
            }
            messageClient = new EcgMessageClient(token, userId);
        }
        this.serverUrl = serverUrl;
        this.host = userId;
        this.token = token;
        // connect is called every time, including when the existing client is reused.
        messageClient.connect(this.serverUrl, messageCallback);
    }

    //启动定时程序：间隔检查补传文件，若有数据需要上传则读文件上传
    public void startTimer() {
        // Makes the first run of the task pass true to readRecordData.
        firstStart = true;
        final TimerTask task = new UploadTask();
        final Timer timer = new Timer();
        // First run after 1 s, then every 10 s; each call creates a new Timer with its own thread,
        // so calling this twice runs two tasks side by side.
        timer.schedule(task, 1000, 10000);
    }

    public boolean isConnected() {
        EcgMessageClient client = messageClient;
        // A local copy of the static field, so the null check and the isConnected read use the
        // same object.
        return client != null && client.isConnected;
    }

    public void startBatch(String deviceId, Long uid, Long recordId) {
        dataPackBatch.start(deviceId, uid, recordId);
    }

    public void finishBatch() {
        dataPackBatch.finish(context);
    }

    class UploadTask extends TimerTask {
        @Override
        public void run() {
            if (!NetworkUtils.isNetworkAvailable()) {
                return;
            }

            List<EcgRecord> ecgRecordDtoList = EcgRecordOp.queryAll();
            if (ecgRecordDtoList.size() > 0) {
                for (EcgRecord record : ecgRecordDtoList) {
                    String ecgId = record.getEcgId();
                    long position = record.getPosition();
                    Log.i(logTag, "isFirstStart=" + firstStart + ",补传" + record.toString());
                    // Null means this record is skipped for this round and tried again on the next
                    // run.
                    byte[] data = FileUtil.readRecordData(record, ONE_HOUR_MS, firstStart);
                    if (data == null) {
                        continue;
                    }

                    // 已经传完，删除本地 记录
                    if (data.length <= 0 && record.isClose) {
                        Log.d(logTag, record.ecgId + " 无数据上传，说明已经传完整个文件，删除本地记录");

                        long longEcgId = Long.valueOf(record.ecgId);
                        checkRecordEnd(longEcgId);
                        continue;
                    }

                    Log.d(logTag, "oss EcgId " + ecgId + " position " + position + " 上传--" + data.length);

                    // The append is asynchronous, so the loop goes on to the next record before
                    // this result arrives.
                    ossUploader.appendData(ecgId, data, position, new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>() {
                        @Override
                        public void onSuccess(AppendObjectRequest request, AppendObjectResult result) {
                            Log.e(logTag, "oss append onSuccess--isClose " + record.isClose);
                            // Stored only for open records, so the next run reads and appends from
                            // this offset.
                            long nextPosition = result.getNextPosition();
                            if (!record.isClose) {
                                Log.e(logTag, record.ecgId + " oss append onSuccess--position=" + nextPosition);

                                // A partial record holding only ecgId, position and isClose.
                                EcgRecord updateRecord = new EcgRecord();
                                updateRecord.ecgId = record.getEcgId();
                                updateRecord.position = nextPosition;
                                updateRecord.isClose = false;
                                EcgRecordOp.updateEcgRecord(updateRecord);

                            } else {
                                Log.e(logTag, record.ecgId + " 已结束测量，上传数据成功之后更改状态为上传数据完整");
                                checkRecordEnd(Long.valueOf(record.ecgId));
                            }
                        }

                        @Override
                        public void onFailure(AppendObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            Log.e(logTag, "oss append onFailure--" + record.getPosition());
                            // Resynchronises the saved position with what OSS actually holds, so
                            // the next run appends at the right offset.
                            completeRecord(record);
                        }
                    });
                }
                // Cleared only after a run that found at least one record; while the list is empty
                // it stays true.
                firstStart = false;
            }
        }
    }

    /**
     * 检查是否上传完成
     */
    public void checkRecordEnd(long recordId) {
        // Stored in a field that updateUploadTime() uses, so checkRecordEnd() must run before
        // updateUploadTime().
        ecgDataService = new EcgDataService(context);
        ecgDataService.getAuditState(recordId, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                AsynClient.Result result = (AsynClient.Result) obj;
                String data = result.value.toString();
                EcgDataModel modelResult = new Gson().fromJson(data, EcgDataModel.class);
                // With no end time, nothing changes and the local record stays, so a later timer
                // run checks again.
                if (modelResult.timeend != null) {
                    LogUtil.saveLog(EcgUploader.class, String.valueOf(recordId), "ECG Record End", "测量已结束，并且上传完数据，更改状态为上传完整");

                    String endTime = TimeUtils.formatFullDateTime(new Date().getTime());

                    Log.d(logTag, recordId + " 数据补全完成,更新上传结束时间 " + endTime);
                    // The cast keeps only the low 32 bits of recordId; status 2 is sent together
                    // with the current time as the upload end time.
                    updateUploadTime((int) recordId, 2, endTime);

                    Log.d(logTag, "测量已结束，删除本地记录 " + recordId);
                    EcgRecordOp.deleteByRecordId(recordId);
                }
            }

            @Override
            public void onFailure(String responseMessage, Throwable error) {
            }
        });
    }

    /**
     * 更改上传状态
     */
    public void updateUploadTime(int ecgId, int status, String time) {
        ecgDataService.updateUploadTime(ecgId, status, time, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                AsynClient.Result result = (AsynClient.Result) obj;
                LogUtil.saveLog(EcgUploader.class, String.valueOf(ecgId), "ECG Record End", "UpdateUploadTime success time " + time);

                Log.d(logTag, "补全数据结束，上传结束时间成功 ecgId=" + ecgId + ",time=" + time + ",status=" + status);

            }

            @Override
            public void onFailure(String responseMessage, Throwable error) {
                LogUtil.saveLog(EcgUploader.class, String.valueOf(ecgId), "ECG Record End", "UpdateUploadTime success fail " + time);

                Log.d(logTag, "补全数据结束，上传结束时间失败 ecgId=" + ecgId + ",time=" + time + ",status=status=" + status);

            }
        });
    }

    private void completeRecord(EcgRecord record) {
        ossUploader.downloadData(Long.valueOf(record.getEcgId()), new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // The whole object is downloaded and its bytes are counted in 2048-byte reads; the
                // count becomes the new upload position.
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[2048];
                int len;
                int fileLen = 0;
                try {
                    while ((len = inputStream.read(buffer)) > 0) {
                        fileLen += len;
                    }
                    Log.d(logTag, record.getEcgId() + " OSS 上文件大小" + fileLen);

                    // 以 OSS 上的文件大小作为新的上传位置
                    EcgRecord updateRecord = new EcgRecord();
                    updateRecord.ecgId = record.getEcgId();
                    updateRecord.position = fileLen;
                    // isClose is kept from the local record, so a closed record stays closed.
                    updateRecord.isClose = record.isClose;
                    EcgRecordOp.updateEcgRecord(updateRecord);
                    inputStream.close();
                } catch (Exception e) {
                    Log.e(logTag, record.getEcgId() + " 读取大小失败" + e.getMessage());
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {

            }
        });
    }

    /**
     * 标记采集一条数据包完成
     */
    PackListener packListener = new PackListener() {

        // Runs on DataPackBatch's executor thread, once per pack and in index order.
        @Override
        public void onPackComplete(String deviceId, long uid, long recordId, int streamIndex, byte[] data) {

            // Records the time of the latest pack.
            AppPrefs.setSendPackTime(System.currentTimeMillis());

            try {
                // The local file is what UploadTask later sends to OSS; a write failure is logged
                // and the pack is still sent to MQ.
                FileUtil.writeEcgData(context, recordId, data);
            } catch (Exception e) {
                Log.e(logTag, "packComplete4Send writeFileToSDCard fail");
                LogUtil.saveLog(getClass(), null, "APIError", "packComplete4Send  writeFileToSDCard exception");
                e.printStackTrace();
            }

            // Without a client, the pack reaches only the local file.
            if (messageClient != null) {
                try {
                    Log.e(logTag, "SendDataPack Begin: uid = " + uid + " packIndex = " + streamIndex);
                    messageClient.sendEcgDataPack(recordId, streamIndex, data, new WebCommand.Callback() {
                        @Override
                        public void onSuccessString(String result) {

                        }

                        @Override
                        public void onSuccess(Object result) {
                            WebCommand.WebDataPack webDataPack = (WebCommand.WebDataPack) result;
                            Log.e(logTag, "SendDataPack Success: uid = " + uid + " packIndex = " + (int) webDataPack.getPackIndex());
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.e(logTag, "SendDataPack onFailure: uid = " + uid + " packIndex = " + streamIndex);
                        }

                        @Override
                        public void onClose(int code, String reason) {
                            Log.e(logTag, "SendDataPack onClose connection");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.saveLog(getClass(), null, "APIError", "sendEcgDataPack fail because of: messageClient is null");
                Log.d(logTag, "SendDataPack 上传MQ失败断网--" + streamIndex);
            }
        }
    };
}
