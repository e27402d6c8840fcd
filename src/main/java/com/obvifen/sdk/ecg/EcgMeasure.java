/*
 * Abstract base for one ECG measurement run; subclasses supply the test type and onReady.
 * startTest fills an EcgDataModel from the locally stored patch details and from phone information
 * and asks the server to create the record; CreateRecordCallback then stores the returned model
 * and calls onReady. During the run, parseEcgData feeds patch bytes to the Ecg analyser, and
 * detection events pass through DetectHandlerProxy. stopTest and closeTest end the current run,
 * while closeRecord, uploadRemainingData and closeServerRecord finish an earlier record by its id.
 * Most methods read measureModel.id, so they need startTest's server reply to have arrived first.
 */
package com.obvifen.sdk.ecg;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatia.ecg.DetectHandler;
import com.mivatia.ecg.Ecg;
import com.mivatia.ecg.EcgBytesReader;
import com.mivatia.ecg.OutPointsInfo;
import com.obvifen.R;
import com.obvifen.event.LeadOffEvent;
import com.obvifen.localdb.action.EcgRecordOp;
import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.localdb.model.EcgRecord;
import com.obvifen.model.EcgDataModel;
import com.obvifen.sdk.ble.BleDevice;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ble.Response;
import com.obvifen.sdk.ble.ResultCallback;
import com.obvifen.sdk.packet.Control.Key;
import com.obvifen.sdk.packet.Frames.Notify;
import com.obvifen.sdk.packet.Frames.Timestamp;
import com.obvifen.sdk.ecg.StreamDispatcher;
import com.obvifen.sdk.ecgupload.EcgUploader;
import com.obvifen.service.ws.EcgDataService;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.CommonDialog;
import com.obvifen.ui.dialog.PaceMakerDialog;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.FileUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.PushDataTask;
import com.obvifen.utils.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 心电测量流程抽象类
 */
public abstract class EcgMeasure {

    public String tag = "EcgTest";

    /**
     * Runtime class of the concrete subclass, set in the constructor; SleepQualityCallback uses it
     * as the log source.
     */
    Class logClass;

    public EcgUploader device;

    public StreamDispatcher dataHandler;

    /**
     * Listeners that DetectHandlerProxy forwards each detection event to, in insertion order.
     */
    public final List<DetectHandler> detectHandlers = new LinkedList<>();

    /**
     * Replaced twice in a run: first by the locally built request in startTest, then by the
     * server's converted reply in CreateRecordCallback, which carries the record id.
     */
    public EcgDataModel measureModel;

    public static volatile boolean ecgMeasuring = false;

    public static volatile boolean ecgTesting = false;

    public Context context;

    public BleDevice bleClient;

    /**
     * A record taken from ErrorService when creating a new record fails; CreateRecordCallback sets
     * it just before showEndTestDialog.
     */
    EcgDataModel lastRecord;

    /**
     * Texts of the selected abnormal events that DetectHandlerProxy collects during a run and
     * clears once the total statistic is saved.
     */
    HashSet<String> abnormalEvents = new HashSet<>();

    public long testStartTime;

    public boolean measuring;

    public boolean stopped = false;

    /**
     * Receives each raw byte array passed to parseEcgData, but only for type 2 tests.
     */
    public ByteArrayOutputStream rawDataStream;

    /**
     * Proxy that fans each detection event out to detectHandlers and keeps abnormalEvents and the
     * statistic row up to date; each instance has its own.
     */
    public DetectHandler detectHandler = new DetectHandlerProxy(this);

    /**
     * May be null. getTestCostTime and parseEcgData check for that, while getAverageHeartRate
     * needs it to be set.
     */
    public Ecg ecg;

    EcgCallback callback;

    /**
     * 心电初始化
     *
     * @param context context
     */
    public EcgMeasure(Context context) {
        this.tag = "EcgTest";
        logClass = getClass();
        this.rawDataStream = new ByteArrayOutputStream();
        this.context = context;
        // Captures the BLE device current at construction time. sendStopTestCommand re-reads it
        // before use; the pace, work-mode and power writes use this captured value.
        this.bleClient = BleManager.getInstance().device;
    }

    /**
     * 开始测量
     */
    public void startTest(EcgCallback callback) {
        // Stored before anything else because CreateRecordCallback later calls onReady with this
        // field.
        this.callback = callback;
        String patchAddress = AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext());
        // The patch is looked up by the saved BLE address, and its serial number, firmware
        // version, name and model are copied below, so this method needs that patch to be stored
        // locally.
        DBFitPatch storedDevice = FitpatchDaoOpe.queryByMac(patchAddress);
        EcgDataService ecgDataService = new EcgDataService(LienBaseApplication.getApplicationContext());
        measureModel = new EcgDataModel();
        String currentTime = TimeUtils.formatDateTime(new Date());
        measureModel.dataversion = 1;
        short type = (short) getTestType();
        Log.d(tag, "Test mode " + type);
        measureModel.type = type;
        measureModel.timebegin = currentTime;
        measureModel.timeend = null;
        // Only type 1 starts its upload time together with the test; the other types leave
        // timeuploadbegin null here, and type 2 sets it when closing.
        if (measureModel.type == 1) {
            measureModel.timeuploadbegin = currentTime;
        } else {
            measureModel.timeuploadbegin = null;
        }
        measureModel.timeuploadend = null;

        // For type 3, the subclass's getOfflineMode value selects offlineType: 0 gives 12, 1 gives
        // 24 and 2 gives 32. The base default of -1, or any other value, leaves offlineType
        // untouched.
        if (type == 3) {
            int workMode = getOfflineMode();
            Log.d(tag, "OfflineWorkMode=" + workMode);
            if (workMode == 0) {
                measureModel.offlineType = 12;
            } else if (workMode == 1) {
                measureModel.offlineType = 24;
            } else if (workMode == 2) {
                measureModel.offlineType = 32;
            }
        }

        // Fixed acquisition parameters sent with every record: sampling rate 125, resolution
        // 4.8828, one channel named PH1, and status 1.
        measureModel.samplingrate = 125;
        measureModel.resolution = (float) 4.8828;
        measureModel.channelcount = 1;
        measureModel.channelname = "PH1";
        measureModel.status = (short) 1;
        measureModel.appversion = "2.7.3";
        measureModel.appostype = 1;
        measureModel.apposversion = Build.VERSION.SDK_INT + "";
        measureModel.apposnetwork = NetworkUtils.getNetworkName(LienBaseApplication.getApplicationContext());
        measureModel.fpserialnumber = storedDevice.serialNumber;
        measureModel.fpfirmwareversion = storedDevice.firmwareVersion;
        measureModel.fpbluetoothname = storedDevice.deviceName;
        measureModel.fpmodel = storedDevice.model;
        measureModel.fphighpassfiltervalue = (short) 2;
        measureModel.fpnotchfilter = (short) 50;
        measureModel.phoneModel = Build.MODEL;
        measureModel.network = NetworkUtils.getNetworkType(LienBaseApplication.getApplicationContext());
        Log.d(tag, "Add ecg record=" + measureModel.toString());
        // The create request completes asynchronously; nothing here waits for it, and the run
        // continues only through CreateRecordCallback.
        ecgDataService.addEcgData(measureModel, new CreateRecordCallback(this, callback));
    }

    /**
     * 服务器创建记录成功后调用
     */
    public abstract void onReady(EcgCallback callback);

    /**
     * 正常关闭测量
     */
    public void closeTest(EcgCallback callback) {
        Log.d(tag, "Close test ,cost time=" + testStartTime);
        // The close sends a fresh model holding only the close fields, with closeType 1;
        // closeRecord and closeServerRecord send closeType 2.
        EcgDataModel closeRecordModel = new EcgDataModel();
        closeRecordModel.id = measureModel.id;
        closeRecordModel.closeType = 1;
        int type = getTestType();
        Short status = (short) 2;
        if (type == 1) {
            // For type 1, any local EcgRecord row left for this record means uploads are still
            // pending, so status 11 is sent without timeuploadend. An empty list sends status 2
            // with both end times.
            List<EcgRecord> recordList = EcgRecordOp.queryForRecordId(measureModel.id);
            if (recordList.size() > 0) {
                // 还有未上传数据
                closeRecordModel.status = (short) 11;
                closeRecordModel.timeend = TimeUtils.formatFullDateTime(new Date().getTime());
                LogUtil.saveLog(EcgMeasure.class, String.valueOf(measureModel.id), "结束时间  有未上传数据 closeEcgRecord",
                        TimeUtils.formatFullDateTime(new Date().getTime() + getTestCostTime(1)) + "，" + closeRecordModel.timeend);
            } else {
                // 全部上传完成
                closeRecordModel.status = status;
                closeRecordModel.timeend = TimeUtils.formatFullDateTime(System.currentTimeMillis());
                closeRecordModel.timeuploadend = TimeUtils.formatFullDateTime(System.currentTimeMillis());
                LogUtil.saveLog(EcgMeasure.class, String.valueOf(measureModel.id), "结束时间  上传完整 closeEcgRecord",
                        TimeUtils.formatFullDateTime(new Date().getTime() + getTestCostTime(1)) + "，" + closeRecordModel.timeend);
            }
        } else if (type == 2) {
            // Type 2 sends status 2 and sets the end, upload-begin and upload-end times to the
            // close moment together.
            closeRecordModel.status = status;
            closeRecordModel.timeend = TimeUtils.formatFullDateTime(new Date().getTime());
            closeRecordModel.timeuploadbegin = TimeUtils.formatFullDateTime(new Date().getTime());
            closeRecordModel.timeuploadend = TimeUtils.formatFullDateTime(new Date().getTime());
        } else if (type == 3) {
            // Type 3 sends only timeend and leaves status unset.
            closeRecordModel.timeend = TimeUtils.formatFullDateTime(new Date().getTime());
        }
        EcgDataService ecgDataService = new EcgDataService(LienBaseApplication.getApplicationContext());
        ecgDataService.closeEcgMeasure(closeRecordModel, new CloseEcgCallback(this, callback, closeRecordModel));
    }

    /**
     * 结束未完结的测量
     */
    public void closeRecord(final int ecgId) {
        // Works on the given ecgId rather than on measureModel, but the branch is still chosen by
        // this instance's getTestType.
        EcgDataModel closeRecordModel = new EcgDataModel();
        closeRecordModel.id = ecgId;
        closeRecordModel.closeType = 2;

        int type = getTestType();
        if (type == 1) {
            // Type 1 hands the close to ModeSwitchThread with the id and returns before
            // closeLastRecord is reached.
            new ModeSwitchThread(this, ecgId).start();
            return;
        } else if (type == 2) {
            closeRecordModel.status = 2;
            closeRecordModel.timeend = TimeUtils.formatFullDateTime(new Date().getTime());
            closeRecordModel.timeuploadbegin = TimeUtils.formatFullDateTime(new Date().getTime());
            closeRecordModel.timeuploadend = TimeUtils.formatFullDateTime(new Date().getTime());
        } else if (type == 3) {
            closeRecordModel.timeend = TimeUtils.formatFullDateTime(new Date().getTime());
        }
        closeLastRecord(closeRecordModel, ecgId);
    }

    /**
     * Compares the local file for lastId with the upload position saved in its EcgRecord, then
     * either uploads the difference or closes the record with status 2 and closeType 2.
     */
    void uploadRemainingData(final long lastId) {

        byte[] allFile = FileUtil.readFileToBytes(lastId);
        EcgRecord ecgRecord = EcgRecordOp.queryEcgRecord(lastId);
        Short status = 2;
        // A missing file or a missing progress row is treated as fully uploaded, and the record is
        // closed straight away.
        if (allFile == null || ecgRecord == null) {

            Log.e(tag,lastId + " 本地EcgRecord为null，数据上传完整，结束测量");
            closeServerRecord(lastId, status, 2);
            return;

        }

        int allSize = allFile.length;
        long currentPosition = ecgRecord.position;

        // For example, a 10,000-byte file with position 6,000 uploads 4,000 bytes starting at
        // offset 6,000. A position equal to or past the file size takes the else branch and closes
        // the record.
        if (currentPosition < allSize) {
            // 数据多于服务器端，必须再传一次
            int neededSize = allSize - (int) currentPosition;
            //  读取本地数据 写入网络
            byte[] dataToUpload = FileUtil.readEcgBytes(lastId, currentPosition, neededSize);
            Log.e(tag, lastId + " 上传数据 " + dataToUpload.length);
            PushDataTask task = new PushDataTask(context);
            // The upload goes under lastId, the record being closed; LastRecordUploadCallback continues
            // after it finishes.
            task.upload(lastId, dataToUpload, currentPosition).setListener(new LastRecordUploadCallback(this, ecgRecord, lastId));
        } else {
            // 数据传完，结束测量
            Log.d(tag, lastId + " 数据上传完整，结束测量");
            closeServerRecord(lastId, status, 2);
        }
    }

    /**
     * Closes a record by id for uploadRemainingData and LastRecordUploadCallback. timeuploadend is
     * set only for status 2, so any other status is sent without an upload end time.
     */
    final void closeServerRecord(long ecgId, Short status, int closeType) {
        EcgDataModel closeRecordModel = new EcgDataModel();
        closeRecordModel.id = (int) ecgId;
        closeRecordModel.closeType = closeType;
        closeRecordModel.status = status;
        closeRecordModel.timeend = TimeUtils.formatFullDateTime(System.currentTimeMillis());
        if (status == 2) {
            closeRecordModel.timeuploadend = TimeUtils.formatFullDateTime(System.currentTimeMillis());
        }
        // This log line reads measureModel.id, so measureModel must be set even though the close
        // itself uses ecgId.
        LogUtil.saveLog(EcgMeasure.class, String.valueOf(measureModel.id), "结束时间  上传完整 closeServerEcgTest",
                TimeUtils.formatFullDateTime(new Date().getTime() + getTestCostTime(1)) + "，" + closeRecordModel.timeend);
        Log.e(tag, " 结束测量" + closeRecordModel.toString());
        closeLastRecord(closeRecordModel, ecgId);
    }

    /**
     * Common end point of closeRecord and closeServerRecord; CloseLastRecordCallback receives the
     * id of the record being closed.
     */
    private void closeLastRecord(EcgDataModel closeRecordModel, long ecgId) {
        Log.i(tag, "closeLastRecord " + closeRecordModel.toString());
        EcgDataService ecgDataService = new EcgDataService(LienBaseApplication.getApplicationContext());
        ecgDataService.closeEcgMeasure(closeRecordModel, new CloseLastRecordCallback(this, ecgId));
    }

    /**
     * 删除当前测量记录
     */
    public void deleteRecord() {
        // The local progress rows and the raw file are removed before the server is asked to
        // delete, so local data is already gone whatever the server reply is.
        EcgRecordOp.deleteByRecordId(measureModel.id);
        FileUtil.deleteEcgFile(measureModel.id);
        EcgDataService ecgDataService = new EcgDataService(LienBaseApplication.getApplicationContext());
        ecgDataService.deleteEcgData(measureModel.id, new DeleteRecordCallback(this));
    }

    /**
     * 起搏控制
     */
    public void writePaceCommand(byte[] bytes, ResultCallback<Response> callback) {
        Log.d(tag, "writePACE  --------  ");
        // Each write wraps the bytes in a different frame type: Notify for pacing, Key for work
        // mode, and Timestamp (which also carries measureModel.id) for power. All three use send,
        // while the stop command uses enqueue.
        Notify command = new Notify(bytes);
        bleClient.send(command, callback);
    }

    /**
     * 设置电极工作模式
     */
    public void writeWorkModeCommand(byte[] mode, ResultCallback<Response> callback) {
        Log.d(tag, "writeWorkMode  --------  ");
        Key command = new Key(mode);
        bleClient.send(command, callback);
    }

    /**
     * 写入电源命令
     */
    public void writePowerCommand(byte[] mode, ResultCallback<Response> callback) {
        Log.d(tag, "writePower  --------  ");
        Timestamp command = new Timestamp(mode, measureModel.id);
        bleClient.send(command, callback);
    }

    /**
     * 停止测量命令
     */
    public void sendStopTestCommand() {
        // The device is re-read from BleManager so the current one is used; when there is none,
        // the stop command is skipped without any report.
        bleClient = BleManager.getInstance().device;
        if (bleClient == null) {
            return;
        }
        // The stop payload is a single zero byte, sent in a Timestamp frame together with the
        // record id.
        byte[] stopTestCmd = {0};
        Log.i(tag, "sendCmdToStopTest curEcgId=" + measureModel.id);
        Timestamp command = new Timestamp(stopTestCmd, measureModel.id);
        bleClient.enqueue(command, new StopCmdCallback(this));
    }

    /**
     * 平均心率
     */
    public int getAverageHeartRate() {
        // Requires ecg to be set, because there is no null check here.
        return ecg.getAverageHR();
    }

    /**
     * 测量时长
     */
    public long getTestCostTime(final int source) {
        int seconds;
        if (ecg != null && source == 2) {
            seconds = ecg.getCostTime();
        } else {
            // Returns 0 while ecg is null; otherwise the analyser's cost time, widened to long.
            seconds = ecg == null ? 0 : ecg.getCostTime();
        }
        return seconds;
    }

    /**
     * 结束测量
     */
    public void stopTest(EcgCallback callback) {
        // Type 3 closes the server record at once; the others ask for the day's sleep quality
        // first (code 5 when none is given yet, else closed) and tell the patch to stop.
        this.measuring = false;
        if (getTestType() == 3) {
            closeTest(callback);
        } else {
            checkSleepQuality(callback);
            // The stop command goes out right after the sleep-quality request is issued, without
            // waiting for its reply.
            sendStopTestCommand();
        }
    }

    /**
     * 处理含多点心电数据
     */
    public List<OutPointsInfo> parseEcgData(final byte[] array) {
        // Each point read from the packet goes through ecg.addPoint with its first SQA value,
        // pacing flag and samples; only results that are non-null and have both samples and SQA
        // arrays are returned.
        List<OutPointsInfo> list = new ArrayList<OutPointsInfo>();
        EcgBytesReader reader = new EcgBytesReader(array, 1);
        while (reader.readAvailable(OutPointsInfo.class)) {
            OutPointsInfo point = reader.readEcgPoint();
            // If ecg becomes null partway through, the method returns null rather than a partial
            // list, and the raw bytes are not saved.
            if (ecg == null)
                return null;
            OutPointsInfo data = ecg.addPoint(point.pnSQA[0], point.nIsPACE, point.ecgPoint);
            if (data == null || data.ecgPoint == null || data.pnSQA == null) {
                continue;
            }
            // While connected, each returned point with an SQA of 1 posts one LeadOffEvent with
            // 48: false when its first sample is 0, true otherwise.
            if (point.pnSQA[0] == 1 && point.ecgPoint[0] == 0 && BleManager.getInstance().isConnected()) {
                EventBus.getDefault().post(new LeadOffEvent(48, false));
            }
            if (point.pnSQA[0] == 1 && point.ecgPoint[0] != 0 && BleManager.getInstance().isConnected()) {
                EventBus.getDefault().post(new LeadOffEvent(48, true));
            }
            list.add(data);
        }

        // 保存原始数据
        if (getTestType() == 2) {
            // The whole input array is written, including bytes for points that were filtered out
            // above.
            try {
                rawDataStream.write(array);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Called from CreateRecordCallback after lastRecord is set; ConfirmDialogListener receives
     * both this measurement and the dialog.
     */
    void showEndTestDialog() {
        CommonDialog commonDialog = new CommonDialog(context, LienBaseApplication.getApplicationContext().getString(R.string.remind),
                LienBaseApplication.getApplicationContext().getString(R.string.history_measurment),
                LienBaseApplication.getApplicationContext().getString(R.string.end_measurment), LienBaseApplication.getApplicationContext().getString(R.string.cancel));
        commonDialog.show();
        commonDialog.setClicklistener(new ConfirmDialogListener(this, commonDialog));
    }

    /**
     * The subclass's type code; the shown code branches on 1, 2 and 3.
     */
    public abstract int getTestType();

    /**
     * Consulted only for type 3 in startTest; the default -1 matches none of the offlineType
     * mappings.
     */
    public int getOfflineMode() {
        return -1;
    }

    public void showTooShortDialog() {
        // Reuses the generic remind layout with the title, the two-button row and the divider
        // hidden, leaving one OK button labelled I_know that dismisses the dialog through
        // DismissClickListener. The back key cannot cancel the dialog.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_remind_layout, null);
        PaceMakerDialog commonDialog = new PaceMakerDialog(context, layout);
        commonDialog.setCancelable(false);
        TextView title = (TextView) layout.findViewById(R.id.title_msg);
        TextView content = (TextView) layout.findViewById(R.id.remind_content_msg);
        TextView ok = (TextView) layout.findViewById(R.id.dialog_ok_btn);
        LinearLayout layoutbtn = (LinearLayout) layout.findViewById(R.id.confirm_cancel_button_layout);
        View line = layout.findViewById(R.id.line);
        title.setVisibility(View.GONE);
        layoutbtn.setVisibility(View.GONE);
        ok.setVisibility(View.VISIBLE);
        line.setVisibility(View.GONE);
        content.setText(R.string.testTime_too_short);
        TextView ok1 = (TextView) layout.findViewById(R.id.dialog_confirm_btn);
        ok.setText(R.string.I_know);
        layout.findViewById(R.id.dialog_ok_btn).setOnClickListener(new DismissClickListener(this, commonDialog));
        commonDialog.show();
    }

    /**
     * SleepQualityCallback decides from the reply whether closeTest runs.
     */
    public void checkSleepQuality(EcgCallback callback) {
        UserService service = new UserService(LienBaseApplication.getApplicationContext());
        service.getUserSleepQuality(new SleepQualityCallback(this, callback));
    }
}
