/*
 * Shows a bottom-sheet dialog listing strings, each row with an image that toggles between checked
 * and unchecked when the row is tapped. Builder collects the title, items, colours, button texts
 * and listeners, and create() reads them once to inflate the layout, fill the list and wire the
 * two buttons. The list adapter keeps one 0/1 entry per item and hands that same list to the
 * dialog, so getSelectResult reflects taps as they happen. onCreate places the window at the
 * bottom of the screen, with its width set to the shorter side of the screen.
 */
package com.obvifen.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvifen.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

public class BottomListDialog extends Dialog {
    public static final String TAG = "BottomListDialog";
    /**
     * Selection state for every dialog instance is shared through this static list, one entry per
     * item: 1 means checked, 0 unchecked. Building a new adapter replaces it with a fresh list, and
     * a dialog still open keeps its own.
     */
    static List<Integer> selectPos = new ArrayList<>();
    /** This dialog's own selection list, the one its adapter fills. */
    private List<Integer> selectResult;

    public BottomListDialog(Context context) {
        super(context, R.style.QMUI_BottomSheet);
    }

    /**
     * Setters only store values and return the builder for chaining. No view is touched until
     * create(), which fills the view fields below from the inflated layout.
     */
    public static class Builder {
        private Context ctx;
        private CharSequence title;
        private CharSequence tipMsg;
        private List<String> itemList = new ArrayList<>();
        private OnItemClickListener itemClickListener;
        private OnCheckChangeListener checkChangeListener;

        private TextView dialog_title;
        private RecyclerView rv;
        private TextView dialog_confirm_btn;
        private TextView dialog_cancel_btn;
        private View line;

        /**
         * These defaults apply unless a colour setter replaces them. The setters take a colour
         * resource id and resolve it through the context when they are called.
         */
        private int titleColor = Color.parseColor("#ff40a2e8");
        private int confirmButtonTextColor = Color.parseColor("#ff40a2e8");
        private int cancelButtonTextColor = Color.parseColor("#ff1e1e1e");

        private boolean isCheckAll = false;
        OnConfirmClickListener confirmClickListener;
        OnCancelClickListener cancelClickListener;
        BottomListDialog dialog;

        private CharSequence confirmButtonText;
        private CharSequence cancelButtonText;

        public Builder(Context ctx) {
            this.ctx = ctx;
        }


        /**
         * Replaces the whole list instead of appending: the builder's own list is cleared, then
         * filled with the given strings.
         */
        public Builder addItemList(List<String> itemList) {
            this.itemList.clear();
            this.itemList.addAll(itemList);
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public Builder setOnCheckChangeListener(OnCheckChangeListener listener) {
            this.checkChangeListener = listener;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int resId) {
            this.title = ctx.getResources().getString(resId);
            return this;
        }

        public Builder setTitleColor(int colorId) {
            this.titleColor = ctx.getResources().getColor(colorId);
            return this;
        }

        /**
         * When true, every row starts as checked (1) instead of unchecked (0).
         */
        public Builder checkAll(boolean isCheckAll) {
            this.isCheckAll = isCheckAll;
            return this;
        }

        public Builder setConfirmButtonTextColor(int colorId) {
            this.confirmButtonTextColor = ctx.getResources().getColor(colorId);
            return this;
        }

        public Builder setCancelButtonTextColor(int resId) {
            this.cancelButtonTextColor = ctx.getResources().getColor(resId);
            return this;
        }

        /**
         * Builds a new BottomListDialog and its views from the current builder values and returns
         * it without showing it. Call show() on the result to display it.
         */
        public Dialog create() {
            dialog = new BottomListDialog(ctx);
            View view = LayoutInflater.from(ctx).inflate(R.layout.bottom_list_dialog_layout, null);

            dialog_title = (TextView) view.findViewById(R.id.dialog_title);
            rv = (RecyclerView) view.findViewById(R.id.rv);
            dialog_confirm_btn = (TextView) view.findViewById(R.id.dialog_confirm_btn);
            dialog_cancel_btn = (TextView) view.findViewById(R.id.dialog_cancel_btn);
            line = (View) view.findViewById(R.id.line);

            // TextUtils.isEmpty is true for both null and "", so leaving the title unset hides the
            // header row entirely.
            if (TextUtils.isEmpty(title)) {
                dialog_title.setVisibility(View.GONE);
            } else {
                dialog_title.setVisibility(View.VISIBLE);
                dialog_title.setText(title);
            }
            dialog_title.setTextColor(titleColor);
            dialog_confirm_btn.setTextColor(confirmButtonTextColor);
            dialog_cancel_btn.setTextColor(cancelButtonTextColor);

            LinearLayoutManager manager = new LinearLayoutManager(ctx);
            rv.setLayoutManager(manager);
            DialogListAdapter adapter;
            if (isCheckAll) {
                adapter = new DialogListAdapter(itemList, true);
            } else {
                adapter = new DialogListAdapter(itemList, false);
            }

            rv.setAdapter(adapter);
            // The dialog keeps a reference to the adapter's own list object, not a snapshot. Later
            // taps are therefore visible through getSelectResult.
            dialog.selectResult = adapter.selectPos;

            adapter.setOnItemClickListener(itemClickListener);
            adapter.setOnCheckChangeListener(checkChangeListener);

            // If no confirm or cancel setter was called, these texts are null and the buttons show
            // no text.
            dialog_confirm_btn.setText(confirmButtonText);
            dialog_cancel_btn.setText(cancelButtonText);

            // With no cancel listener, both the cancel button and the divider line are hidden. The
            // confirm button always stays visible, and tapping it does nothing when no confirm
            // listener was set.
            if (cancelClickListener == null) {
                dialog_cancel_btn.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }

            // The listener fields are read on each tap, and the dialog is passed in so the
            // callback can read getSelectResult or dismiss it. Neither button dismisses the dialog
            // by itself.
            dialog_confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (confirmClickListener != null) {
                        confirmClickListener.onClick(dialog);
                    }
                }
            });
            dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (cancelClickListener != null) {
                        cancelClickListener.onClick(dialog);
                    }
                }
            });

            dialog.setContentView(view);
            return dialog;
        }

        public Builder setConfirmClickListener(CharSequence confirmButtonText,
                                               OnConfirmClickListener listener) {
            this.confirmButtonText = confirmButtonText;
            this.confirmClickListener = listener;
            return this;
        }

        public Builder setConfirmClickListener(int resId, OnConfirmClickListener listener) {
            this.confirmButtonText = ctx.getResources().getString(resId);
            this.confirmClickListener = listener;
            return this;
        }

        public Builder setCancelClickListener(CharSequence cancelButtonText,
                                              OnCancelClickListener listener) {
            this.cancelButtonText = cancelButtonText;
            this.cancelClickListener = listener;
            return this;
        }

        public Builder setCancelClickListener(int resId, OnCancelClickListener listener) {
            this.cancelButtonText = ctx.getResources().getString(resId);
            this.cancelClickListener = listener;
            return this;
        }
    }

    /**
     * Sets the window's size and position when the dialog is first created, after the builder has
     * already set the content view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing the decor view's padding lets the content reach the window edges, so the width
        // set below is the width that shows.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //屏幕宽度和屏幕高度以短的作为宽度
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        int width = QMUIDisplayHelper.getScreenWidth(getContext());
        int height = QMUIDisplayHelper.getScreenHeight(getContext());
        // Uses the shorter side of the screen. For example, 1080×2340 in portrait gives 1080, and
        // 2340×1080 in landscape also gives 1080, so the sheet keeps a portrait-like width when
        // the device is rotated.
        if (width >= height) {
            width = height;
        }
        params.width = width;
        getWindow().setAttributes(params);
        // Tapping outside the sheet does not close it. Closing is left to the button callbacks or
        // to code that holds the dialog.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Binds each string to a row and owns the 0/1 selection list, whose indexes match the item
     * list.
     */
    static class DialogListAdapter extends RecyclerView.Adapter<ViewHolder> {

        List<String> items;
        List<Integer> selectPos;
        OnItemClickListener onItemClickListener;
        OnCheckChangeListener onCheckChangeListener;

        /**
         * Adds one entry per item, all 1 or all 0 depending on isCheckAll. It also puts the new
         * list in the static field, replacing whatever an earlier adapter stored there.
         */
        public DialogListAdapter(List<String> items, boolean isCheckAll) {
            this.items = items;
            this.selectPos = new ArrayList<>();
            BottomListDialog.selectPos = this.selectPos;
            for (int i = 0; i < items.size(); i++) {
                if (isCheckAll) {
                    selectPos.add(1);
                } else {
                    selectPos.add(0);
                }
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }

        public void setOnCheckChangeListener(OnCheckChangeListener listener) {
            this.onCheckChangeListener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bottom_list_dialog_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.tv_text.setText(items.get(position));
            // An entry of 1 selects the checked image, and any other value selects the normal one.
            boolean isSelect = selectPos.get(position) == 1;
            Log.i(TAG, items.get(position) + " " + isSelect);

            if (isSelect) {
                holder.cb.setImageResource(R.mipmap.ic_cb_check);
            } else {
                holder.cb.setImageResource(R.mipmap.ic_cb_normal);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the entry, so 0 becomes 1 and 1 becomes 0. The check listener runs
                    // first and receives the whole live list, then the item listener receives the
                    // row's string and index.
                    selectPos.set(position, selectPos.get(position) == 1 ? 0 : 1);
                    if (onCheckChangeListener != null) {
                        onCheckChangeListener.onCheck(selectPos);
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(items.get(position), position);
                    }

                    // Rebinds every row, so each image matches the updated list.
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null item list gives an empty list instead of an exception.
            return items != null ? items.size() : 0;
        }
    }

    /**
     * Holds the row's text view and its checkbox image, looked up once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_text;
        ImageView cb;

        public ViewHolder(View itemView) {
            super(itemView);
            cb = (ImageView) itemView.findViewById(R.id.cb);
            tv_text = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    /**
     * Receives the row's string, typed as Object, and its index.
     */
    public interface OnItemClickListener {
        void onClick(Object item, int pos);
    }

    public interface OnConfirmClickListener {
        void onClick(BottomListDialog dialog);
    }

    public interface OnCancelClickListener {
        void onClick(BottomListDialog dialog);
    }

    /**
     * Receives the adapter's live selection list: one entry per item, 1 for checked and 0 for
     * unchecked.
     */
    public interface OnCheckChangeListener {
        void onCheck(List<Integer> selectPos);
    }

    /**
     * Returns this dialog's own selection, whichever dialog last created an adapter.
     */
    public List<Integer> getSelectResult() {
        return selectResult;
    }
}
