/*
 * Lists ECG events by their abnormality text and lets the user pick one event type at a time.
 * selectedEventType holds the chosen type, or -1 when nothing is picked. A tap picks the row's
 * type, or clears it if it is already picked, then redraws every row so the check mark follows and
 * tells the listener which event was tapped and whether a pick now exists. Matching is by type,
 * not position, so every row sharing the picked type shows the mark.
 */
package com.obvifen.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvifen.R;
import com.obvifen.localdb.model.EcgEvent;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.EcgUtil;

import java.util.ArrayList;
import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {

    public interface OnItemClickListener  {
        void onClick(EcgEvent eventType, boolean enable);
    }
    OnItemClickListener itemClickListener;

    /**
     * Starts empty, and setAbnormalList appends to it; two calls with 3 events each give 6 rows.
     */
    List<EcgEvent> events = new ArrayList<>();
    int selectedEventType = -1;

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public ImageView iv_select;

        public ViewHolder(View view, int viewType) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv_event);
            iv_select = (ImageView) view.findViewById(R.id.iv_select);
        }
    }

    @Override
    public EventsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_item, parent, false);
        return new EventsAdapter.ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final EventsAdapter.ViewHolder holder, final int position) {
        // The event type is a boxed short, unboxed here to look up its display text.
        String eventType = EcgUtil.getAbnormalText(LienBaseApplication.getApplicationContext(),
                events.get(position).getEventtype().shortValue());
        holder.tv.setText(eventType);
        if (selectedEventType == events.get(position).getEventtype().shortValue()) {
            holder.iv_select.setVisibility(View.VISIBLE);
            holder.iv_select.setImageResource(R.mipmap.check);
        } else {
            holder.iv_select.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with 5 picked, tapping a type-5 row sets -1 and reports enable false,
                // and tapping a type-7 row sets 7 and reports true.
                short eventType = events.get(position).getEventtype();
                if (eventType == selectedEventType) {//取消选择
                    selectedEventType = -1;
                } else {//选择操作
                    selectedEventType = eventType;
                }
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onClick(events.get(position), selectedEventType != -1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = events != null ? events.size() : 0;
        return count;
    }

    public void setAbnormalList(List<EcgEvent> list) {
        // A null list is ignored, with no redraw.
        if (list!= null) {
            events.addAll(list);
            notifyDataSetChanged();
        }
    }
}
