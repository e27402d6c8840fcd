/*
 * Shows sleep breathing events as a three-column table of begin time, end time and duration, with
 * a header row built from string resources at index 0. setList copies the given events in after
 * that header, so table row i holds input event i-1. The header uses 14sp text and event rows use
 * 13sp.
 */
package com.obvifen.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvifen.R;
import com.obvifen.model.SleepBreath;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays sleep breathing events, preceded by a header row.
 */
public class SleepBreathAdapter extends RecyclerView.Adapter<SleepBreathAdapter.ViewHolder> {
    private List<SleepBreath> list =new ArrayList<>();
    /**
     * Used only to read the header strings; it must be non-null before setList receives a
     * non-empty list.
     */
    Context ctx;

    public SleepBreathAdapter(Context ctx){
        this.ctx=ctx;
    }



    public void setList(List<SleepBreath> list) {
        this.list.clear();
        // The header is added only when there is at least one event, so an empty or null list
        // shows no rows rather than a lone header. For example, three events give four rows, with
        // the events at positions 1 to 3.
        if (list!=null&&list.size()>0){
            this.list.add(new SleepBreath(ctx.getResources().getString(R.string.start_time),ctx.getResources().getString(R.string.end_time),ctx.getResources().getString(R.string.duration)));
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public SleepBreathAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sleep_breath_item, parent, false);
        return new SleepBreathAdapter.ViewHolder(view,viewType);
    }

    @Override
    public void onBindViewHolder(final SleepBreathAdapter.ViewHolder holder, final int position) {
        SleepBreath event=list.get(position);
        holder.tv_begin_time.setText(event.beginTime);
        holder.tv_end_time.setText(event.endTime);
        holder.tv_duration.setText(event.duration);
        // Both branches set the size because a holder recycled from the header row would otherwise
        // keep the larger text.
        if (position==0){//抬头
            holder.tv_begin_time.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            holder.tv_end_time.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            holder.tv_duration.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        }else{
            holder.tv_begin_time.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            holder.tv_end_time.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            holder.tv_duration.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        }
    }

    @Override
    public int getItemCount() {
        return list!=null?list.size():0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_begin_time;
        public TextView tv_end_time;
        public TextView tv_duration;

        public ViewHolder(View view,int viewType) {
            super(view);
            tv_begin_time = (TextView) view.findViewById(R.id.tv_begin_time);
            tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
            tv_duration= (TextView) view.findViewById(R.id.tv_duration);
        }
    }
}
