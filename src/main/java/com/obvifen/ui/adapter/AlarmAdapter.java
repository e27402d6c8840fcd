/*
 * Backs a ListView of alarm settings in which each row shows an alarm name, an on/off switch image
 * driven by the caller's isOff array, a speaker icon for voice-alarm state and, on two rows, a
 * heart-rate limit. The name list is fixed at construction by AppPrefs.isVip: 23 names for VIP and
 * 7 otherwise, so the same row index means a different alarm in each mode, and the position checks
 * in getView follow that. A switch tap flips isOff in place through SwitchListener, and a speaker
 * tap calls AlarmVoiceUtil.enableVoiceAlarm on the shared AlarmSettingModel; both then redraw
 * every row.
 */
package com.obvifen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.model.AlarmSettingModel;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AlarmVoiceUtil;
import com.obvifen.utils.AppPrefs;

public class AlarmAdapter extends BaseAdapter {
    public static String TAG = AlarmAdapter.class.getSimpleName();
    /**
     * The caller's array, changed in place by switch taps; true shows the switch open. It needs at
     * least getCount() entries, because getView reads isOff[i] for each row.
     */
    private boolean[] isOff;
    private Context mContext;
    String[] alarmNames;
    AlarmSettingModel alarmSettingModel;
    /**
     * Set to the row of the most recently tapped switch.
     */
    private int currentPosition = 0;
    public AlarmAdapter(Context context, boolean[] isOff) {
        this.isOff = isOff;
        this.mContext = context;
        // getView checks isVip again, so its per-index rules assume the status matches the name
        // list built here.
        if (AppPrefs.isVip(context)) {
            alarmNames = new String[] {
                    mContext.getResources().getString(R.string.tingbo),
                    mContext.getResources().getString(R.string.shichan_shisu),
                    mContext.getResources().getString(R.string.xindongguosu),
                    mContext.getResources().getString(R.string.xindongguohuan),
                    mContext.getResources().getString(R.string.shixingguosu),
                    mContext.getResources().getString(R.string.shixingguohuan),
                    mContext.getResources().getString(R.string.feichixuxingshisu),
                    mContext.getResources().getString(R.string.shixingjielv),
                    mContext.getResources().getString(R.string.duolianfashizao),
                    mContext.getResources().getString(R.string.shixingchengdui),
                    mContext.getResources().getString(R.string.duixingpvcs),
                    mContext.getResources().getString(R.string.shixingerlianlv),
                    mContext.getResources().getString(R.string.shixingsanlianlv),
                    mContext.getResources().getString(R.string.shixingdanfa),
                    mContext.getResources().getString(R.string.xinlvbuqi),
                    mContext.getResources().getString(R.string.fangchan),
                    mContext.getResources().getString(R.string.zanting),
                    mContext.getResources().getString(R.string.loubo),
                    mContext.getResources().getString(R.string.ganzhishibai),
                    mContext.getResources().getString(R.string.shuchushibai),
                    mContext.getResources().getString(R.string.duohuoshibai),
                    mContext.getResources().getString(R.string.sttaigao),
                    mContext.getResources().getString(R.string.styadi)
            };
        }else {
            alarmNames = new String[] {
                    mContext.getResources().getString(R.string.xindongguosu),
                    mContext.getResources().getString(R.string.xindongguohuan),
                    mContext.getResources().getString(R.string.xinlvbuqi),
                    mContext.getResources().getString(R.string.fangchan),
                    mContext.getResources().getString(R.string.shixingdanfa),
                    mContext.getResources().getString(R.string.zanting),
                    mContext.getResources().getString(R.string.loubo)
            };
        }
        // Fetched once and shared by every row's speaker handler, so voice changes go straight to
        // this model.
        alarmSettingModel = LienBaseApplication.getInstance().getAlarmSettingModel();
    }

    @Override
    public int getCount() {
        return alarmNames.length;
    }

    @Override
    public Object getItem(int i) {
        return alarmNames[i];
    }

    @Override
    public long getItemId(int i) {
        return  i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        if (view == null) {
            // Rows are inflated without a parent and then reused through the holder stored in the
            // tag.
            view = LayoutInflater.from(mContext).inflate(R.layout.alarm_setting_item_layout, null);
            holder = new ViewHolder();
            holder.alarmSwitchBtn = (ImageView) view.findViewById(R.id.alarm_switch_btn);
            holder.alarmName = (TextView) view.findViewById(R.id.alarm_name);
            holder.iv_sound_state = (ImageView) view.findViewById(R.id.iv_sound_state);
            holder.tv_heart_rate = (TextView) view.findViewById(R.id.tv_heart_rate);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //设置文字内容
        holder.tv_heart_rate.setVisibility(View.GONE);
        holder.alarmSwitchBtn.setImageAlpha(255);
        holder.alarmName.setText(alarmNames[i]);

        // Open means the open image and a visible speaker; closed means the closed image and an
        // INVISIBLE speaker, which still keeps its space in the row.
        if (isOff[i]) {
            holder.alarmSwitchBtn.setImageResource(R.drawable.btn_h_open);
            holder.iv_sound_state.setVisibility(View.VISIBLE);
        } else {
            holder.alarmSwitchBtn.setImageResource(R.drawable.btn_close);
            holder.iv_sound_state.setVisibility(View.INVISIBLE);
        }
        // A listener is attached to every row and then removed for the first two VIP rows below.
        holder.alarmSwitchBtn.setOnClickListener(new SwitchListener(i,
                holder.alarmSwitchBtn));

        if (AppPrefs.isVip(mContext)) {
            // In VIP mode rows 0 and 1 get a switch at alpha 90 with no listener, so they cannot
            // be toggled from this list.
            if (i == 0 || i == 1) {
                holder.alarmSwitchBtn.setImageAlpha(90);
                holder.alarmSwitchBtn.setOnClickListener(null);
            }
            // The same two name resources sit at 2 and 3 in the VIP list and at 0 and 1 in the
            // other list, so the max and min heart rate always show beside the same two alarms.
            if (i == 2 || i == 3) {
                holder.tv_heart_rate.setVisibility(View.VISIBLE);
                if (i == 2) {
                    holder.tv_heart_rate.setText(String.valueOf(LienBaseApplication.getInstance().getHeartRateMax()));
                }else if (i == 3){
                    holder.tv_heart_rate.setText(String.valueOf(LienBaseApplication.getInstance().getHeartRateMin()));
                }
            }
        }else {
            if (i == 0 || i == 1) {
                holder.tv_heart_rate.setVisibility(View.VISIBLE);
                if (i == 0) {
                    holder.tv_heart_rate.setText(String.valueOf(LienBaseApplication.getInstance().getHeartRateMax()));
                }else if (i == 1){
                    holder.tv_heart_rate.setText(String.valueOf(LienBaseApplication.getInstance().getHeartRateMin()));
                }
            }
        }

        // The index passed is the row position in whichever name list is active, not a fixed alarm
        // id.
        if (AlarmVoiceUtil.isVoiceAlarmEnabled(alarmSettingModel, i)) {
            holder.iv_sound_state.setImageResource(R.drawable.ic_sound_open);
        } else {
            holder.iv_sound_state.setImageResource(R.drawable.ic_sound_close);
        }
        holder.iv_sound_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls enableVoiceAlarm on each tap; the redraw then reads the state again
                // through isVoiceAlarmEnabled to pick the icon.
                AlarmVoiceUtil.enableVoiceAlarm(alarmSettingModel, i);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Keeps the row position and the switch image it was bound with, so a tap can update that
     * image at once.
     */
    class SwitchListener implements View.OnClickListener {
        private ImageView isSwitchBtn;
        private int position;

        public SwitchListener(int position, ImageView isSwitchBtn) {
            this.position = position;
            this.isSwitchBtn = isSwitchBtn;
        }

        @Override
        public void onClick(View view) {
            currentPosition = position;
            // The id check limits the toggle to the switch view this listener was attached to.
            if (view.getId() == R.id.alarm_switch_btn) {
                // Example: isOff[4] true becomes false and shows btn_close; the redraw then hides
                // that row's speaker as well.
                if (isOff[currentPosition]) {
                    this.isSwitchBtn.setImageResource(R.drawable.btn_close);
                    isOff[currentPosition] = false;
                } else {
                    this.isSwitchBtn.setImageResource(R.drawable.btn_h_open);
                    isOff[currentPosition] = true;
                }
                AlarmAdapter.this.notifyDataSetChanged();
            }
        }
    }

    class ViewHolder {
        ImageView alarmSwitchBtn;
        TextView alarmName;
        ImageView iv_edit;
        ImageView iv_sound_state;
        TextView tv_heart_rate;
    }
}
