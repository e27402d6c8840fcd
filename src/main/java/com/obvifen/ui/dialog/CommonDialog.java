/*
 * Centred two-button confirmation dialog. The constructor only stores the title, message and
 * button texts; onCreate calls init, which inflates the layout, fills in the texts and routes both
 * buttons to one click handler that calls the ClickListenerInterface given to setClicklistener.
 * The handler calls that listener with no null check, so it has to be set before the user can
 * press a button.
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
 * 公共两个按钮的弹框（确认、取消）
 */
public class CommonDialog extends Dialog {

    private Context context;
    public TextView confirmBtn;
    private TextView cancelBtn;
    private TextView title;
    private TextView remind;
    private String titleMsg;
    private String remindMsg;
    private String confirmButtonText;
    private String cacelButtonText;
    private ClickListenerInterface clickListenerInterface;

    public CommonDialog(Context context, String title, String msg, String confirm, String cacel) {
        super(context, R.style.SetHeadPortraitDialog);
        this.context = context;
        this.titleMsg = title;
        this.remindMsg = msg;
        this.confirmButtonText = confirm;
        this.cacelButtonText = cacel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Views are bound only when onCreate runs, so confirmBtn is null before the first show.
     */
    public void init() {
        // Inflated with a null parent, so the root's layout_ size attributes are ignored; the
        // window width is set in code below instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_remind_layout, null);

        this.setContentView(view);

        title = (TextView) view.findViewById(R.id.title_msg);
        remind = (TextView) view.findViewById(R.id.remind_content_msg);
        confirmBtn = (TextView) view.findViewById(R.id.dialog_confirm_btn);
        cancelBtn = (TextView) view.findViewById(R.id.dialog_cancel_btn);

        title.setText(titleMsg);
        remind.setText(remindMsg);
        confirmBtn.setText(confirmButtonText);
        cancelBtn.setText(cacelButtonText);

        // Each button gets its own handler instance, but both dispatch on the clicked view's id:
        // the confirm id calls doConfirm and the cancel id calls doCancel.
        confirmBtn.setOnClickListener(new clickListener());
        cancelBtn.setOnClickListener(new clickListener());

        Window dialogWindow = this.getWindow();

        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a 1080-pixel-wide screen gives a width of 864; the cast drops any fraction, so
        // 1081 pixels also gives 864.
        p.width = (int) (dm.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);

    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_confirm_btn) {
                clickListenerInterface.doConfirm();
            } else if (id == R.id.dialog_cancel_btn) {
                clickListenerInterface.doCancel();
            }
        }
    }


    public interface ClickListenerInterface {
        public void doConfirm();

        public void doCancel();
    }
}
