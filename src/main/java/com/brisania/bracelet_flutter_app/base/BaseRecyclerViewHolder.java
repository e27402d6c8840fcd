package com.brisania.bracelet_flutter_app.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder used by BaseRecyclerAdapter; rows look their views up from itemView.
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keeps no view references, so each bind does its own findViewById.
     */
    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
