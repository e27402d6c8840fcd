/*
 * Shows a view built by the caller in a dialog of the shared dialog style, with the window set to
 * 80% of the screen width when the dialog is first shown.
 */
package com.obvifen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obvifen.R;

/**
 * 显示调用方给定布局的弹框；按钮和文字由调用方在布局上设置
 */
public class PaceMakerDialog extends Dialog {

    private Context context;
    private View contentView;

    public PaceMakerDialog(Context context, View contentView) {
        super(context, R.style.SetHeadPortraitDialog);
        this.context = context;
        this.contentView = contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is attached only at the first show, and it must not already have a
        // parent, because adding a view that has one throws.
        this.setContentView(contentView);

        Window dialogWindow = this.getWindow();

        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        p.width = (int) (dm.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
    }
}
