/*
 * Static helpers that show and hide one full-screen loading dialog: a spinning image above a
 * message. The static loadingDialog holds the dialog currently shown. Each create call dismisses
 * the previous dialog before replacing it, and hideLoadingDialog dismisses it and clears the
 * handle.
 */
package com.obvifen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.R;

public class LoadingDialog extends Dialog {
    public static Dialog loadingDialog;
    public static String msg;

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * 得到自定义的progressDialog
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // A null context returns null before anything is inflated, and the static handle keeps its
        // old value.
        if (context == null) {
            return null;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView img = (ImageView) v.findViewById(R.id.img);// 获取img
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字

        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        // 使用ImageView显示动画
        img.startAnimation(animation);
        tipTextView.setText(msg);// 设置加载信息
        // Any dialog still showing is dismissed before the static handle is replaced, so only
        // one loading dialog stays on screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Uses the Dialog_Fullscreen style rather than the LoadingDialog class, so the returned
        // object is a plain Dialog.
        loadingDialog = new Dialog(context, R.style.Dialog_Fullscreen);// 创建自定义样式Dialog

        loadingDialog.setCancelable(false);// 不可以用“返回键”取消

        // FILL_PARENT makes the loading layout fill the dialog window.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        // The dialog is shown here, so callers do not call show() themselves.
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Takes the same steps as the two-argument version, except that the message is set after the
     * content view. The on-screen result is the same.
     */
    public static Dialog createLoadingDialog(Context context, String msg, int f) {
        if (context == null) {
            return null;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView img = (ImageView) v.findViewById(R.id.img);// 获取img
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字

        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        // 使用ImageView显示动画
        img.startAnimation(animation);
        // Dismisses any dialog still showing first, so only one loading dialog stays on screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new Dialog(context, R.style.Dialog_Fullscreen);// 创建自定义样式Dialog

        loadingDialog.setCancelable(false);// 不可以用“返回键”取消

        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        tipTextView.setText(msg);// 设置加载信息
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * 隐藏dialog
     */
    public static void hideLoadingDialog() {
        // The handle is cleared only when the dialog is showing. A dialog that was dismissed some
        // other way stays referenced until the next create call replaces it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Returns null before the first successful create call and after hideLoadingDialog has cleared
     * the handle.
     */
    public static Dialog getDialog() {
        return loadingDialog;
    }
}
