/*
 * Shows a dialog with a title, a message and three buttons: confirm, center and cancel. The
 * constructor stores the texts, and onCreate runs init() to inflate the layout, fill the views,
 * wire the buttons and size the window to 80% of the screen width. Each button tap goes through
 * the listener passed to setClicklistener. setValue can later change the texts of four views.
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
import android.widget.TextView;

import com.obvifen.R;

/**
 * 公共三个按钮的弹框
 */
public class ThreeButtonDialog extends Dialog {

    private Context context;
    private TextView confirmBtn, cancelBtn, centerBtn;
    private TextView title;
    private TextView remind;
    private String titleMsg;
    private String remindMsg;
    private String confirmButtonText;
    private String centerButtonText;
    private String cacelButtonText;
    private ClickListenerInterface clickListenerInterface;

    /**
     * Only stores the texts; the views are created later by init() from onCreate.
     */
    public ThreeButtonDialog(Context context, String title, String msg,
                             String confirm, String centerButtonText, String cacel) {
        super(context, R.style.SetHeadPortraitDialog);
        this.context = context;
        this.titleMsg = title;
        this.remindMsg = msg;
        this.confirmButtonText = confirm;
        this.centerButtonText = centerButtonText;
        this.cacelButtonText = cacel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Unlike OneButtonDialog, this does not call setCancelable(false), so cancelling keeps the
     * Dialog default.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_threebtn_layout, null);

        this.setContentView(view);

        title = (TextView) view.findViewById(R.id.title_msg);
        remind = (TextView) view.findViewById(R.id.remind_content_msg);
        confirmBtn = (TextView) view.findViewById(R.id.dialog_confirm_btn);
        cancelBtn = (TextView) view.findViewById(R.id.dialog_cancel_btn);
        centerBtn = (TextView) view.findViewById(R.id.dialog_center_btn);

        title.setText(titleMsg);
        remind.setText(remindMsg);
        confirmBtn.setText(confirmButtonText);
        centerBtn.setText(centerButtonText);
        cancelBtn.setText(cacelButtonText);

        // Each button gets its own handler instance, but all of them pick the callback from the
        // tapped view's id.
        confirmBtn.setOnClickListener(new clickListener());
        cancelBtn.setOnClickListener(new clickListener());
        centerBtn.setOnClickListener(new clickListener());

        Window dialogWindow = this.getWindow();

        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Same sizing rule as the other dialogs: for example, a screen 1440 px wide gives a window
        // 1152 px wide.
        p.width = (int) (dm.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);

    }

    /**
     * Writes directly into the views that init() assigns, so it is meant for after the dialog has
     * been created. The center button's text is not changed, and the stored strings stay as they
     * were.
     */
    public void setValue(String title, String remind, String confirmButtonText, String cacelButtonText) {
        this.title.setText(title);
        this.remind.setText(remind);
        this.confirmBtn.setText(confirmButtonText);
        this.cancelBtn.setText(cacelButtonText);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Maps the confirm, center and cancel button ids to doConfirm, doCenter and doCancel. A tap on
     * any other id does nothing.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_confirm_btn) {
                clickListenerInterface.doConfirm();
            } else if (id == R.id.dialog_center_btn) {
                clickListenerInterface.doCenter();
            } else if (id == R.id.dialog_cancel_btn) {
                clickListenerInterface.doCancel();
            }
        }
    }


    /**
     * Callers implement all three methods. None of them is called with the dialog, so the caller
     * must keep its own reference to dismiss it.
     */
    public interface ClickListenerInterface {
        public void doCancel();

        public void doConfirm();

        public void doCenter();
    }
}
