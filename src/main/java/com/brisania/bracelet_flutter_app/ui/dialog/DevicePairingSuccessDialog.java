/*
 * Clicks reach onViewClicked by view id and are forwarded to the screen's DialogInterface before
 * the dialog closes. Unlike the fail dialog, the callback runs first and dismiss comes after, so
 * the callback runs while the dialog is still showing.
 */
package com.brisania.bracelet_flutter_app.ui.dialog;

import android.content.Context;
import android.view.View;

import butterknife.OnClick;

import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.base.dialog.IBaseDialog;

/**
 * Shown when the watch is paired: "back" hands the result over, "check" stays on the screen.
 */
public class DevicePairingSuccessDialog extends IBaseDialog {

    /**
     * Must be set before show, because either button calls it without a null check.
     */
    private DialogInterface dialogInterface;

    public DevicePairingSuccessDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_device_pairing_success;
    }

    @Override
    public void initView() {

    }

    @OnClick({R.id.tv_back, R.id.tv_check})
    public void onViewClicked(View view) {
        // Any other id falls through the switch and does nothing.
        switch (view.getId()) {
            case R.id.tv_back:
                dialogInterface.tv_back();
                dismiss();
                break;
            case R.id.tv_check:
                dialogInterface.tv_check();
                dismiss();
                break;
        }
    }

    public interface DialogInterface {
        void tv_back();

        void tv_check();
    }

    public void setDialogInterface(DialogInterface dialogInterface) {
        this.dialogInterface = dialogInterface;
    }
}
