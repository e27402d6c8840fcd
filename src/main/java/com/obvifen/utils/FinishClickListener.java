package com.obvifen.utils;

import android.view.View;

/**
 * Closes the update dialog once the update has finished.
 */
class FinishClickListener implements View.OnClickListener {
    final FirmwareUpdateUtil util;

    FinishClickListener(FirmwareUpdateUtil util) {
        this.util = util;
    }

    @Override
    public void onClick(View v) {
        if (util.updateDialog != null) {
            util.updateDialog.dismiss();
            // Cleared so a second tap does nothing and later null checks see the dialog as gone.
            util.updateDialog = null;
        }
    }
}
