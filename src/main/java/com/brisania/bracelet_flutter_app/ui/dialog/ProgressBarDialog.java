/*
 * A progress-bar dialog that turns on the base dialog's Cancelable flag and turns off
 * CanceledOutside in initView. Each time it is dismissed, it reports its type string to a
 * listener.
 */
package com.brisania.bracelet_flutter_app.ui.dialog;

import android.content.Context;

import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.base.dialog.IBaseDialog;

public class ProgressBarDialog extends IBaseDialog {

    DialogInterface dialogInterface;

    String type;

    public ProgressBarDialog(Context context) {
        super(context);
    }

    public ProgressBarDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_progress_bar;
    }

    @Override
    public void initView() {
        Cancelable = true;
        CanceledOutside = false;
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the base dismiss. It passes the last value given to setType, which is null if
        // setType was never called, and a listener must be set first.
        dialogInterface.dismiss(type);
    }

    public interface DialogInterface {

        void dismiss(String type);

    }

    public void setDialogInterface(DialogInterface dialogInterface) {
        this.dialogInterface = dialogInterface;
    }
}
