/*
 * Shows the firmware upgrade error state on the holder's task views. It makes the button row and
 * the message visible with retry and cancel labels and hides the finish button (0 and 8 are
 * View.VISIBLE and View.GONE). Then it sets the message by mode. Mode 0 shows a fixed text saying
 * the upgrade file does not exist, plus a short toast. Every other mode, 1 and 2 included, shows
 * the retry message.
 */
package com.obvifen.utils;

import android.widget.Toast;

import com.obvifen.R;

class UpgradeErrorRunnable implements Runnable {
    final FirmwareUpdateCallback holder;
    final int mode;

    UpgradeErrorRunnable(FirmwareUpdateCallback holder1, int i) {
        this.holder = holder1;
        this.mode = i;
    }

    @Override
    public void run() {
        this.holder.task.buttonLayout.setVisibility(0);
        this.holder.task.confirmButton.setText(R.string.retry);
        this.holder.task.cancelButton.setText(R.string.cancel);
        this.holder.task.finishButton.setVisibility(8);
        this.holder.task.contentView.setVisibility(0);
        switch (this.mode) {
            case 0:
                this.holder.task.contentView.setText("升级文件不存在");
                Toast.makeText(this.holder.task.activity, R.string.firmware_no_file, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                this.holder.task.contentView.setText(R.string.msg_retry);
                return;
            case 2:
                this.holder.task.contentView.setText(R.string.msg_retry);
                return;
            default:
                this.holder.task.contentView.setText(R.string.msg_retry);
                return;
        }
    }
}
