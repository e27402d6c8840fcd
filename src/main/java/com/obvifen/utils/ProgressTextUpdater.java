/*
 * Runnable posted to the UI thread on each progress report. It shows the localized updating label
 * followed by the task's stored percentage, so a pollCount of 42 appends "42%".
 */
package com.obvifen.utils;

import com.obvifen.R;
import com.obvifen.ui.component.LienBaseApplication;

class ProgressTextUpdater implements Runnable {
    final FirmwareUpdateCallback callback;

    ProgressTextUpdater(FirmwareUpdateCallback updateCallback) {
        this.callback = updateCallback;
    }

    @Override
    public void run() {
        this.callback.task.contentView.setText(LienBaseApplication.getApplicationContext().getString(R.string.firmware_updating) +  this.callback.task.pollCount + "%");
    }
}
