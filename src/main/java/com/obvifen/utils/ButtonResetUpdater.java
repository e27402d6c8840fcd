/*
 * Runnable posted to the UI thread when an update completes; it makes the task's finish button
 * clickable again and sets its text color.
 */
package com.obvifen.utils;

import com.obvifen.R;
import com.obvifen.ui.component.LienBaseApplication;

class ButtonResetUpdater implements Runnable {
    final FirmwareUpdateCallback callback;

    ButtonResetUpdater(FirmwareUpdateCallback updateCallback) {
        callback = updateCallback;
    }

    @Override
    public void run() {
        this.callback.task.finishButton.setClickable(true);
        this.callback.task.finishButton.setTextColor(LienBaseApplication.getApplicationContext().getResources().getColor(R.color.update_hex_bt_bg_running));
    }
}
