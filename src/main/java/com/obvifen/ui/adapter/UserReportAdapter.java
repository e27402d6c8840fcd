/*
 * Shows ECG report records in a RecyclerView, or a single placeholder row when there are none.
 * setReportList stores a copy of the list and triggers a full rebind. getItemCount then records in
 * VIEW_TYPE whether the list is null, empty or filled, and getItemViewType reads that field, so
 * the count must be taken before row types are requested. Report rows show level, a score-coloured
 * number, a suggestion and the measurement type, and pass taps to DetailReportListener. The empty
 * row posts a PageEvent on EventBus, and the null-list row calls RefreshListener to retry.
 */
package com.obvifen.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvifen.R;
import com.obvifen.event.PageEvent;
import com.obvifen.model.EcgDataModel;
import com.obvifen.utils.ViewStyleUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "UserReportAdapter";

    private Context mContext;
    private List<EcgDataModel> reportModels;
    /**
     * Mode set by getItemCount: -1 when no list has been loaded, 0 for an empty list, and 1 when
     * there are reports.
     */
    public int VIEW_TYPE;
    /**
     * Receives taps on report rows; when it is null, taps do nothing.
     */
    DetailReportListener mlistener;
    /**
     * Set through setOnRefreshListener; only the retry button of the null-list row uses it.
     */
    RefreshListener refreshListener;


    public UserReportAdapter(Context mContext, DetailReportListener listener) {
        this.mContext = mContext;
        this.mlistener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // With reports, rows get types 1, 2, 3 and so on in blocks of four: positions 0–3 are 1
        // and 4–7 are 2. onCreateViewHolder treats every type of 1 or more as a report row.
        // Otherwise the single row's type is the mode itself, -1 or 0.
        return VIEW_TYPE == 1 ? position / 4 + 1 : VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types of 1 and up arise only from a filled list, -1 from a null list, and the remaining
        // value 0 from an empty list.
        if (viewType >= 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_item, parent, false);
            return new UserReportHolder(view);
        } else if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reflesh, parent, false);
            return new RefreshHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_empty_item, parent, false);
            return new EmptyHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserReportHolder) {
            UserReportHolder myHolder = (UserReportHolder) holder;
            // Report rows are bound only while VIEW_TYPE is 1, which requires a non-empty list, so
            // position indexes reportModels.
            EcgDataModel model = reportModels.get(position);

            Log.e("oooooooo", "json = " + model.toString());
            myHolder.model = model;
            // The number shows level, while its colour below is chosen from score.
            myHolder.tv_fraction.setText(String.valueOf(model.level));

            // 修改分数的颜色
            if (model.score != null && model.score > 85) {
                myHolder.tv_fraction.setTextColor(mContext.getResources().getColor(R.color.score_blue));
            } else if (model.score != null && model.score > 70) {
                myHolder.tv_fraction.setTextColor(mContext.getResources().getColor(R.color.score_green));
            } else {
                myHolder.tv_fraction.setTextColor(mContext.getResources().getColor(R.color.score_red));
            }
            //分数描述
            if (TextUtils.isEmpty(model.scoreDesc)) {
                myHolder.tv_suggestion.setText(mContext.getResources().getString(R.string.data_analysing));
            } else {
                myHolder.tv_suggestion.setText(model.scoreDesc);
            }
            myHolder.tv_date.setText(model.timebegin);
            // Type values other than 1, 2 and 3 leave type_msg unchanged.
            if (model.type == 1) {
                myHolder.type_msg.setText(mContext.getString(R.string.realtime_measurement_title));
            } else if (model.type == 2) {
                myHolder.type_msg.setText(mContext.getString(R.string.fast_measurement));
            } else if (model.type == 3) {
                myHolder.type_msg.setText(R.string.offline_measuremwnt);
            }
            //处理离线数据的上传
            if (model.type == 3) {
                if (model.status == 1 || model.status == 2 ||  model.status == 11) {
                    myHolder.tv_fraction.setText("--");
                    myHolder.tv_suggestion.setText(R.string.data_uploading);
                }
                if (model.status == 13) {
                    myHolder.tv_fraction.setText("--");
                    myHolder.tv_suggestion.setText(R.string.data_analysing);
                }
            }
            // A missing or zero score also blanks the number. For non-offline records with id
            // 100000 or above, the suggestion is forced to the analysing text even when scoreDesc
            // was set. This step runs last, so it overrides the earlier branches.
            if (model.score == null || model.score.intValue() == 0) {
                myHolder.tv_fraction.setText("--");
                if (model.id >= 100000 && model.type != 3) {
                    myHolder.tv_suggestion.setText(mContext.getResources().getString(R.string.data_analysing));
                }
            }
            // mlistener is read when the tap happens, not when the row is bound.
            myHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mlistener != null) {
                        // Offline records without a score do not open.
                        if (model.type == 3 && (model.score == null || model.score.intValue() == 0)) {
                            return;
                        }
                        mlistener.onClick(model);
                    }
                }
            });
        } else if (holder instanceof EmptyHolder) {
            EmptyHolder myHolder = (EmptyHolder) holder;
            myHolder.bt_measure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts PageEvent(0) to subscribers on the default EventBus; the adapter does
                    // not handle this event itself.
                    EventBus.getDefault().post(new PageEvent(0));
                }
            });
            //应用按钮样式
            ViewStyleUtils.applyLoginButtonBackground(myHolder.bt_measure);
        } else if (holder instanceof RefreshHolder) {

            RefreshHolder myHolder = (RefreshHolder) holder;
            myHolder.bt_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "重试");
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }

                }
            });
            //应用按钮样式
            ViewStyleUtils.applyLoginButtonBackground(myHolder.bt_refresh);
        }
    }

    /**
     * 设置为item的数量
     */
    @Override
    public int getItemCount() {
        // A null list yields one retry row. Setting VIEW_TYPE here is what getItemViewType relies
        // on.
        if (reportModels == null) {
            VIEW_TYPE = -1;
            return 1;
        }
        if (reportModels.size() > 0) {
            VIEW_TYPE = 1;
            return reportModels.size();
        }
        // An empty list yields one row offering a new measurement.
        VIEW_TYPE = 0;
        return 1;
    }


    /**
     * 构造自己的holder
     */
    public class UserReportHolder extends RecyclerView.ViewHolder {

        public View mView;
        /**
         * Reset on every bind to the record currently shown.
         */
        public EcgDataModel model;
        public TextView tv_date;
        public TextView tv_suggestion;
        public TextView tv_fraction;
        public TextView type_msg;
        public TextView tv_append;

        public UserReportHolder(View v) {
            super(v);
            this.mView = v;
            tv_date = (TextView) v.findViewById(R.id.tv_date);
            tv_suggestion = (TextView) mView.findViewById(R.id.tv_suggestion);
            tv_fraction = (TextView) mView.findViewById(R.id.tv_fraction);
            type_msg = (TextView) mView.findViewById(R.id.type_msg);
            tv_append = (TextView) mView.findViewById(R.id.tv_append);
        }
    }


    public class EmptyHolder extends RecyclerView.ViewHolder {
        public Button bt_measure;

        public EmptyHolder(View itemView) {
            super(itemView);
            bt_measure = itemView.findViewById(R.id.bt_measure);
        }
    }

    public class RefreshHolder extends RecyclerView.ViewHolder {
        public TextView tv_refresh;
        public Button bt_refresh;

        public RefreshHolder(View itemView) {
            super(itemView);
            tv_refresh = itemView.findViewById(R.id.tv_request_again);
            bt_refresh = itemView.findViewById(R.id.bt_refresh);

        }
    }

    /**
     * 加载数据
     */
    public void setReportList(List<EcgDataModel> list) {
        if (list != null) {
            // Copies the caller's list into a new ArrayList, so later changes to the caller's list
            // do not reach the adapter until this method is called again.
            reportModels = new ArrayList<>();
            reportModels.addAll(list);
        } else {
            // Null is kept as a separate state, so getItemCount shows the retry row rather than
            // the empty row.
            reportModels = null;
        }
        Log.i(TAG, "reportModels " + reportModels);
        // Triggers a full rebind; getItemCount derives VIEW_TYPE again from the new list.
        notifyDataSetChanged();
    }


    /**
     * Called with the record of a tapped report row, except for offline records without a score.
     */
    public interface DetailReportListener {

        void onClick(EcgDataModel model);
    }


    /**
     * Called when the retry button of the null-list row is tapped.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
}
