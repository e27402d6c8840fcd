/*
 * OkHttp callback for the firmware download, and also the Runnable that is posted to the UI thread
 * after a failure. A successful body is written to a file named by the BLE MTU, the file's path is
 * stored in AppPrefs, and util.startUpdate is called. Network failures, HTTP errors and write
 * errors all go through onDownloadFail.
 */
package com.obvifen.utils;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.obvifen.R;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.ui.component.LienBaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Saves the downloaded firmware where BleManager.updateFirmware reads it (the .bin image when the
 * MTU is above 20, the .hex file otherwise), then starts the update. On failure the listener is
 * told and the dialog offers a retry (run() sets that state on the UI thread).
 */
class FirmwareDownloadCallback implements Callback, Runnable {
    final FirmwareUpdateUtil util;

    FirmwareDownloadCallback(FirmwareUpdateUtil util) {
        this.util = util;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e(util.tag, "Download firmware fail " + e.getMessage());
        onDownloadFail();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body of an error response is never read, so the response is closed here.
        if (!response.isSuccessful()) {
            Log.e(util.tag, "Download firmware fail code=" + response.code());
            response.close();
            onDownloadFail();
            return;
        }
        // Example: an MTU of 23 picks the .bin image; an MTU of 20 or less picks the .hex file.
        String name = BleManager.getInstance().getMtu() > 20 ? "simple_peripheral_oad_offchip_app_oadV1.4.bin" : "FitPatchUpdata.hex";
        File dir = new File(Environment.getExternalStorageDirectory() + "/AcmeMed");
        // The result of mkdirs is not checked; a directory that is missing shows up as the
        // IOException from opening the stream, which is caught below.
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream outputStream = null;
        try {
            // The whole body is read into memory before the file is opened, so a failed read
            // leaves any earlier file with this name untouched.
            byte[] data = response.body().bytes();
            outputStream = new FileOutputStream(file);
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            Log.e(util.tag, "Save firmware fail " + e.getMessage());
            onDownloadFail();
            return;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
        // Stored only after a complete write and flush; no failure path reaches this line.
        AppPrefs.setFirmwarePath(LienBaseApplication.getApplicationContext(), file.getAbsolutePath());
        util.startUpdate();
    }

    private void onDownloadFail() {
        LogUtil.saveLog(FirmwareUpdateUtil.class, null, "update firmware", "download fail");
        if (util.listener != null) {
            util.listener.onFail();
        }
        // The log entry and the listener run on the callback's own thread; only the view changes
        // in run() are posted to the UI thread.
        util.activity.runOnUiThread(this);
    }

    @Override
    public void run() {
        util.contentView.setText(R.string.msg_retry);
        util.buttonLayout.setVisibility(View.VISIBLE);
        util.confirmButton.setText(R.string.retry);
        util.cancelButton.setText(R.string.cancel);
        util.finishButton.setVisibility(View.GONE);
    }
}
