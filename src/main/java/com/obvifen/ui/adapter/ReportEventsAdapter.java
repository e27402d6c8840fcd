/*
 * Lists the abnormal ECG events of a report, each row showing the event type text from EcgUtil and
 * the absolute time at which the event occurred. That time is the begin time given to
 * setEcgBeginTime plus the event's offset, so the begin time should be set before rows are bound,
 * or times count from 0. Tapping a row marks it as selected, rebinds all rows so that only it has
 * the selected background, and passes the event to the optional click listener.
 */
package com.obvifen.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvifen.R;
import com.obvifen.localdb.model.EcgEvent;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.EcgUtil;
import com.obvifen.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays the abnormal ECG events of a report.
 */
public class ReportEventsAdapter extends RecyclerView.Adapter<ReportEventsAdapter.ViewHolder> {
    /**
     * The adapter owns this list: setAbnormalList refills it instead of keeping the caller's list.
     */
    List<EcgEvent> events=new ArrayList<>();
    /**
     * -1 matches no row, so nothing is highlighted until the first tap. It holds a position, not
     * an event, so it stays at the same index when the list is replaced.
     */
    int selectPos = -1;
    private long ecgBeginTime;

    public void setEcgBeginTime(long time){
        ecgBeginTime=time;
    }

    public void setOnItemClickListener(OnItemClickListener lis){
        itemClickListener=lis;
    }

    OnItemClickListener itemClickListener;

    public interface OnItemClickListener{
        void onClick(EcgEvent event);
    }

    @Override
    public ReportEventsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_event_item, parent, false);
        return new ViewHolder(view,viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String event=EcgUtil.getAbnormalText(LienBaseApplication.getApplicationContext(),events.get(position).getEventtype().shortValue());
        String eventTime=getEventTime(events.get(position).getInitoffset().intValue());
        holder.tv_event_name.setText(event);
        holder.tv_time.setText(eventTime);
        // Both branches set a background because holders are recycled and would otherwise keep a
        // stale highlight.
        if (position == selectPos) {
            holder.itemView.setBackgroundResource(R.drawable.report_event_item_select_bg);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.report_event_item_bg);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPos = position;
                // A full refresh is needed so that the row selected earlier loses its highlight.
                notifyDataSetChanged();
                if (itemClickListener!=null){
                    itemClickListener.onClick(events.get(position));
                }
            }
        });
    }

    /**
     * Adds the offset to the begin time in the unit both share; for example, a begin time of 1000
     * and an offset of 250 format the value 1250.
     */
    private String getEventTime(long initOffset) {
        return TimeUtils.formatFullDateTime((ecgBeginTime+initOffset));
    }

    @Override
    public int getItemCount() {
        return events!=null?events.size():0;
    }

    public void setAbnormalList(List<EcgEvent> list){
        // A null list simply clears the rows.
        events.clear();
        if (list!=null){
            events.addAll(list);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_event_name;
        public TextView tv_time;

        public ViewHolder(View view,int viewType) {
            super(view);
            tv_event_name = (TextView) view.findViewById(R.id.tv_event_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
