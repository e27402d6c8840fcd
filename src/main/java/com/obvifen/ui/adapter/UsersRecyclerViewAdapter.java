/*
 * Lists users in a RecyclerView. Each row shows a name, a phone number and a fixed avatar. When a
 * row's add button is tapped, the row's UserModel is passed to OnListItemListener. The adapter
 * keeps the list it was given without copying it, and setUsers appends to that same list before a
 * full rebind.
 */
package com.obvifen.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvifen.R;
import com.obvifen.model.UserModel;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link UserModel}
 */
public class UsersRecyclerViewAdapter extends RecyclerView.Adapter<UsersRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the caller's own list, so additions made through setUsers also change the caller's
     * list.
     */
    private final List<UserModel> mValues;
    OnListItemListener mListener;

    public UsersRecyclerViewAdapter(List<UserModel> items, OnListItemListener listener) {
        mValues = items;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // mItem is stored so that the click handler reads the holder's current item at tap time,
        // after any rebinding.
        holder.mItem = mValues.get(position);
        holder.tv_name.setText(mValues.get(position).fullName);
        holder.tv_number.setText(mValues.get(position).phone);
        // Every row gets the same drawable; no per-user image is loaded.
        holder.iv_head.setImageResource(R.drawable.ic_login_user);
        // Only the add button reports taps, not the whole row.
        holder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void setUsers(List<UserModel> list) {
        // Appends rather than replaces, so calling this twice with the same users lists each user
        // twice.
        mValues.addAll(list);
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView iv_head;
        public final TextView tv_name;
        public final TextView tv_number;
        public final TextView tv_add;
        /**
         * The item bound most recently; the add button's click handler reads it.
         */
        public UserModel mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            tv_name = (TextView) view.findViewById(R.id.familly_user_name);
            tv_number = (TextView) view.findViewById(R.id.familly_user_number);
            tv_add = (TextView) view.findViewById(R.id.add_familly_btn);

        }

        @Override
        public String toString() {
            // Appends the displayed name to the default holder description.
            return super.toString() + " '" + tv_name.getText() + "'";
        }
    }

    public interface OnListItemListener {
        void onItemClick(UserModel model);
    }
}
