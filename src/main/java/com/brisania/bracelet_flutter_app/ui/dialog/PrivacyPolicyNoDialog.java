/*
 * A dialog offering two actions: clicking the sign-out view or the view-agreement view calls the
 * matching method on the listener given to setDialogInterface, then dismisses the dialog. The
 * listener must be set before either view is clicked, because the click handler calls it without a
 * null check.
 */
package com.brisania.bracelet_flutter_app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.base.dialog.IBaseDialog;

public class PrivacyPolicyNoDialog extends IBaseDialog {

    /**
     * Bound from tv_content, but this class never reads or sets it.
     */
    @BindView(R.id.tv_content)
    TextView tvContent;

    private DialogInterface dialogInterface;

    public PrivacyPolicyNoDialog(Context context) {
        super(context);
    }

    public PrivacyPolicyNoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_privacy_policy_no;
    }

    @Override
    public void initView() {

    }

    /**
     * Both ids route here, and the listener runs before dismiss, so its callback executes while
     * the dialog is still showing.
     */
    @OnClick({R.id.tv_sign_out, R.id.tv_view_agreement})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_sign_out:
                dialogInterface.sign_out();
                dismiss();
                break;
            case R.id.tv_view_agreement:
                dialogInterface.agreement();
                dismiss();
                break;
        }
    }

    public interface DialogInterface {
        void sign_out();

        void agreement();
    }

    public void setDialogInterface(DialogInterface dialogInterface) {
        this.dialogInterface = dialogInterface;
    }
}
