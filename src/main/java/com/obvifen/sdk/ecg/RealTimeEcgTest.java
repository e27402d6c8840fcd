/*
 * Runs a real-time ECG measurement of test type 1. onReady sends pacemaker flag, work mode and
 * power on writes in sequence, each through its own callback class. Once power on is acknowledged,
 * startEcgAnalysis configures the Ecg analyser and starts both the dispatcher's receiver and the
 * uploader's batch. beginTest stops streaming, finishes the batch and starts RecordFinishThread,
 * which closes the local record and calls uploadData; every path after that ends in stopTest with
 * the callback kept in callback2.
 */
package com.obvifen.sdk.ecg;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.mivatia.ecg.DetectHandler;
import com.mivatia.ecg.Ecg;
import com.mivatia.ecg.EcgParameters;
import com.obvifen.localdb.action.EcgRecordOp;
import com.obvifen.localdb.model.EcgRecord;
import com.obvifen.model.EcgDataModel;
import com.obvifen.model.UserModel;
import com.obvifen.service.ws.BasicService;
import com.obvifen.sdk.ecgupload.EcgUploader;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.FileUtil;
import com.obvifen.utils.PushDataTask;

import java.io.File;
import java.util.Date;

/**
 * Class for real-time ECG measurement.
 */
public class RealTimeEcgTest extends EcgMeasure {

    /**
     * Passed to LogUtil.saveLog by the start-up callbacks.
     */
    Class logClass = getClass();
    /**
     * Kept by beginTest for the stopTest call that ends the upload.
     */
    EcgCallback callback2;


    public RealTimeEcgTest(Context context) {
        super(context);
        // The dispatcher gets this uploader as its sdk, which is where OutPointsCallback writes
        // raw payloads.
        device = new EcgUploader(LienBaseApplication.getApplicationContext());
        dataHandler = new StreamDispatcher(device, this);
    }


    /*
     * Test measure
     */
    public RealTimeEcgTest(Context context, EcgDataModel ecgData) {
        super(context);

        // The uploader is always created; a stored file named after the record id under the
        // ObviFen/test folder of external storage only sets its state.
        File f = new File(Environment.getExternalStorageDirectory().getPath()
                + File.separator + "ObviFen" + File.separator + "test" + File.separator + "ecgData_" + ecgData.id);
        if(device==null) {
            device = new EcgUploader(LienBaseApplication.getApplicationContext());
            if(f.exists()) {
                // The integer division comes first: a 2,600-byte file gives 2600 / 250 = 10, so
                // state becomes 10000, and files under 250 bytes give 0.
                device.state = (int)(f.length()/250) * 1000;
            }
        }
        // Built after device is settled, so the dispatcher holds that device.
        dataHandler = new StreamDispatcher(device, this);
    }


    /*
     * Job ready
     */
    @Override
    public void onReady(final EcgCallback callback) {
        byte[] paceData = new byte[1];
        // stopped serves as the pacemaker flag; without a user model or flag it keeps its current
        // value.
        UserModel userModel = LienBaseApplication.getInstance().getUserModel();
        if (userModel != null && userModel.isPaceMaker != null) {
            stopped = userModel.isPaceMaker;
        }
        if (stopped) {
            paceData[0] = 1;
        } else {
            paceData[0] = 0;
        }

        // Further down the chain, the first array goes out as the work-mode command and the second
        // as the power command.
        byte[] powerOffData = new byte[] { 0x00 };
        byte[] powerOnData = new byte[] { 0x01 };
        writePaceCommand(paceData, new RealTimePaceWriteCallback(this, powerOffData, powerOnData, callback));
    }


    /*
     * Sets up the ECG analyser and starts streaming the data.
     */
    public void startEcgAnalysis() {
        // Called from RealTimePowerOnCallback once the device has acknowledged power on.
        boolean isVip = AppPrefs.isVip(LienBaseApplication.getApplicationContext());
        String token = AppPrefs.getToken(LienBaseApplication.getApplicationContext());
        boolean isPacerOn = stopped;
        Log.d(tag, "isPacerOn=" + isPacerOn);

        String accountId = AppPrefs.getAccountId(LienBaseApplication.getApplicationContext());
        // Narrowed to short before the checks: a stored 40000 becomes -25536 and then falls back
        // to 100, like zero.
        short maxHeartRate = (short) LienBaseApplication.getInstance().getHeartRateMax();
        short minHeartRate = (short) LienBaseApplication.getInstance().getHeartRateMin();
        Log.d(tag, "maxHeartRate=" + maxHeartRate + " " + "minHeartRate=" + minHeartRate);
        // Unset limits (zero or negative) default to 100 for the maximum and 60 for the minimum.
        if (maxHeartRate <= 0) {
            maxHeartRate = 100;
        }
        if (minHeartRate <= 0) {
            minHeartRate = 60;
        }
        Log.d(tag, "maxHeartRate1=" + maxHeartRate + " " + "minHeartRate1=" + minHeartRate);
        Date date = new Date();
        EcgParameters.StrArrhythmiaEnable strArrhythmiaEnable = new EcgParameters.StrArrhythmiaEnable();

        // VIP users get every flag set except bSupraVentricular, plus bAll; other users get only
        // bAF and bSinus.
        if (isVip) {
            strArrhythmiaEnable.bAF = 1; ///< AF: Atrial Fibrillation
            strArrhythmiaEnable.bST = 1; ///< ST
            strArrhythmiaEnable.bPACE = 1; ///< PACE
            strArrhythmiaEnable.bAsys = 1; ///< Asystole
            strArrhythmiaEnable.bSinus = 1; ///< Sinus
            strArrhythmiaEnable.bVentricular = 1; ///< Ventricular arrhythmia
            strArrhythmiaEnable.bSupraVentricular = 0; ///< Supraventricular arrhythmia
            strArrhythmiaEnable.bAll = 1;
        } else {
            strArrhythmiaEnable.bAF = 1; ///< AF
            strArrhythmiaEnable.bST = 0; ///< ST
            strArrhythmiaEnable.bPACE = 0; ///< PACE
            strArrhythmiaEnable.bAsys = 0; ///< Asystole
            strArrhythmiaEnable.bSinus = 1; ///< Sinus
            strArrhythmiaEnable.bVentricular = 0;  ///< Ventricular
            strArrhythmiaEnable.bSupraVentricular = 0;
            strArrhythmiaEnable.bAll = 0;
        }
        // The analyser is built before its sinus event settings and setACF0 are applied; 125 is
        // the same rate as StreamDispatcher.getSampleRate and nFs below.
        ecg = new Ecg(
                (short) 125, ///nFs Wave data sampling frequency
                4.8828f, ///< fV: coefficient for the conversion to internal AD units
                (short) 1,
                isPacerOn, ///< pacemaker flag
                (short) 50,  ///nFreq Frequency of power frequency filtering
                0.5f, ///< Pace pulse amplitude threshold
                (byte) 0,   ///< ALG_TYPE
                date.getTime(),   //timestamp
                false,   //bReSave
                (EcgParameters.StrEJSTpos) null);

        EcgParameters.StrSinusEventSetting strSinusEventSetting = new EcgParameters.StrSinusEventSetting();
        EcgParameters.StrTH_TAC strTH_TAC = new EcgParameters.StrTH_TAC();
        // TH_TAC's nMinHR takes the upper limit and TH_BRD's nMaxHR the lower one, so 100 and 60
        // with the defaults.
        strTH_TAC.nMinHR = maxHeartRate;
        Log.d(tag, "tac.nMinHR=" + strTH_TAC.nMinHR);
        strTH_TAC.nMinNum = 5;
        EcgParameters.StrTH_BRD strTH_BRD = new EcgParameters.StrTH_BRD();
        strTH_BRD.nMaxHR = minHeartRate;
        Log.d(tag, "brd.nMaxHR=" + strTH_BRD.nMaxHR);
        strTH_BRD.nMinNum = 5;
        EcgParameters.StrTH_IREG strTH_IREG = new EcgParameters.StrTH_IREG();
        strTH_IREG.nMinDRR = (short) (100);
        strTH_IREG.nMinNum = 6;
        strSinusEventSetting.TH_TAC = strTH_TAC;
        strSinusEventSetting.TH_BRD = strTH_BRD;
        strSinusEventSetting.TH_IREG = strTH_IREG;
        strSinusEventSetting.nFs = (short) 125;
        ecg.setSinusEventPara(strSinusEventSetting);
        ecg.setACF0((short) 50);

        // stopTest removes this handler from the analyser again before dropping the analyser.
        ecg.addDetectHandler(this.detectHandler);


        // Both branches start the receiver and the upload batch with the same token, account id
        // and record id; the else branch first connects the uploader on topic U:<accountId> when
        // an account id is stored.
        if ((EcgUploader.messageClient != null) && (EcgUploader.messageClient.isConnected)) {
            // Long.valueOf throws NumberFormatException for a null, empty or non-numeric account
            // id, so in that case neither start call runs.
            this.dataHandler.sendCommand(token, Long.valueOf(accountId), Long.valueOf(this.measureModel.id.intValue()));
            this.device.startBatch(token, Long.valueOf(accountId), Long.valueOf(this.measureModel.id.intValue()));
        } else {
            if (!TextUtils.isEmpty(accountId)) {
                String topic = "U:" + accountId;
                this.device.connect(BasicService.mqUrl, token, topic);
            }
            this.dataHandler.sendCommand(token, Long.valueOf(accountId), Long.valueOf(this.measureModel.id.intValue()));
            this.device.startBatch(token, Long.valueOf(accountId), Long.valueOf(this.measureModel.id.intValue()));
        }

    }

    /*
     * Test ecg
     */
    @Override
    public void stopTest(EcgCallback callback) {
        // Order matters here: the analyser is closed before the handler is detached (the batch was
        // finished in beginTest). Afterwards ecg is null, so a second call throws
        // NullPointerException at ecg.close().
        super.stopTest(callback);
        ecg.close();

        ecg.removeDetectHandler(this.detectHandler);

        ecg = null;
        // Also drops the handler from this test's own detectHandlers list.
        removeDetectHandler(this.detectHandler);

    }


    /**
     * Clears measuring, keeps the callback for the final stopTest, and stops the receiver and the
     * buffer's flush timer before handing the upload to a worker thread.
     */
    public void beginTest(EcgCallback callback) {
        measuring = false;
        callback2 = callback;
        dataHandler.shutdown();
        // The last partial pack goes to the file before the upload reads it.
        if (device != null) {
            device.finishBatch();
        }

        new RecordFinishThread(this).start();
    }

    public void addDetectHandler(DetectHandler listener) {
        synchronized (detectHandlers) {
            detectHandlers.add(listener);
        }
    }

    public void removeDetectHandler(DetectHandler listener) {
        synchronized (detectHandlers) {
            detectHandlers.remove(listener);
        }
    }



    /**
     * Runs on RecordFinishThread; with no local record it calls stopTest at once.
     */
    final void uploadData() {
        EcgRecord ecgRecord = EcgRecordOp.queryEcgRecord(measureModel.id.intValue());
        if(ecgRecord!=null)
        {
            Log.e("RealTimeEcgTest", "ecgRecord EcgId==" + ecgRecord.getEcgId());
            // Stays -1 when the file cannot be read, so for any non-negative position the upload
            // branch is skipped and the test stops.
            int fileLength = -1;
            byte[] fileData = FileUtil.readFileToBytes(measureModel.id.intValue());
            if(fileData!=null)
            {
                fileLength = fileData.length;
            }

            // Example: position 4000 with a 10000-byte file sends 6000 bytes starting at offset
            // 4000; a position equal to the length counts as fully sent.
            long position = ecgRecord.position;
            if (position < fileLength) {
                // upload the part of the file that has not been sent yet
                byte[] content = FileUtil.readEcgBytes((long)measureModel.id.intValue(), (long)position, fileLength-(int) position);
                Log.e("RealTimeEcgTest", ecgRecord.ecgId + " upload data. length=" + content.length + "--position==" + position);
                PushDataTask task = new PushDataTask(context).upload(measureModel.id.intValue(), content, position);
                // The listener calls stopTest on success, failure and timeout, and deletes the
                // local record only on success.
                task.setListener(new RealTimeUploadCallback(this, ecgRecord));
            } else {
                Log.e("RealTimeEcgTest", "已上传完整数据，结束测量"+ecgRecord.getEcgId());
                stopTest(callback2);
            }
        }
        else{
            Log.e("RealTimeEcgTest", "本地EcgRecord为null，结束测量");
            stopTest(callback2);
        }

      }

    /**
     * OutPointsCallback checks for type 1 before appending raw payloads to the upload batch.
     */
    @Override
    public int getTestType() {
        return 1;
    }
}
