/*
 * Switches the FirmwareUpdateUtil dialog to its retry state: it shows the retry message, makes the
 * button row visible with retry and cancel labels, and hides the finish button. The values 0 and 8
 * passed to setVisibility are View.VISIBLE and View.GONE.
 */
package com.obvifen.utils;

import com.obvifen.R;

class RetryStateRunnable implements Runnable {
    final FirmwareUpdateUtil.UpdateTimeoutTask owner;

    RetryStateRunnable(FirmwareUpdateUtil.UpdateTimeoutTask timeoutTask) {
        this.owner = timeoutTask;
    }

    @Override
    public void run() {
        this.owner.outer.contentView.setText(R.string.msg_retry);
        this.owner.outer.buttonLayout.setVisibility(0);
        this.owner.outer.confirmButton.setText(R.string.retry);
        this.owner.outer.cancelButton.setText(R.string.cancel);
        this.owner.outer.finishButton.setVisibility(8);
    }
}
