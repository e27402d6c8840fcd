/*
 * Receives progress, completion and error events from a BLE firmware update and drives the owning
 * FirmwareUpdateUtil, reading and writing its progress count, timestamp, timers and listener
 * directly. Changes to views are posted to the activity's UI thread through small Runnables. On
 * completion it cancels both timers, stores the new version on the local device record found by
 * the saved BLE address, sends that record to the server, clears the app's needs-update flag and
 * tells the listener. On error it tells the listener, cancels the timers and shows the error.
 */
package com.obvifen.utils;

import android.util.Log;

import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.model.FitpatchModel;
import com.obvifen.sdk.ble.BleManager.UpdateCallback;
import com.obvifen.service.ws.FitPatchSettingService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.fragment.HomeFragment;

class FirmwareUpdateCallback implements UpdateCallback {
    final FirmwareUpdateUtil task;
    /**
     * Firmware version written to the device record and sent to the server once the update
     * completes.
     */
    final String version;

    FirmwareUpdateCallback(FirmwareUpdateUtil updateTask, String newVersion) {
        task = updateTask;
        version = newVersion;
    }

    @Override
    public void onProgress(int updateProgress) {
        // The reported percentage is kept on the shared task so ProgressTextUpdater can read it
        // when it later runs on the UI thread.
        this.task.pollCount = updateProgress;
        this.task.activity.runOnUiThread(new ProgressTextUpdater(this));
        // Records the time of the latest progress report on the shared task.
        this.task.startTime = System.currentTimeMillis();
        Log.d(this.task.tag, "Updating updateProgress=" + this.task.pollCount + ",updateTime=" + this.task.startTime);
    }

    @Override
    public void onComplete() {
        Log.d(this.task.tag, "Update success");
        this.task.activity.runOnUiThread(new ButtonResetUpdater(this));

        DBFitPatch patch;
        // Both timers are cancelled and nulled so neither fires after success and later null
        // checks skip them.
        if (this.task.timeoutTask != null) {
            this.task.timeoutTask.cancel();
            this.task.timeoutTask = null;
        }

        if (this.task.timer != null) {
            this.task.timer.cancel();
            this.task.timer = null;
        }

        patch = FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));
        // With no stored record for the saved address, the method stops here: nothing is sent to
        // the server, the needs-update flag stays set and the listener hears nothing.
        if (null == patch)
            return;

        patch.setFirmwareVersion(version);
        FitpatchDaoOpe.updateData(patch);

        FitpatchModel model = new FitpatchModel();
        model.name = patch.deviceName;
        model.mac = patch.deviceAdress;
        model.firmwareVersion = version;
        model.highPassFilterValue = patch.ecgFilterStrength;
        model.model = patch.model;
        // The power-frequency filter is sent as a fixed value rather than copied from the stored
        // record.
        model.powerFrequencyFilter = (byte) 50;
        model.serialNumber = patch.serialNumber;
        FitPatchSettingService service = new FitPatchSettingService(LienBaseApplication.getApplicationContext());
        // The server reply goes to FitpatchSettingCallback, which only logs the outcome.
        service.setFitpatchInfo(model, new FitpatchSettingCallback(this));

        LienBaseApplication.getInstance().setNeedUpdateFirmWave(false);
        if (this.task.listener != null) {
            this.task.listener.onSuccess();
        }

    }

    @Override
    public void onError(int errorCode) {
        LogUtil.saveLog(HomeFragment.class, (String) null, "update firmware", "fail errorcode=" + errorCode);
        Log.e(this.task.tag, "Update fail,retry it");

        // The listener learns of the failure before the timers are cancelled and the error is
        // shown.
        if (this.task.listener != null) {
            this.task.listener.onFail();
        }

        if (this.task.timeoutTask != null) {
            this.task.timeoutTask.cancel();
            this.task.timeoutTask = null;
        }

        if (this.task.timer != null) {
            this.task.timer.cancel();
            this.task.timer = null;
        }

        // The error code is handed to UpgradeErrorRunnable, which runs on the UI thread.
        this.task.activity.runOnUiThread(new UpgradeErrorRunnable(this, errorCode));

        if (this.task.timeoutTask != null) {
            this.task.timeoutTask.cancel();
            this.task.timeoutTask = null;
        }

        if (this.task.timer != null) {
            this.task.timer.cancel();
            this.task.timer = null;
        }

    }
}
