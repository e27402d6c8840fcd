/*
 * Shows a modal notice with a title, a message and a single button. The constructor only stores
 * the three strings. onCreate then inflates the layout, fills it, wires the button, blocks
 * cancelling and sets the window width to 80% of the screen. The button tap goes to the listener
 * passed to setClicklistener.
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
 * 公共一个按钮弹框
 */
public class OneButtonDialog extends Dialog {

    private Context context;
    private TextView confirmBtn;
    private TextView title;
    private TextView remind;
    private String titleMsg;
    private String remindMsg;
    private String confirmButtonText;
    private ClickListenerInterface clickListenerInterface;

    /**
     * Only stores the strings; the views do not exist until onCreate runs init().
     */
    public OneButtonDialog(Context context, String title, String msg, String confirm) {
        super(context, R.style.SetHeadPortraitDialog);
        this.context = context;
        this.titleMsg = title;
        this.remindMsg = msg;
        this.confirmButtonText = confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Inflates the layout and sets it as the content first, so the lookups below find the title,
     * message and button views.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_onebtn_layout, null);

        this.setContentView(view);

        title = (TextView) view.findViewById(R.id.title_msg);
        remind = (TextView) view.findViewById(R.id.remind_content_msg);
        confirmBtn = (TextView) view.findViewById(R.id.dialog_confirm_btn);

        title.setText(titleMsg);
        remind.setText(remindMsg);
        confirmBtn.setText(confirmButtonText);

        confirmBtn.setOnClickListener(new clickListener());
        // The back key cannot close this dialog, so the button callback is the way out.
        setCancelable(false);

        Window dialogWindow = this.getWindow();

        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a screen 1080 px wide gives a window 864 px wide. The cast drops any
        // fractional pixel.
        p.width = (int) (dm.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);

    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Routes taps by view id, so only the confirm button calls doConfirm. The dialog does not
     * dismiss itself.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_confirm_btn) {
                clickListenerInterface.doConfirm();
            }
        }
    }


    public interface ClickListenerInterface {
        public void doConfirm();
    }
}
