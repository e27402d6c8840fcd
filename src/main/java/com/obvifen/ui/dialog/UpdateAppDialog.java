/*
 * Shows an update prompt with a title, an update message and confirm and cancel buttons. It uses a
 * shared layout that holds a common section and an update section, and it shows only the update
 * section. The stored strings feed init(), and setValue updates both the strings and the current
 * views. Taps are routed by view id to the listener from setClicklistener and are ignored while no
 * listener is set.
 */
package com.obvifen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.R;

/**
 * 版本更新提示对话框控件
 */
public class UpdateAppDialog extends Dialog {

    private Context context;
    private TextView confirmBtn;
    private TextView cancelBtn;
    private TextView title;
    private TextView updateContent;
    private String updateTitleMsg;
    private String updateMsg;
    private String confirmButtonText;
    private String cacelButtonText;
    private ClickListenerInterface clickListenerInterface;

    private LinearLayout commonLayout;
    private LinearLayout updateLayout;

    /**
     * Calls init() from the constructor, which is possible because Dialog creates its window
     * there, so getWindow() already returns a window. The views therefore exist before show(), and
     * setValue can be called right after construction.
     */
    public UpdateAppDialog(Context context, String title, String msg, String confirm, String cacel) {
        super(context, R.style.SetHeadPortraitDialog);
        this.context = context;
        this.updateTitleMsg = title;
        this.updateMsg = msg;
        this.confirmButtonText = confirm;
        this.cacelButtonText = cacel;
        // init() runs here and again in onCreate. The second pass inflates and sets a fresh view,
        // filled from the stored values, which setValue also updates.
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Each call inflates a new view, replaces the content and reassigns every view field. Any
     * later setValue call writes into the newest views.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_remind_layout, null);

        this.setContentView(view);

        commonLayout = (LinearLayout) view.findViewById(R.id.common_dialog_layout);
        updateLayout = (LinearLayout) view.findViewById(R.id.update_app_dialog_layout);
        title = (TextView) view.findViewById(R.id.update_title_msg);
        updateContent = (TextView) view.findViewById(R.id.update_msg);
        confirmBtn = (TextView) view.findViewById(R.id.update_confirm_btn);
        cancelBtn = (TextView) view.findViewById(R.id.update_cancel_btn);

        // Of the two sections in the shared layout, the common one is hidden and the update one is
        // shown.
        commonLayout.setVisibility(View.GONE);
        updateLayout.setVisibility(View.VISIBLE);

        title.setText(updateTitleMsg);
        updateContent.setText(updateMsg);
        confirmBtn.setText(confirmButtonText);
        cancelBtn.setText(cacelButtonText);

        // Each init() pass attaches new handlers to its own freshly inflated buttons.
        confirmBtn.setOnClickListener(new clickListener());
        cancelBtn.setOnClickListener(new clickListener());

        Window dialogWindow = this.getWindow();

        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, 720 px of screen width gives a window 576 px wide. Repeating this in the
        // second init() pass sets the same value again.
        p.width = (int) (dm.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);

    }

    /**
     * Writes into the views from the latest init() and stores the values, so the onCreate pass
     * keeps them.
     */
    public void setValue(String title, String remind, String confirmButtonText, String cacelButtonText) {
        this.updateTitleMsg = title;
        this.updateMsg = remind;
        this.confirmButtonText = confirmButtonText;
        this.cacelButtonText = cacelButtonText;
        this.title.setText(title);
        this.updateContent.setText(remind);
        this.confirmBtn.setText(confirmButtonText);
         this.cancelBtn.setText(cacelButtonText);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps are ignored until a listener is set, so setClicklistener may safely come after
            // show().
            if (clickListenerInterface == null) {
                return;
            }
             int id = v.getId();
            // Only the update buttons' ids are matched. A tap on any other view does nothing.
            if (id == R.id.update_confirm_btn) {
                clickListenerInterface.doConfirm();
            } else if (id == R.id.update_cancel_btn) {
                clickListenerInterface.doCancel();
            }
        }
    }


    /**
     * The dialog is not passed to these callbacks, so the caller keeps its own reference to
     * dismiss it.
     */
    public interface ClickListenerInterface {
        public void doCancel();

        public void doConfirm();
    }
}
