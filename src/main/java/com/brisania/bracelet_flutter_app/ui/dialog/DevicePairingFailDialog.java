package com.brisania.bracelet_flutter_app.ui.dialog;

import android.content.Context;
import android.view.View;

import butterknife.OnClick;

import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.base.dialog.IBaseDialog;

/**
 * Shown when pairing fails: "again" retries, "cancel" only closes. The dialog is dismissed before
 * the retry runs, so a retry that fails again can show it anew.
 */
public class DevicePairingFailDialog extends IBaseDialog {

    /**
     * Must be set before the dialog is shown, because "again" calls it without a null check.
     */
    private DialogInterface dialogInterface;

    public DevicePairingFailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_device_pairing_fail;
    }

    /**
     * Nothing to set up; the generated _ViewBinding wires the buttons.
     */
    @Override
    public void initView() {

    }

    @OnClick({R.id.tv_again, R.id.tv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_again:
                dismiss();
                dialogInterface.tv_again();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public interface DialogInterface {
        void tv_again();
    }

    public void setDialogInterface(DialogInterface dialogInterface) {
        this.dialogInterface = dialogInterface;
    }
}
