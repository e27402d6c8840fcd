/*
 * Click handler that only dismisses the pacemaker dialog; onClick does not use the measure it
 * holds.
 */
package com.obvifen.sdk.ecg;

import android.view.View;

import com.obvifen.ui.dialog.PaceMakerDialog;

class DismissClickListener implements View.OnClickListener {
    final EcgMeasure measure;
    final PaceMakerDialog dialog;

    DismissClickListener(EcgMeasure measure, PaceMakerDialog dialog) {
        this.measure = measure;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
