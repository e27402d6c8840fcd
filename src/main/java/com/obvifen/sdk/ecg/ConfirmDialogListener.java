/*
 * Handles the buttons of the dialog about the previous record. Confirming dismisses the dialog and
 * closes measure.lastRecord. Cancelling releases the application lock and reports failure code 8,
 * the same code a failed close gives.
 */
package com.obvifen.sdk.ecg;

import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.CommonDialog;

class ConfirmDialogListener implements CommonDialog.ClickListenerInterface {
    final EcgMeasure measure;
    final CommonDialog dialog;

    ConfirmDialogListener(EcgMeasure measure, CommonDialog dialog) {
        this.measure = measure;
        this.dialog = dialog;
    }

    @Override
    public void doConfirm() {
        dialog.dismiss();
        // lastRecord must be set before the dialog is shown, and its id is narrowed to int here.
        measure.closeRecord(measure.lastRecord.id.intValue());
    }

    @Override
    public void doCancel() {
        LienBaseApplication.getInstance().setLock(false);
        if (measure.callback != null) {
            EcgCallback.OperationResult dataResult = new EcgCallback.OperationResult(8);
            measure.callback.onFailure(dataResult);
        }
        dialog.dismiss();
    }
}
