/*
 * Holds the state of one firmware update in a lazily created singleton: the fetched version, the
 * stored patch record, the dialog views, the listener and a timeout timer. checkUpdate or
 * refreshFirmwareVersion fetch the latest version asynchronously, and FirmwareVersionCallback
 * fills firmwareVersion and fitPatch. showUpdateDialog needs that version to be present already,
 * and it builds the dialog. Its button listeners and the BLE, download and timeout callbacks are
 * separate classes that read and write these package-private fields. startUpdate needs the
 * activity set by showUpdateDialog, since it posts UI work through it.
 */
package com.obvifen.utils;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.model.FirmwareVersion;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.service.ws.AppVersionService;
import com.obvifen.service.ws.BasicService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.PaceMakerDialog;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 固件更新工具
 *
 */
public class FirmwareUpdateUtil {
    private static FirmwareUpdateUtil instance;
    TextView progressNumberView;
    LinearLayout buttonLayout;
    TextView finishButton;
    TextView cancelButton;
    PaceMakerDialog updateDialog;
    TextView titleView;
    TextView contentView;
    TextView confirmButton;
    ProgressBar progressBar;
    String tag = "FirmwareUpdateUtil";

    int pollCount;
    Activity activity;
    FirmwareUpdateListener listener;
    /**
     * Used both as the timer's first delay and period and as the elapsed-time threshold checked
     * against startTime.
     */
    long timeoutMillis = 10 * 1000; //超时时间
    long startTime;                   //升级启动时间

    /**
     * Created once. startUpdate schedules only while timer is null, so later starts reuse the
     * running schedule and only move startTime forward.
     */
    Timer timer;
    TimerTask timeoutTask;

    FirmwareVersion firmwareVersion;
    DBFitPatch fitPatch;
    private FirmwareUpdateUtil() {
    }

    /**
     * onFail is also called from the timer thread on timeout, not on the UI thread.
     */
    public interface FirmwareUpdateListener {
        void onSuccess();

        void onFail();
    }

    /**
     * Created on the first call and never replaced, so the fields above carry over between
     * updates.
     */
    public static FirmwareUpdateUtil getInstance() {

        if (instance == null) {
            instance = new FirmwareUpdateUtil();
        }

        return instance;
    }

    public void checkUpdate() {
        AppVersionService client = new AppVersionService(LienBaseApplication.getApplicationContext());
        FirmwareVersionCallback firmwareVersionCallback = new FirmwareVersionCallback( this);
        client.getFirmwareVersion(firmwareVersionCallback);
    }

    public void refreshFirmwareVersion(){
        AppVersionService client = new AppVersionService(LienBaseApplication.getApplicationContext());
        client.getFirmwareVersion(new FirmwareVersionRefreshCallback(this));
    }

    /**
     * activity and listener are replaced on each call, but the dialog is built and shown only
     * while updateDialog is still null. The confirm listener keeps the activity from that first
     * call.
     */
    public void showUpdateDialog(Activity callBackActivity, FirmwareUpdateListener callback) {
        this.activity = callBackActivity;
        this.listener = callback;

        if (updateDialog == null) {

            LayoutInflater inflater = LayoutInflater.from(activity);
            View layout = inflater.inflate(R.layout.dialog_update_layout, null);

            updateDialog = new PaceMakerDialog(activity, layout);

            titleView = (TextView) layout.findViewById(R.id.tv_title);
            contentView = (TextView) layout.findViewById(R.id.tv_content);
            buttonLayout = layout.findViewById(R.id.btn_layout);
            cancelButton = layout.findViewById(R.id.bt_cancel);
            confirmButton = layout.findViewById(R.id.bt_confirm);
            finishButton = layout.findViewById(R.id.bt_finish);

            progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
            progressNumberView = (TextView) layout.findViewById(R.id.progress_number);

            titleView.setText(LienBaseApplication.getApplicationContext().getText(R.string.title_update_firmware));
            // firmwareVersion must be set by a successful version fetch before this point.
            String content =  String.format(LienBaseApplication.getApplicationContext().getString(R.string.dialog_update_hex_content),
                    firmwareVersion.versionDisplay);
            contentView.setText(content);
            confirmButton.setText(R.string.bt_update);
            cancelButton.setText(R.string.cancel);

            // Back presses and outside touches do not close the dialog, so it leaves only through
            // its buttons.
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
            cancelButton.setOnClickListener(new CancelClickListener(this));

            confirmButton.setOnClickListener(new ConfirmClickListener(this,callBackActivity));
            finishButton.setOnClickListener(new FinishClickListener(this));

            updateDialog.show();
        }
    }

    /**
     * Runs on the Timer thread every timeoutMillis. The test is strictly greater, so with a start
     * at 0 the run near 10000 ms triggers the timeout only if it fires late; otherwise the run
     * near 20000 ms does. On timeout it calls onFail and posts the retry state to the UI thread.
     */
    class UpdateTimeoutTask extends TimerTask {
        final FirmwareUpdateUtil outer = FirmwareUpdateUtil.this;
        @Override
        public void run() {
            long curTime = System.currentTimeMillis();
            boolean updateTimeoutFlag = false;
            if (curTime - startTime > timeoutMillis){
                updateTimeoutFlag = true;
            }

            Log.d(tag,"updateTime="+startTime+",curTime="+curTime+",flag = "+updateTimeoutFlag);
            if ( updateTimeoutFlag ){
                if ( listener != null )
                    listener.onFail();
                activity.runOnUiThread(new RetryStateRunnable(this));
            }
        }
    }



    /**
     * Joins BasicService.URL with the version's appPath and enqueues the request on a new OkHttp
     * client. The response is handled in FirmwareDownloadCallback on OkHttp's own thread.
     */
    final void downloadFirmware() {
        String url = BasicService.URL + firmwareVersion.appPath;
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new FirmwareDownloadCallback(this));
    }

    public void startUpdate() {
        pollCount = 0;
        startTime = System.currentTimeMillis();
        //初始化界面
        activity.runOnUiThread(new UpdateStartRunnable(this));

        final String firmwareVersionText = firmwareVersion.versionDisplay;

        if ( timeoutTask == null){
            timeoutTask = new UpdateTimeoutTask();
        }

        if ( timer == null ){
            timer = new Timer();
            timer.schedule(timeoutTask,timeoutMillis,timeoutMillis);
        }

        BleManager.getInstance().updateFirmware(new FirmwareUpdateCallback(this,firmwareVersionText));
    }
}
