package com.obvifen.utils;

import android.view.View;

import com.obvifen.R;
import com.obvifen.ui.component.LienBaseApplication;

/**
 * Runs on the UI thread when the update starts: only the (not yet clickable) finish button stays,
 * and the text shows "updating 0%".
 */
class UpdateStartRunnable implements Runnable {
    final FirmwareUpdateUtil util;

    UpdateStartRunnable(FirmwareUpdateUtil util) {
        this.util = util;
    }

    @Override
    public void run() {
        util.buttonLayout.setVisibility(View.GONE);
        util.finishButton.setVisibility(View.VISIBLE);
        // Shown but unclickable, so it cannot be pressed yet.
        util.finishButton.setClickable(false);
        util.contentView.setVisibility(View.VISIBLE);
        // The percentage is util.pollCount when this runs, e.g. 0 shows the updating text followed
        // by "0%".
        util.contentView.setText(LienBaseApplication.getApplicationContext().getString(R.string.firmware_updating) + util.pollCount + "%");
    }
}
