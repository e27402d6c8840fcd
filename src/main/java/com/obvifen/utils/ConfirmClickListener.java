package com.obvifen.utils;

import android.app.Activity;
import android.view.View;

/**
 * Starts (or retries) the update: hides the buttons, downloads the firmware file, and the download
 * callback then starts the update over BLE.
 */
class ConfirmClickListener implements View.OnClickListener {
    final FirmwareUpdateUtil util;
    final Activity activity;

    ConfirmClickListener(FirmwareUpdateUtil util, Activity activity) {
        this.util = util;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The failure path posts its UI changes through util.activity, so it is set before the
        // download starts.
        util.activity = activity;
        // Hiding the buttons stops a second tap while downloading; a failed download shows them
        // again.
        util.buttonLayout.setVisibility(View.GONE);
        util.downloadFirmware();
    }
}
