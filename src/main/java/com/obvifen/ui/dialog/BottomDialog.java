/*
 * Builds a bottom sheet in two steps: a Builder collects the title, tip text, button labels and
 * listeners, and create() inflates the layout, hides the rows that have nothing to show and wires
 * both buttons to call back with the dialog. When the dialog is shown, onCreate sizes and places
 * its window. Texts and the cancel button's visibility are read once by create(), so setter calls
 * made after it only affect the next create().
 */
package com.obvifen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvifen.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * Bottom sheet with a title, a tip message and a confirm / cancel button pair (BottomListDialog
 * without the list). Neither button closes the sheet: the listener gets the dialog and dismisses it.
 */
public class BottomDialog extends Dialog {
    public static final String TAG = "BottomDialog";

    public BottomDialog(Context context) {
        super(context, R.style.QMUI_BottomSheet);
    }

    public static class Builder {
        private Context ctx;
        private CharSequence title;
        private CharSequence tipMsg;
        private CharSequence confirmButtonText;
        private CharSequence cancelButtonText;
        /**
         * Default colours; the builder has no setter for them, so every dialog it creates uses
         * these.
         */
        private int titleColor = Color.parseColor("#ff40a2e8");
        private int confirmButtonTextColor = Color.parseColor("#ff40a2e8");
        private int cancelButtonTextColor = Color.parseColor("#ff1e1e1e");
        /**
         * The click handlers read these fields at click time, not at create(), so a listener set
         * on the builder after create() is still the one called.
         */
        OnConfirmClickListener confirmClickListener;
        OnCancelClickListener cancelClickListener;
        /**
         * Set by create(); the click handlers read this field when clicked, so they pass whichever
         * dialog the latest create() built.
         */
        BottomDialog dialog;

        public Builder(Context ctx) {
            this.ctx = ctx;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The resource overloads resolve the string at once through the builder's context, so they
         * need a context whose resources hold the id.
         */
        public Builder setTitle(int resId) {
            this.title = ctx.getResources().getString(resId);
            return this;
        }

        public Builder setTipMessage(CharSequence tipMsg) {
            this.tipMsg = tipMsg;
            return this;
        }

        public Builder setTipMessage(int resId) {
            this.tipMsg = ctx.getResources().getString(resId);
            return this;
        }

        /**
         * A null text leaves the confirm button blank; a null listener still shows the button, and
         * its clicks then do nothing.
         */
        public Builder setConfirmClickListener(CharSequence confirmButtonText, OnConfirmClickListener listener) {
            this.confirmButtonText = confirmButtonText;
            this.confirmClickListener = listener;
            return this;
        }

        public Builder setConfirmClickListener(int resId, OnConfirmClickListener listener) {
            return setConfirmClickListener(ctx.getResources().getString(resId), listener);
        }

        /**
         * Only the listener decides whether the cancel button shows: a listener with null text
         * shows an empty button.
         */
        public Builder setCancelClickListener(CharSequence cancelButtonText, OnCancelClickListener listener) {
            this.cancelButtonText = cancelButtonText;
            this.cancelClickListener = listener;
            return this;
        }

        public Builder setCancelClickListener(int resId, OnCancelClickListener listener) {
            return setCancelClickListener(ctx.getResources().getString(resId), listener);
        }

        /**
         * Builds a new dialog on each call. No title hides the title row; no cancel listener hides
         * the cancel button and its separator.
         */
        public BottomDialog create() {
            dialog = new BottomDialog(ctx);
            View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_bottom, null);
            TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
            TextView dialog_tip = (TextView) view.findViewById(R.id.dialog_tip_msg);
            TextView dialog_confirm_btn = (TextView) view.findViewById(R.id.dialog_confirm_btn);
            TextView dialog_cancel_btn = (TextView) view.findViewById(R.id.dialog_cancel_btn);
            View line = view.findViewById(R.id.line);

            // TextUtils.isEmpty treats null and "" alike, so either one hides the row; the title
            // colour is applied even when the row is hidden.
            if (TextUtils.isEmpty(title)) {
                dialog_title.setVisibility(View.GONE);
            } else {
                dialog_title.setText(title);
            }
            dialog_title.setTextColor(titleColor);
            if (TextUtils.isEmpty(tipMsg)) {
                dialog_tip.setVisibility(View.GONE);
            } else {
                dialog_tip.setText(tipMsg);
            }
            dialog_confirm_btn.setText(confirmButtonText);
            dialog_confirm_btn.setTextColor(confirmButtonTextColor);
            dialog_cancel_btn.setText(cancelButtonText);
            dialog_cancel_btn.setTextColor(cancelButtonTextColor);
            if (cancelClickListener == null) {
                dialog_cancel_btn.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            dialog_confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmClickListener != null) {
                        confirmClickListener.onClick(dialog);
                    }
                }
            });
            dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelClickListener != null) {
                        cancelClickListener.onClick(dialog);
                    }
                }
            });
            dialog.setContentView(view);
            return dialog;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same placement as BottomListDialog: flush to the bottom, as wide as the shorter screen side.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // Example: a 1080 x 2340 portrait screen gives a width of 1080; in landscape, 2340 x 1080,
        // the width is capped at 1080, so the sheet never spans the long side.
        int width = QMUIDisplayHelper.getScreenWidth(getContext());
        int height = QMUIDisplayHelper.getScreenHeight(getContext());
        if (width >= height) {
            width = height;
        }
        params.width = width;
        getWindow().setAttributes(params);
        // Only outside touches are blocked; cancelling with the back key stays at the Dialog
        // default.
        setCanceledOnTouchOutside(false);
    }

    /**
     * The two listener interfaces share one signature but are separate types, so the compiler
     * keeps a confirm handler from being passed where a cancel one is expected.
     */
    public interface OnConfirmClickListener {
        void onClick(BottomDialog dialog);
    }

    public interface OnCancelClickListener {
        void onClick(BottomDialog dialog);
    }
}
