/*
 * Drives a recording. onReady writes the pacemaker flag, and a chain of callbacks then writes work
 * mode 1 and power 1, the last of which calls startEcgAnalysis. That method builds the Ecg
 * analyser with arrhythmia flags picked by VIP status and starts the stream dispatcher. stopTest
 * shuts both down and uploads the collected raw bytes, and UploadCallback finishes the session.
 * stopTest needs startEcgAnalysis to have run first, since it closes ecg without a null check.
 */
package com.obvifen.sdk.ecg;

import android.content.Context;
import android.util.Log;

import com.mivatia.ecg.Ecg;
import com.mivatia.ecg.EcgParameters;
import com.obvifen.model.UserModel;
import com.obvifen.oss.OssUploader;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.ByteWriter;

import java.util.Date;

public class EcgOfflineRecorder extends EcgMeasure {

    Class cls = getClass();

    public EcgOfflineRecorder(Context context) {
        super(context);

        // Built once per recorder and given this instance; stopTest shuts it down.
        this.dataHandler = new StreamDispatcher<>(this);
    }

    @Override
    public void onReady(final EcgCallback ecgCallback) {
        byte[] bArr = new byte[1];
        UserModel userModel = LienBaseApplication.getInstance().getUserModel();
        // A missing user or a null flag keeps the inherited stopped value, which then picks the
        // pace byte: true gives 1, false gives 0.
        if (!(userModel == null || userModel.isPaceMaker == null)) {
            this.stopped = userModel.isPaceMaker.booleanValue();
        }
        if (this.stopped) {
            bArr[0] = 1;
        } else {
            bArr[0] = 0;
        }
        byte[] bArr2 = new byte[]{1};
        byte[] bArr3 = new byte[]{1};
        // The two one-byte arrays become the work-mode and power payloads that later steps of the
        // chain write.
        writePaceCommand(bArr, new PaceWriteCallback(this, bArr2, bArr3, ecgCallback));
    }

    public void startEcgAnalysis() {
        boolean isVip = AppPrefs.isVip(LienBaseApplication.getApplicationContext());
        String token = AppPrefs.getToken(LienBaseApplication.getApplicationContext());
        String accountId = AppPrefs.getAccountId(LienBaseApplication.getApplicationContext());
        EcgParameters.StrArrhythmiaEnable strArrhythmiaEnable = new EcgParameters.StrArrhythmiaEnable();
        // VIP enables every listed detector except supraventricular and also sets bAll; other
        // users get only AF and sinus.
        if (isVip) {
            strArrhythmiaEnable.bAF = 1;
            strArrhythmiaEnable.bST = 1;
            strArrhythmiaEnable.bPACE = 1;
            strArrhythmiaEnable.bAsys = 1;
            strArrhythmiaEnable.bSinus = 1;
            strArrhythmiaEnable.bVentricular = 1;
            strArrhythmiaEnable.bSupraVentricular = 0;
            strArrhythmiaEnable.bAll = 1;
        } else {
            strArrhythmiaEnable.bAF = 1;
            strArrhythmiaEnable.bST = 0;
            strArrhythmiaEnable.bPACE = 0;
            strArrhythmiaEnable.bAsys = 0;
            strArrhythmiaEnable.bSinus = 1;
            strArrhythmiaEnable.bVentricular = 0;
            strArrhythmiaEnable.bSupraVentricular = 0;
            strArrhythmiaEnable.bAll = 0;
        }
        this.ecg = new Ecg(1, new Date().getTime(), false, strArrhythmiaEnable);
        this.ecg.setACF0((short) 50);
        this.ecg.addDetectHandler(this.detectHandler);
        // Both Long.valueOf calls throw if the stored account id is missing or not numeric, or if
        // measureModel.id is null.
        this.dataHandler.sendCommand(token, Long.valueOf(accountId), Long.valueOf(measureModel.id.intValue()));
    }

    @Override
    public void stopTest(final EcgCallback ecgCallback) {
        this.measuring = false;
        this.dataHandler.shutdown();
        this.ecg.close();
        this.ecg = null;
        ByteWriter byteWriter = new ByteWriter();
        byteWriter.writeBytes(this.rawDataStream.toByteArray());
        Log.i(getClass().getSimpleName(), measureModel.id + " dataBuffer size=" + rawDataStream.size());
        new OssUploader(this.context).uploadData(this.measureModel.id.intValue(), byteWriter.toByteArray(), new UploadCallback(this, ecgCallback));
        // Reset after the byte array has been built and passed to the uploader, so the next
        // recording starts from an empty buffer.
        this.rawDataStream.reset();
    }

    @Override
    public int getTestType() {
        return 2;
    }

}
