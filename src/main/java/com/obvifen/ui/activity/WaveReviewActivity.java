/*
 * Shows a recorded ECG in landscape full screen so it can be played back, paused, replayed and
 * stepped through by event. On create it reads the record id from the intent, fetches the record
 * through EcgDataService and hands the parsed EcgDataModel to ReviewWaveView. It also loads the
 * stored events for that id into a list shared with a popup event picker. Picking an event makes
 * the wave view select that event type and relabels the previous and next buttons, and clearing
 * the pick goes back to page labels. All user input goes through the single onClick dispatcher.
 */
package com.obvifen.ui.activity;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvifen.R;
import com.obvifen.localdb.action.EcgEventOpe;
import com.obvifen.localdb.model.EcgEvent;
import com.obvifen.model.EcgDataModel;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.EcgDataService;
import com.obvifen.ui.adapter.EventsAdapter;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.component.ReviewWaveView;
import com.obvifen.utils.DividerItemDecoration;
import com.obvifen.utils.EcgUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.ToastUtils2;
import com.umeng.socialize.utils.ContextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WaveReviewActivity extends BaseActivity implements View.OnClickListener {
    ImageView iv_play, iv_pause, iv_replay;
    private ImageView iv_back;
    ReviewWaveView reviewWaveView;
    String TAG = "WaveReviewActivity";
    TextView tv_event;
    //pre/next event
    TextView tv_pre, tv_next;
    private RecyclerView rv_events;
    private RelativeLayout rl_tool;
    private PopupWindow pw;
    private LinearLayoutManager linearLayoutManager;
    private EventsAdapter eventsAdapter;
    // for EcgDataService Report Id
    private long ecgId;
    EcgDataModel ecgDataModel;
    private UserModel userModel;
    private LinearLayout ll_ecg;
    private final boolean[] isfinished = {false};
    private int min_num = 0;
    /**
     * Holds at most one event per abnormal label; initPoP hands this same list to the adapter, so
     * queryEvents has to fill it before initPoP runs.
     */
    private List<EcgEvent> events = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this has to come ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wave_review);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        reviewWaveView = (ReviewWaveView) findViewById(R.id.waveView);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_pause = (ImageView) findViewById(R.id.iv_pause);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rv_events = findViewById(R.id.rv_events);
        rl_tool = (RelativeLayout) findViewById(R.id.rl_tool);
        tv_event = findViewById(R.id.tv_event);
        tv_pre = findViewById(R.id.tv_pre);
        tv_next = findViewById(R.id.tv_next);
        iv_replay = findViewById(R.id.iv_replay);
        linearLayoutManager = new LinearLayoutManager(ContextUtil.getContext());
        userModel = LienBaseApplication.getInstance().getUserModel();
        // A missing extra gives -1, and the check below then skips the network fetch for any id
        // that is zero or negative.
        ecgId = getIntent().getLongExtra("EcgId", -1);
        Log.d(TAG, "onCreate ecgId=" + ecgId);
        if (ecgId > 0) {
            getEcgData();
        }
        iv_back.setOnClickListener(this);
        tv_pre.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_pause.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_event.setOnClickListener(this);
        iv_replay.setOnClickListener(this);
        // Runs after tv_event is looked up, because it may hide that view, and before initPoP,
        // which reads the list it fills.
        queryEvents(ecgId);
        reviewWaveView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        reviewWaveView.setLimitListener(new ReviewWaveView.OnLimitListener() {
            @Override
            public void onStartLimit() {
                ToastUtils2.showToastThrottled(WaveReviewActivity.this, getString(R.string.no_more));
            }

            @Override
            public void onEndLimit() {
                ToastUtils2.showToastThrottled(WaveReviewActivity.this, getString(R.string.no_more));
            }
        });
        reviewWaveView.setOnPlayListener(new ReviewWaveView.OnPlayListener() {
            @Override
            public void onPlayFinish() {
                // Posting to the UI thread lets the buttons be changed whatever thread the wave
                // view reports the end of playback from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils2.showToastThrottled(WaveReviewActivity.this, getString(R.string.no_more));
                        // At the end of the recording only replay stays visible.
                        iv_play.setVisibility(View.GONE);
                        iv_pause.setVisibility(View.GONE);
                        iv_replay.setVisibility(View.VISIBLE);
                        reviewWaveView.pause();
                    }
                });
            }

            @Override
            public void onPlaying() {

            }
        });
        reviewWaveView.setOnEventChangeListener(new ReviewWaveView.OnEventChangeListener() {
            @Override
            public void onEventChangeBegin() {
                ToastUtils2.showToastThrottled(WaveReviewActivity.this, getString(R.string.no_more));
            }

            @Override
            public void onEventChangeEnd() {
                ToastUtils2.showToastThrottled(WaveReviewActivity.this, getString(R.string.no_more));
            }
        });
        // Built last so the adapter gets the event list after queryEvents has filled it.
        initPoP();
    }

    /**
     * Swaps the arrow on the event label, then opens the popup under it.
     */
    private void showEventList() {
        Drawable drawable = getResources().getDrawable(R.mipmap.wave_pull_dow);
        tv_event.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        showPopupWindow();
    }

    private void hidEventList() {
        Drawable drawable = getResources().getDrawable(R.mipmap.wave_pull_up);
        tv_event.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        pw.dismiss();
    }

    /**
     * Inflates the popup list, binds it to the events list and builds the PopupWindow once, so
     * later taps only show or dismiss it.
     */
    private void initPoP() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_list, null);
        RecyclerView rv_events = (RecyclerView) contentView.findViewById(R.id.rv_events);
        rv_events.setLayoutManager(linearLayoutManager);
        rv_events.addItemDecoration(new DividerItemDecoration(this, 0, 1, getResources().getColor(R.color.result_view)));
        eventsAdapter = new EventsAdapter();
        rv_events.setAdapter(eventsAdapter);
        eventsAdapter.setAbnormalList(events);
        pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setTouchable(true);
        // Outside taps do not close the popup, so it is closed by tapping the event label again.
        pw.setOutsideTouchable(false);
        pw.setAnimationStyle(R.style.pop_animation);

        // Resets the arrow however the popup is closed, not only through hidEventList.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = getResources().getDrawable(R.mipmap.wave_pull_up);
                tv_event.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        });
        eventsAdapter.setOnItemClickListener(new EventsAdapter.OnItemClickListener() {
            @Override
            public void onClick(EcgEvent ecgEvent, boolean isSelected) {
                // A selected item switches the wave view to that event type and labels the buttons
                // for event stepping; a deselected item clears the selection and goes back to page
                // labels.
                if (isSelected) {
                    reviewWaveView.selectEvents(ecgEvent.getEventtype());
                    tv_event.setText(EcgUtil.getAbnormalText(LienBaseApplication.getApplicationContext(), ecgEvent.getEventtype()));
                    tv_pre.setText(R.string.pre_event);
                    tv_next.setText(R.string.next_event);
                } else {
                    // -1 clears the event selection
                    reviewWaveView.selectEvents((short) -1);
                    tv_event.setText(R.string.review_event);
                    tv_pre.setText(R.string.pre_page);
                    tv_next.setText(R.string.next_page);
                }
            }
        });
    }

    private void showPopupWindow() {
        pw.showAsDropDown(tv_event, 0, (int) getResources().getDimension(R.dimen.event_list_marginTop));
    }

    /**
     * Fetches the record for ecgId without blocking; the wave view only gets data once this
     * callback succeeds.
     */
    private void getEcgData() {
        new EcgDataService(this).getAuditState(ecgId, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                // An empty response leaves the wave view without data and is only logged.
                if (!TextUtils.isEmpty(result.value.toString())) {
                    String json = result.value.toString();
                    Gson gson = new Gson();
                    ecgDataModel = gson.fromJson(json, EcgDataModel.class);
                    // The wave view reference is set to null in onDestroy, so a reply that arrives
                    // after the screen is gone is dropped.
                    if (reviewWaveView != null) {
                        reviewWaveView.setData(ecgDataModel);
                    }
                } else {
                    Log.e(TAG, "获取报告列表为空");
                }
            }


            @Override
            public void onFailure(String msg, Throwable t) {
                LogUtil.saveLog(ReportDetailActivity.class, null, "getAuditState", "fail");
                ToastUtils2.showToast(WaveReviewActivity.this, getString(R.string.request_report_detail_fail));
                // With no record there is nothing to review, so the screen closes after the toast.
                finish();
                Log.e(TAG, "获取报告列表失败");
            }
        });
    }

    /**
     * The play, pause and replay branches each leave exactly one of the three controls visible,
     * matching the state of the wave view.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pre) {
            reviewWaveView.seekToPreEvent();
        } else if (v.getId() == R.id.tv_next) {
            reviewWaveView.seekToNextEvent();
        } else if (v.getId() == R.id.iv_play) {
            reviewWaveView.play();
            iv_play.setVisibility(View.GONE);
            iv_pause.setVisibility(View.VISIBLE);
            iv_replay.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_pause) {
            reviewWaveView.pause();
            iv_play.setVisibility(View.VISIBLE);
            iv_pause.setVisibility(View.GONE);
            iv_replay.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_replay) {
            reviewWaveView.replay();
            iv_play.setVisibility(View.GONE);
            iv_pause.setVisibility(View.VISIBLE);
            iv_replay.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_event) {
            // The event label toggles the popup on its current state.
            if (pw.isShowing()) {
                hidEventList();
            } else {
                showEventList();
            }
        }
    }

    /**
     * Reloads the stored events for the id, keeping the first event of each label in the order the
     * query returns them, and hides the event label when none are left.
     */
    private void queryEvents(long ecgId) {
        events.clear();
        List<EcgEvent> ecgEvents = EcgEventOpe.queryPhysiologicalEvents(ecgId);
        // keep only the first event of each abnormal type
        Set set = new HashSet();
        for (EcgEvent ecgEvent : ecgEvents) {
            // For example, events of types A, A, B give two entries, the first A and then B; two
            // types that map to the same label also count as one.
            if (set.add(EcgUtil.getAbnormalText(LienBaseApplication.getApplicationContext(), ecgEvent.getEventtype()))) {
                events.add(ecgEvent);
            }
        }
        if (events.size() == 0) {
            tv_event.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the view reference is what the null check in the fetch callback tests.
        if (reviewWaveView != null) {
            reviewWaveView = null;
        }
        Log.i(TAG, "onDestroy");
    }
}
