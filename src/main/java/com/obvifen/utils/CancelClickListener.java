/*
 * Resets the update state kept in FirmwareUpdateUtil's package-visible fields; each field is
 * checked for null and then cleared, so a repeated click finds nothing left to stop and does
 * nothing.
 */
package com.obvifen.utils;

import android.view.View;

/**
 * Closes the update dialog and stops the update timeout timer.
 */
class CancelClickListener implements View.OnClickListener {
    final FirmwareUpdateUtil util;

    CancelClickListener(FirmwareUpdateUtil util) {
        this.util = util;
    }

    @Override
    public void onClick(View v) {
        if (util.updateDialog != null) {
            util.updateDialog.dismiss();
            util.updateDialog = null;
        }
        if (util.timeoutTask != null) {
            util.timeoutTask.cancel();
            util.timeoutTask = null;
        }
        if (util.timer != null) {
            util.timer.cancel();
            util.timer = null;
        }
    }
}
