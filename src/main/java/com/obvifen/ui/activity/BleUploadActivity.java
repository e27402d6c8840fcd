/*
 * Pulls stored ECG data off a connected BLE patch and pushes it to OSS object storage and then to
 * the server. Button taps post a BleCommandEvent or ask BleManager for usage. The device's answers
 * arrive as BleEvent objects on the main thread, where onMessageEventMain maps each type code to
 * status text, upload steps or Handler messages. While a transfer runs, a polling thread compares
 * AppConfig.AppState with AppConfig.total and resends the usage command when progress stalls.
 * Finished ECG data is uploaded and its server and local records are closed; finished event data
 * is uploaded and the device data is then deleted.
 */
package com.obvifen.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.obvifen.R;
import com.obvifen.config.AppConfig;
import com.obvifen.event.BleCommandEvent;
import com.obvifen.event.BleEvent;
import com.obvifen.oss.OssUploader;
import com.obvifen.localdb.action.EcgRecordOp;
import com.obvifen.localdb.model.EcgRecord;
import com.obvifen.model.EcgDataModel;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ecg.EcgMeasureManager;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.EcgDataService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.BleUploadDialog;
import com.obvifen.ui.dialog.BottomDialog;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.TimeUtils;
import com.obvifen.utils.ToastUtils2;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All progress state lives in the static AppConfig fields ecgId, total and AppState, which other
 * code also reads and writes; this activity only reads them and resets them to zero.
 */
public class BleUploadActivity extends BaseActivity {

    final String TAG = BleUploadActivity.class.getSimpleName();
    Context mContext;
    TextView tv_title;
    TextView tv_status;
    TextView tv_progress;
    ProgressBar pb_content;
    private ImageView iv_back;
    private TextView tv_checked;
    private TextView tv_checked_event;

    /**
     * Binds the views and the three click handlers; the device's replies come back through
     * onMessageEventMain rather than through return values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_ipload);
        mContext = this;

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_checked = (TextView) findViewById(R.id.tv_checked);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_checked_event = (TextView) findViewById(R.id.tv_checked_event);

        tv_progress = (TextView) findViewById(R.id.tv_progress);
        tv_title = (TextView) findViewById(R.id.tv_title);
        pb_content = (ProgressBar) findViewById(R.id.pb_content);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Clears the status area to a header and posts command 10 on the EventBus; whatever
        // handles that command produces the BleEvents whose text is appended below the header.
        tv_checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_status.setText("蓝牙离线数据信息：");
                EventBus.getDefault().post(new BleCommandEvent(10));
            }
        });
        tv_checked_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_status.setText("事件数据信息：");
                // Usage is requested only while BleManager reports a connection; otherwise the
                // reason is appended to the status area and also shown as a toast.
                if (BleManager.getInstance().isConnected()){
                    BleManager.getInstance().requestUsage();
                }else {
                    tv_status.setText(tv_status.getText() + "\n 未连接心贴设备信息");
                    Toast.makeText(BleUploadActivity.this, "未连接心贴设备信息",Toast.LENGTH_LONG).show();
                    }
            }
        });
    }

    /**
     * Dispatches three internal codes on the main thread: 100001 starts the stall watchdog, 100002
     * refreshes the progress bar, and 100003 handles a transfer that stopped short of the expected
     * count.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100001:
                    isupload = true;
                    startThread();
                    break;
                case 100002:
                    updateValue();
                    break;
                case 100003:
                    showMessage();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Keeps the watchdog loop in startThread alive; it is cleared by onDestroy, by events 60, 70
     * and 80, and by the watchdog itself once it gives up.
     */
    boolean isupload = false;
    /**
     * Polls every 2 seconds on a background thread: it samples AppState, sleeps, and acts only if
     * the value did not change and isupload is still set.
     */
    final void startThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isupload){
                    int old = AppConfig.AppState.intValue();
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e("ooooooooooooo", " startThread = " +old + " , " + AppConfig.AppState.intValue());
                    // A stall is judged by comparing one sample taken before the sleep with the
                    // value after it, so any progress within the 2 seconds skips both branches.
                    if (old == AppConfig.AppState.intValue() && isupload){
                        // If the stall comes at or past the total (e.g. total 1000, AppState stuck
                        // at 1000), it reports 100003 and stops; if it comes short (stuck at 800),
                        // it sends the usage count again and keeps looping.
                        if (AppConfig.total.intValue() <= AppConfig.AppState.intValue()){
                            // 存在误差
                            mHandler.sendEmptyMessage(100003);
                            isupload = false;
                        }else {
                            // 重新发送Usage 指令
                            BleManager.getInstance().sendUsageCount();
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);          //统计时长
    }

    /**
     * Appends one line to the status text; posting through runOnUiThread lets network and BLE
     * callbacks on other threads call it.
     */
    final void updateStatusContent(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_status.setText(tv_status.getText() + "\n " + message);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    /**
     * Clearing the flag lets the watchdog thread leave its loop at its next check, at most about 2
     * seconds later.
     */
    @Override
    protected void onDestroy() {
        isupload = false;
        super.onDestroy();
    }

    /**
     * Each event type code selects one reaction; codes outside the listed set fall through to a
     * toast and an "unknown" status line.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(BleEvent event) {
        Log.e("ooooooooooooo", " envent = " + event.type + " , " + event.message);
        if (event.type == 10){
            updateStatusContent("当前心贴版本是新版");
        } else if (event.type == 11){
            updateStatusContent("当前心贴是旧版");
        }else if (event.type == 20){
            updateStatusContent("当前心贴有离线数据");
        }else if (event.type == 21){
            updateStatusContent("当前心贴没有离线数据");
        }else if (event.type == 30){
            updateStatusContent("当前心贴正在测量中");
        }else if (event.type == 31){
            updateStatusContent("当前心贴未在测量中");
            // Type 31 is the only case that offers the offline-data dialog, whose confirm button
            // is what sends the usage count.
            haveOfflineDataHint();
        }else if (event.type == 40){
            // Types 40 and 50 show a title and, through updateDialog, start the stall watchdog.
            updateDialog("心贴数据上传" , "正在进行心贴数据上传中…… 请稍等");
        }else if (event.type == 41){
            // Progress is routed through the Handler so that updateValue reads AppConfig after the
            // message is dequeued.
            mHandler.sendEmptyMessage(100002);
        }else if (event.type == 50){
            updateStatusContent("当前心贴有事件更新数据");
            updateDialog("心贴事件数据上传" , "正在进行心贴事件数据上传中…… 请稍等");
        }else if (event.type == 51){
            updateStatusContent("当前心贴没有事件更新");
            // With no event data to upload, the device data is deleted at once instead of after an
            // event upload.
            cleanDeviceData();
        }else if (event.type == 60){
            // 设备事件数据完成
            isupload = false;
            // Type 60 ends the event transfer: the watchdog stops, the progress is cleared and the
            // received bytes are uploaded, which deletes the device data on success.
            setProgressNull();

            // 此处上传事件数据
            uploadEcgEventDataService(event.data);
            updateStatusContent("获取心贴事件信息结束");
        }else if (event.type == 70){
            //  设备端数据完成，需要请求获取事件数据
            isupload = false;
            // Type 70 ends the ECG transfer: it uploads the ECG file and then asks the device for
            // its event data.
            updateStatusContent("获取心贴数据信息结束");
            setProgressNull();

            /**
             *  此处自动提交一次数据上传
             */
            uploadEcgDataService();

            // 此处需要向设备请求事件指令
            BleManager.getInstance().requestUsage();
        }else if (event.type == 80){
            // Type 80 runs the same steps as type 70 when more points arrived than the total
            // announced.
            isupload = false;
            updateStatusContent("接收到的点数比总点数多………………");
            setProgressNull();

            /**
             *  此处自动提交一次数据上传
             */
            uploadEcgDataService();

            // 此处需要向设备请求事件指令
            BleManager.getInstance().requestUsage();
        }else {
            // ToastUtils2 is called directly here because this subscriber already runs on the main
            // thread.
            ToastUtils2.showToast(mContext,"其他未知情况");
            updateStatusContent("其他未知情况");
        }
    }

    /**
     * Sets the title text and then sends 100001, so every call starts its own watchdog thread.
     */
    private void updateDialog(final String title , final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_title.setText(title + " \n" + message);
            }
        });
        mHandler.sendEmptyMessage(100001);
    }

    /**
     * Called when the watchdog sees a stall at or past the total; it continues as types 70 and 80
     * do, uploading what arrived and requesting event data.
     */
    final void showMessage(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils2.showToast(mContext,"心贴给的总数据与接收到的总数据不符");
            }
        });
        setProgressNull();
        // 此处自动提交一次数据上传
        uploadEcgDataService();

        // 此处需要向设备请求事件指令
        BleManager.getInstance().requestUsage();
    }

    /**
     * Percentage is AppState * 100 / total in long arithmetic, truncated and capped at 100: 333 of
     * 1000 gives 33, and 1200 of 1000 gives 120, which is capped to 100. With a total of zero the
     * bar stays at 0 and no division happens.
     */
    final void updateValue(){
        int proess = 0;
        if (AppConfig.total != 0){
            proess = (int) (AppConfig.AppState * 100 / AppConfig.total);
            if (proess > 100) proess = 100;
        }

        final int value = proess;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_content.setProgress(value);
                tv_progress.setText(value + "%  当前点数：" + AppConfig.AppState + " /  总点数: " + AppConfig.total +" \n ecgId = " + AppConfig.ecgId);
            }
        });
    }

    /**
     * Resets the progress text, title and bar together so the next transfer starts from an empty
     * display.
     */
    private void setProgressNull(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_progress.setText("");
                tv_title.setText("");
                pb_content.setProgress(0);
            }
        });
    }


    /**
     * 无在线数据提示
     */
    private void haveOfflineDataHint() {
        // The confirm button dismisses the dialog and then sends the usage count to the device;
        // cancel only dismisses it.
        new BottomDialog.Builder(this).setTitle(R.string.remind)
                .setTipMessage(R.string.holter_offline_data_upload_dialog_hint)
                .setConfirmClickListener(R.string.holter_offline_data_upload_dialog_sure, new BottomDialog.OnConfirmClickListener() {
                    @Override
                    public void onClick(BottomDialog dialog) {
                        dialog.dismiss();
                        // 向设备发送Usage 指令
                        BleManager.getInstance().sendUsageCount();
                    }
                })
                .setCancelClickListener(R.string.holter_offline_data_upload_dialog_cancel, new BottomDialog.OnCancelClickListener() {
                    @Override
                    public void onClick(BottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Guard for uploadEcgDataService, set before the thread starts and cleared in both OSS
     * callbacks, so repeated calls while an upload is pending return at once.
     */
    boolean misUpload = false;
    private void uploadEcgDataService() {
        if (misUpload) return;
        misUpload = true;
        // The id is captured now because AppConfig.ecgId can be reset to 0 by the event upload or
        // by updateServiceInterface before this callback runs.
        final Long uploadEcgId = AppConfig.ecgId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                new OssUploader(mContext).uploadLocalFile(AppConfig.ecgId, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                        LogUtil.saveLog(BleUploadDialog.class, String.valueOf(AppConfig.ecgId), "ECG Record End", "Post data success");

                        Log.d(TAG, "Upload quickly data  Success ! ");

                        // Closing the server record happens only after the file upload succeeds; a
                        // failure leaves the record open and just logs and shows a toast.
                        updateServiceInterface(uploadEcgId.intValue());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils2.showToast(mContext, "Ecg数据上传服务器成功");

                            }
                        });
                        // Cleared only after the success steps have been queued, so another upload
                        // cannot start in between.
                        misUpload = false;
                    }
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

                        LogUtil.saveLog(BleUploadDialog.class, String.valueOf(AppConfig.ecgId), "ECG Record End", "Post data fail");

                        Log.e(TAG, "Upload quickly  onFailure ! " + (serviceException != null ? serviceException.getRawMessage() : clientException));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils2.showToast(mContext, "Ecg数据上传服务器失败------");
                            }
                        });
                        misUpload = false;
                    }
                });
            }
        }).start();
    }


    /**
     * A null byte array, such as an event that carried no data, skips the upload entirely; nothing
     * else is done in that case.
     */
    private void uploadEcgEventDataService(final byte[] bytedata) {
        if (bytedata == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                new OssUploader(mContext).uploadEventData(AppConfig.ecgId, bytedata, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                        LogUtil.saveLog(BleUploadDialog.class, String.valueOf(AppConfig.ecgId), "ECG Record End", "Post Event data success");

                        Log.d(TAG, "Upload quickly Event data  Success ! ");
                        // ecgId is zeroed only on success, so after a failure it still holds the
                        // id the event data belongs to.
                        AppConfig.ecgId =0l;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils2.showToast(mContext, "Ecg事件数据上传服务器成功");
                            }
                        });

                        // 清除设备端数据
                        cleanDeviceData();

                    }
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

                        LogUtil.saveLog(BleUploadDialog.class, String.valueOf(AppConfig.ecgId), "ECG Record End", "Post Event data fail");

                        Log.e(TAG, "Upload quickly Event Data onFailure ! " + (serviceException != null ? serviceException.getRawMessage() : clientException));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils2.showToast(mContext, "Ecg事件数据上传服务器失败------");
                            }
                        });
                     }
                });
            }
        }).start();
    }

    // 清除设备端数据
    final void cleanDeviceData(){
        // The outcome of the delete is reported only as a toast on the UI thread; nothing else
        // depends on it.
        EcgMeasureManager.getInstance().deleteOfflineData(new EcgMeasureManager.DeleteCallback() {
            @Override
            public void onResult(boolean success) {
                if (success){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.showToast(mContext,"数据清除成功");
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.showToast(mContext,"数据清除失败");
                        }
                    });
                }
            }
        });
    }


    /**
     * 更新数据库
     *
     */
    final void updateServiceInterface(final int ecgId){
        // Builds the close request for the server with fixed closeType 1 and status 3; the end,
        // upload-begin and upload-end times are all set to the current time.
        EcgDataModel data = new EcgDataModel();
        data.id = ecgId;
        data.closeType = 1;
        data.status =  (short)3;
        data.timeend = TimeUtils.formatFullDateTime(System.currentTimeMillis());
        data.timeuploadend = TimeUtils.formatFullDateTime(System.currentTimeMillis());
        data.timeuploadbegin = TimeUtils.formatFullDateTime(System.currentTimeMillis());
        Log.e("oooooooooo" , "data = " + data.toString());
        new EcgDataService(LienBaseApplication.getApplicationContext()).closeEcgMeasure(data, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                updateStatusContent("数据上传服务器更改记录成功");
                // The local record is updated only if one exists for this id; the new object
                // copies its position and sets isClose to true.
                EcgRecord queryEcg = EcgRecordOp.queryEcgRecord(ecgId);
                if (queryEcg != null) {
                    EcgRecord ecgRecord = new EcgRecord();
                    ecgRecord.ecgId = String.valueOf(ecgId);
                    ecgRecord.position = queryEcg.position;
                    ecgRecord.isClose = true;
                    EcgRecordOp.updateEcgRecord(ecgRecord);
                }
                // The shared counters are zeroed only after the server accepts the close, so a
                // failed close leaves ecgId, total and AppState unchanged.
                AppConfig.ecgId = 0l;
                AppConfig.total = 0l;
                AppConfig.AppState = 0l;
            }
            @Override
            public void onFailure(String error, Throwable e) {
                updateStatusContent("数据上传服务器更改记录失败");
                LogUtil.saveLog(getClass(), String.valueOf(ecgId), "ECG Record End", "CloseEcgMeasure fail");
            }
        });
    }
}
