// Stand-in for SupDialogUtils (com.fingerth.supdialogutils), which no reachable registry serves: shows one
// plain android.app.ProgressDialog at a time with the given message and dismisses it.
package com.fingerth.supdialogutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class SYSDiaLogUtils {

    public enum SYSDiaLogType {
        IosType
    }

    private static ProgressDialog dialog;

    public static void showProgressDialog(Activity activity, SYSDiaLogType type, String message,
                                          boolean cancelable, DialogInterface.OnCancelListener listener) {
        dismissProgress();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnCancelListener(listener);
        dialog.show();
    }

    public static void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
