/*
 * Clicks reach onViewClicked through the view binding. Only sure calls the screen's
 * DialogInterface, before the dialog is dismissed; cancel just dismisses.
 */
package com.brisania.bracelet_flutter_app.ui.dialog;

import android.content.Context;
import android.view.View;

import butterknife.OnClick;

import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.base.dialog.IBaseDialog;

/**
 * Tells the user a permission was denied for good: "sure" leads to the settings page, "cancel"
 * only closes.
 */
public class PermissionDialog extends IBaseDialog {

    /**
     * Needed only for sure, and it must be set before that button can be tapped.
     */
    private DialogInterface dialogInterface;

    public PermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_permission;
    }

    @Override
    public void initView() {

    }

    @OnClick({R.id.tv_sure, R.id.tv_cancel})
    public void onViewClicked(View view) {
        // The cases on R.id values compile because the ids in the app module are constants.
        switch (view.getId()) {
            case R.id.tv_sure:
                dialogInterface.sure();
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public interface DialogInterface {
        void sure();
    }

    public void setDialogInterface(DialogInterface dialogInterface) {
        this.dialogInterface = dialogInterface;
    }
}
