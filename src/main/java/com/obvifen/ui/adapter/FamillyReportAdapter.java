/*
 * Binds a caller-supplied list of FamillyItem reports into report_item rows showing fraction,
 * suggestion and date, and passes a tapped item to DetailReportListener. The adapter keeps the
 * list reference it was given, and setFamillyItemList appends into that same list without
 * notifying the adapter, so the caller must trigger a refresh before new rows appear.
 */
package com.obvifen.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvifen.R;
import com.obvifen.model.FamillyItem;

import java.util.List;

public class FamillyReportAdapter extends RecyclerView.Adapter<FamillyReportAdapter.FamillyReportHolder>{
    private List<FamillyItem> famillyItemList;
    DetailReportListener mlistener;

    /**
     * The list must be non-null, because getItemCount and setFamillyItemList use it without a
     * check; the listener may be null, and then taps do nothing.
     */
    public FamillyReportAdapter(List<FamillyItem> famillyItemList, DetailReportListener listener) {
        this.famillyItemList = famillyItemList;
        this.mlistener = listener;
    }

    public interface DetailReportListener {
        void onClick(FamillyItem famillyItem);
    }

    @Override
    public FamillyReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_item, parent, false);
        FamillyReportHolder holder = new FamillyReportHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final FamillyReportHolder holder, int position) {
        //绑定数据
        final FamillyItem famillyItem = famillyItemList.get(position);
        // The holder keeps its current item so code holding the holder can reach the bound report.
        holder.famillyItem = famillyItem;
        holder.tv_fraction.setText(famillyItem.fraction);
        holder.tv_suggestion.setText(famillyItem.suggestion);
        holder.tv_date.setText(famillyItem.date);

        // mView is the whole row, so a tap anywhere on it counts.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mlistener != null) {
                    mlistener.onClick(famillyItem);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return famillyItemList.size();
    }

    public void setFamillyItemList(List<FamillyItem> list) {
        famillyItemList.addAll(list);
    }

    public class FamillyReportHolder extends RecyclerView.ViewHolder {
        public FamillyItem famillyItem;
        public TextView tv_fraction;
        public TextView tv_suggestion;
        public TextView tv_date;
        public TextView tv_detail;
        public View mView;

        public FamillyReportHolder(View view) {
            super(view);
            this.mView = view;
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_suggestion = (TextView) mView.findViewById(R.id.tv_suggestion);
            tv_fraction = (TextView) mView.findViewById(R.id.tv_fraction);
        }
    }
}
