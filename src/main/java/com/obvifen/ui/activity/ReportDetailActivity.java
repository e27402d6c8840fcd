/*
 * Shows one ECG report. It first reads a locally stored report summary for the record id. It then
 * asks the server for the report itself, for heart-rate statistics from the doctor's result or the
 * total statistic, and for abnormal events. For vip records of type 1 or 3 it also fetches OSA and
 * HRV result files from OSS. Each response lands in a callback that fills shared fields such as
 * ecgDataModel, serverEvent and the abnormal lists, then calls a show method that picks local or
 * server values depending on whether the status is 3 or 4. Optional sections sit in ViewStubs that
 * are inflated at most once, and raw ECG bytes come from a cache file or a download before being
 * filtered for the wave view.
 */
package com.obvifen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mivatia.ecg.Ecg;
import com.mivatia.ecg.EcgParameters;
import com.mivatia.ecg.StatisticElement;
import com.obvifen.R;
import com.obvifen.localdb.action.EcgEventOpe;
import com.obvifen.localdb.action.StatisticTotalOpe;
import com.obvifen.localdb.model.DBStatisticTotal;
import com.obvifen.localdb.model.EcgEvent;
import com.obvifen.model.AppInfoModel;
import com.obvifen.model.EcgDataModel;
import com.obvifen.model.EcgRecordEvent;
import com.obvifen.model.HRVModel;
import com.obvifen.model.OSAModel;
import com.obvifen.model.SleepBreath;
import com.obvifen.model.UserModel;
import com.obvifen.oss.OssUploader;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.EcgDataService;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.adapter.AbnormalAdapter;
import com.obvifen.ui.adapter.ReportEventsAdapter;
import com.obvifen.ui.adapter.SleepBreathAdapter;
import com.obvifen.ui.component.FractionCircleView;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.component.LimitRecyclerView;
import com.obvifen.ui.component.ReportWaveView;
import com.obvifen.ui.dialog.BottomListDialog;
import com.obvifen.utils.ApkUtils;
import com.obvifen.utils.DividerItemDecoration;
import com.obvifen.utils.EcgResultParser;
import com.obvifen.utils.FileUtil;
import com.obvifen.utils.ImageUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.TimeUtils;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One onClick handles the title buttons, the expand toggle, the conclusion retry and the full-wave
 * button by switching on the view id.
 */
public class ReportDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ReportDetailActivity";

    private ImageView iv_left, iv_right;
    private TextView tv_title_name, tv_right;
    private UserModel userModel;
    /**
     * Server report parsed in requestData. It is null until the first successful response, and
     * updateView, showHeartRate, showAbnormal, inflateEventListView, parseOSA and filterEcgData
     * all read it, so they must only run after that callback.
     */
    EcgDataModel ecgDataModel;
    /**
     * Physiological events read back from the local database after getEvent stores the server
     * events. It is written on a worker thread and then read on the UI thread in
     * inflateEventListView.
     */
    List<EcgEvent> ecgEventList;
    /**
     * Adapter for the abnormal-name grid. It stays null until inflateAbnormalView runs, and
     * parseOSA checks for that before asking it to refresh.
     */
    AbnormalAdapter adapter;

    private FractionCircleView cv;
    private ReportEventsAdapter eventsAdapter;
    private SleepBreathAdapter sleepBreathAdapter;
    private TextView tv_doctor;
    private TextView tv_doctor_conclusion;
    private TextView tv_conclusion;
    private TextView tv_extend;
    private LinearLayout ll_detail;
    private ImageView iv_full;
    private LimitRecyclerView rv_event;
    private RecyclerView rv_abnormal;
    private RecyclerView rv_osa;
    private TextView tv_total_time;
    private TextView tv_period;
    private TextView tv_av_heart_rate;
    private TextView tv_max_heart_rate;
    private TextView tv_min_heart_rate;
    ReportWaveView review_wave;
    private QMUITipDialog loadingDialog;
    /**
     * Each ViewStub field stays null until its inflate method first runs. After that it is the
     * marker that makes the same method return early, so each section is built only once.
     */
    ViewStub vs_conclusion;
    ViewStub vs_event_list;
    ViewStub vs_abnormal;
    ViewStub vs_hrv;
    ViewStub vs_osa;
    private TextView tv_nn_rr;
    private TextView tv_sdnn;
    private TextView tv_pnn20;
    private TextView tv_avnn;
    private TextView tv_rmssd;
    private TextView tv_pnn50;
    private TextView tv_tot_pwr, tv_score, tv_score_tx;
    private TextView tv_lf;
    private TextView tv_lf_hf;
    private TextView tv_vlf;
    private TextView tv_hf;
    private TextView tv_ssd_index;
    private TextView tv_ulf_pwr;
    private TextView tv_sdann;
    private TextView tv_record_id;
    private ShareAction mShareAction;

    /**
     * Record id from the launching intent, read as an int extra defaulting to 0 and widened to
     * long. It is the key for local queries, server requests, OSS downloads and the cache file
     * name.
     */
    long ecgId;
    EcgDataService ecgDataService;
    /**
     * Rebuilt and configured on each filterEcgData call.
     */
    Ecg ecg;
    private HashSet<String> abnormalSet;
    private String[] localAbnormalsArray;
    private TextView refresh_hint_msg;
    /**
     * Kept so that onDestroy can cancel a file read that is still running.
     */
    WaveAsyncTask asyncTask;
    /**
     * Names of the server abnormal events. A set is used so that an event type adds its name only
     * once, however many events share it. requestData clears it before each getEvent.
     */
    HashSet<String> serverAbnormalList = new HashSet<>();
    /**
     * List copy of serverAbnormalList that is handed to the abnormal adapter. parseOSA may also
     * append the OSA label to it.
     */
    ArrayList<String> serverAbnormals = new ArrayList<>();
    /**
     * Abnormal names taken from the local report text in getLocalReport. They are preferred over
     * the server names while the report is unreviewed.
     */
    ArrayList<String> localAbnormalList = new ArrayList<>();
    /**
     * Local statistics parsed from the saved report JSON. While the report is unreviewed, its
     * ListHR replaces the server heart rates in showHeartRate.
     */
    private StatisticElement strEvent = null;
    /**
     * First element of the doctor result or, when that result is an empty array, of the total
     * statistic. It stays null until one of them parses.
     */
    StatisticElement serverEvent = null;
    /**
     * Locally saved report text. It stays empty when no local row exists, so showConclusion then
     * falls back to the server conclusion.
     */
    private String local_conclusion = "";
    String abnormalText = "";
    UMShareListener mShareListener;
    /**
     * Share text, link, icon and title, filled only by getShareInfo from the server's share array.
     */
    String share_content, share_url, share_icon, share_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        Intent intent = getIntent();
        userModel = LienBaseApplication.getInstance().getUserModel();
        // A missing extra gives id 0, and that value is still used for every lookup below.
        ecgId = intent.getIntExtra("ecgId", 0);
        Log.d(TAG, "Report EcgId " + ecgId);
        initView();
        // Local data must be read before requestData, because the server callbacks compare against
        // local_conclusion, localAbnormalList and strEvent when choosing what to show.
        getLocalReport(ecgId);
        // Must exist before requestData and getShareCode, which both use it.
        ecgDataService = new EcgDataService(this);
        requestData();
        // Fetches the share code asynchronously. shareMiniProgram refuses to share until it has
        // arrived.
        getShareCode();
        // The listener holds this activity only weakly, so pending share callbacks do not keep it
        // reachable.
        mShareListener = new CustomShareListener(this);
        // Share board listing five platforms; picking one runs the callback below.
        mShareAction = new ShareAction(this).setDisplayList(
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // For WeChat, QQ and Sina, a missing app gets a toast and the share stops
                        // here. QZONE has no install check and goes straight on to sharing.
                        if ((share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) &&
                                !ApkUtils.isPackageInstalled(getApplicationContext(), "com.tencent.mm")) {
                            Toast.makeText(ReportDetailActivity.this, R.string.wechat_not_install, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else if ((share_media == SHARE_MEDIA.QQ) && !ApkUtils.isPackageInstalled(getApplicationContext(), "com.tencent.mobileqq")) {
                            Toast.makeText(ReportDetailActivity.this, R.string.qq_not_install, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else if ((share_media == SHARE_MEDIA.SINA) && !ApkUtils.isPackageInstalled(getApplicationContext(), "com.sina.weibo")) {
                            Toast.makeText(ReportDetailActivity.this, R.string.sina_not_install, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The shared item is a web page with a fixed address, the app icon as
                        // thumbnail and a localized title and description. A new ShareAction sends
                        // it to the chosen platform and reports the outcome to mShareListener.
                        UMWeb web = new UMWeb("https://shop.example/showcase/homepage");
                        UMImage image = new UMImage(ReportDetailActivity.this, R.drawable.lien_app_icon);
                        web.setTitle(getString(R.string.share_report_title));//标题
                        web.setThumb(image);  //缩略图
                        web.setDescription(getString(R.string.share_report_description));//描述
                        new ShareAction(ReportDetailActivity.this).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();
                    }
                });
    }

    /**
     * Looks up only the views that always exist and wires their clicks. Views inside ViewStubs are
     * looked up after inflation, since findViewById returns null for them before that.
     */
    private void initView() {
        initTitleBar();
        cv = findViewById(R.id.cv);
        ll_detail = findViewById(R.id.ll_detail);
        review_wave = findViewById(R.id.review_wave);
        tv_conclusion = findViewById(R.id.tv_conclusion);
        tv_extend = findViewById(R.id.tv_extend);
        tv_total_time = findViewById(R.id.tv_total_time);
        tv_period = findViewById(R.id.tv_period);
        tv_av_heart_rate = findViewById(R.id.tv_av_heart_rate);
        tv_max_heart_rate = findViewById(R.id.tv_max_heart_rate);
        tv_min_heart_rate = findViewById(R.id.tv_min_heart_rate);
        tv_score = findViewById(R.id.tv_score);
        refresh_hint_msg = findViewById(R.id.refresh_hint_msg);
        iv_full = findViewById(R.id.iv_full);
        tv_record_id = findViewById(R.id.tv_record_id);
        tv_extend.setOnClickListener(this);
        iv_full.setOnClickListener(this);

        // Setting a listener makes the wave view clickable; this one does nothing with the click.
        review_wave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initTitleBar() {
        iv_left = findViewById(R.id.iv_left);
        tv_title_name = findViewById(R.id.tv_title_name);
        iv_right = findViewById(R.id.iv_right);
        tv_right = findViewById(R.id.tv_right);
        tv_title_name.setText(R.string.report_detail_title);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        // Applies the shared title-bar styling to the container, the back icon and the title text.
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }

    /**
     * Fills in the score, time span, period and record id from ecgDataModel, then shows the
     * conclusion. It is called from requestData's success callback right after parsing.
     */
    final void updateView() {
        String timebegin = ecgDataModel.timebegin;
        String timeend = ecgDataModel.timeend;
        String doctorId = String.valueOf(ecgDataModel.monitordoctorid); // 判断是否有医生
        String temp = ecgDataModel.conclusiony;
        //获取评分
        float score = ecgDataModel.score;
        // score / 1 equals score, so this branch runs when the score is zero or the description is
        // empty. It shows a tappable prompt instead of a result.
        if ((score / 1 == 0) || TextUtils.isEmpty(ecgDataModel.scoreDesc)) {
            String strShow = getString(R.string.score_des);
            SpannableStringBuilder builder = new SpannableStringBuilder(strShow);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.score_blue));
            // Colors characters 13 and 14 of the score_des text. That string must be at least 15
            // characters long, or setSpan throws.
            builder.setSpan(redSpan, 13, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_conclusion.setText(builder);
            // While there is no score, tapping the conclusion re-runs requestData through onClick.
            // The other branch removes this listener.
            tv_conclusion.setOnClickListener(this);
            refresh_hint_msg.setVisibility(View.VISIBLE);
        }
        else {
            cv.setText(ecgDataModel.score);
            // Color bands: above 85 is blue, above 70 up to 85 is green, and anything else is red.
            // For example, a score of 80 fails the first test and passes the second, so it is
            // green.
            if (ecgDataModel.score > 85) {
                tv_score.setTextColor(getResources().getColor(R.color.score_blue));
            } else if (ecgDataModel.score > 70) {
                tv_score.setTextColor(getResources().getColor(R.color.score_green));
            } else {
                tv_score.setTextColor(getResources().getColor(R.color.score_red));
            }
            // The level text is set only for a positive score; otherwise tv_score keeps whatever
            // it showed before.
            if (ecgDataModel.score > 0)
                tv_score.setText(String.valueOf(ecgDataModel.level));
            tv_conclusion.setText(ecgDataModel.scoreDesc);
            tv_conclusion.setOnClickListener(null);
            refresh_hint_msg.setVisibility(View.GONE);
        }
        // Both timebegin and timeend must match this pattern. A parse failure skips every text set
        // below and also skips showConclusion.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTime, totalTime;
        try {
            Date dateBegin = format.parse(timebegin);
            Date dateEnd = timeend == null ? null : format.parse(timeend);
            long totalMillis = 0;
            // Type 2 records always show a 30-second span from the start time, whatever timeend
            // holds.
            if (ecgDataModel.type == 2) {
                endTime = TimeUtils.formatSlashDateTime(dateBegin.getTime() + 30000); // 30秒
                totalTime = TimeUtils.formatDuration(30);
            } else if (dateEnd != null) {
                endTime = TimeUtils.formatSlashDateTime(dateEnd.getTime());
                totalMillis = dateEnd.getTime() - dateBegin.getTime();
                totalTime = TimeUtils.formatDuration(totalMillis/1000);
            } else {
                endTime = TimeUtils.formatSlashDateTime(dateBegin.getTime() + 30000); // 30秒
                totalTime = TimeUtils.formatDuration(30);
            }
            tv_total_time.setText(getString(R.string.measure_total_time) + totalTime);
            // The period text joins the raw timebegin and timeend strings around the localized
            // separator.
            tv_period.setText(timebegin + getString(R.string.measure_period) + timeend);
            tv_record_id.setText(getString(R.string.report_id, String.valueOf(ecgDataModel.id)));


            // Reached only when both times have parsed.
            showConclusion();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session timing for Umeng analytics. onPause ends both, so the two calls must
        // stay paired.
        MobclickAgent.onPageStart(getClass().getName()); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_left) {
            finish();
        } else if (id == R.id.tv_extend) {
            // Each tap toggles the detail block and swaps the label and arrow icon to match its
            // new visibility.
            if (ll_detail.isShown()) {
                ll_detail.setVisibility(View.GONE);
                tv_extend.setText(R.string.expand_report);
                tv_extend.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
            }else {
                ll_detail.setVisibility(View.VISIBLE);
                tv_extend.setText(R.string.close_report);
                tv_extend.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
            }
        } else if (id == R.id.iv_right) {
            // The title's right icon opens the grid share sheet.
            showBottomSheet();
        } else if (id == R.id.tv_conclusion) {
            // Reachable only while the no-score prompt is shown, because updateView removes this
            // listener once a score exists.
            requestData();
        } else if (id == R.id.iv_full) {
            // Opens the full wave review for the same record; the extra key "EcgId" carries the
            // long id.
            Intent intent2 = new Intent(this, WaveReviewActivity.class);
            intent2.putExtra("EcgId", ecgId);
            startActivity(intent2);
        }
    }

    /**
     * Stores the server's share code in shareCode as a string. On failure it only logs, which
     * leaves shareCode null, so shareMiniProgram shows its invalid-code toast.
     */
    private void getShareCode() {
        ecgDataService.getShareCode((int) ecgId, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                shareCode = result.value.toString();
                Log.d(TAG, "获取的激活码" + shareCode);
            }

            @Override
            public void onFailure(String errMsg, Throwable error) {
                Log.e(TAG, "获取激活码失败" + errMsg);
            }
        });
    }

    /**
     * Sends a mini program card to a WeChat chat. The page path carries shareCode and reveal,
     * which is the concatenated indices of the profile fields chosen in showShareDialog.
     */
    final void shareMiniProgram() {
        if (TextUtils.isEmpty(shareCode)) {
            Toast.makeText(ReportDetailActivity.this, "无效分享码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: share code abc with selections 0, 2 and 4 gives the query
        // source=appShare&shareCode=abc&reveal=024.
        String path = "pages/detail/detail?source=appShare&shareCode=" + shareCode + "&reveal=" + reveal;
        Log.i(TAG, "分享路径：" + path);
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINIPROGRAM_ORIGINAL_ID";  // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = getString(R.string.share_report_description);
        msg.description = getString(R.string.share_report_description);

        // The thumbnail is decoded from a drawable and converted to PNG bytes before it is
        // attached to the message.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_mini_program);

        msg.thumbData = ImageUtil.toPngBytes(thumb, true);

        // The request carries a unique transaction id and the chat-session scene. It is sent
        // through the app-wide API object held by LienBaseApplication.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  //分享到会话
        LienBaseApplication.getInstance().api.sendReq(req);
    }

    /**
     * Makes the id unique by appending the current millisecond clock. For example, type
     * miniProgram at clock 1234 gives miniProgram1234; a null type gives just the clock value.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Grid sheet with a single item tagged 0. The click handler reads that tag to choose the
     * action, so any new item needs its own tag and branch.
     */
    private void showBottomSheet() {
        QMUIBottomSheet sheet = new QMUIBottomSheet.BottomGridSheetBuilder(this).addItem(R.drawable.umeng_socialize_wechat,
                getString(R.string.share_report_wx), 0, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView) {
                        dialog.dismiss();
                        // The tag is the third addItem argument and is unboxed here, so it must be
                        // an Integer.
                        int tag = (int) itemView.getTag();
                        if (tag == 0) {
                            // Sharing goes through WeChat, so the field selector opens only if
                            // that app is installed.
                            if (ApkUtils.isPackageInstalled(getApplicationContext(), "com.tencent.mm")) {
                                showShareDialog();
                            } else {
                                Toast.makeText(ReportDetailActivity.this, R.string.wechat_not_install, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .setAddCancelBtn(true).setCancelText(getString(R.string.cancel))
                .build();
        sheet.setTitle("分享报告");
        sheet.show();
    }

    /**
     * Reads the first stored statistic row for the record, if there is one. With no row, every
     * local field keeps its default: strEvent stays null, the conclusion stays empty and the
     * abnormal list stays empty.
     */
    private void getLocalReport(long ecgId) {
        List<DBStatisticTotal> totalList = StatisticTotalOpe.queryForRecordId(ecgId);
        if (totalList.size() > 0) {
            DBStatisticTotal total = totalList.get(0);
            Gson gson = new Gson();
            // The saved total statistic is JSON for a StatisticElement. Its ListHR supplies the
            // local heart rates used in showHeartRate.
            strEvent = gson.fromJson(total.getTotalStatistic(), StatisticElement.class);
            local_conclusion = total.getReportContent();
            String reportStr = "";
            if (total != null) {
                reportStr = total.toString();
                Log.d(TAG, "本地报告数据" + reportStr);
            }
            abnormalText = total.getAbnormal();
            // The abnormal text is a bracketed list separated by comma and space; stripping the
            // first and last characters and splitting gives the names. For example, "[A, B]"
            // becomes "A, B", then A and B. Text of two characters or fewer, such as "[]", is
            // skipped.
            if (!TextUtils.isEmpty(abnormalText) && abnormalText.length() > 2) {
                String str = abnormalText.substring(1, abnormalText.length() -1);
                localAbnormalsArray = str.split(", ");
                ArrayList<String> abnormalTextList = new ArrayList<>(Arrays.asList(localAbnormalsArray));
                localAbnormalList.addAll(abnormalTextList);
            }
        }
    }

    /**
     * Each call creates a new dialog and replaces the reference, so dismissLoadingDialog closes
     * the most recently shown one.
     */
    private void showLoadingDialog() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.data_logining))
                .create();
        loadingDialog.show();
    }

    /**
     * Dismisses only a dialog that is showing, then clears the reference, so later calls do
     * nothing. showServerWave and WaveAsyncTask call it on every outcome.
     */
    final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Digits of the selected disclosure indices, rebuilt on each check change and on confirm, and
     * read by shareMiniProgram.
     */
    String reveal;
    /**
     * Share code from getShareCode; null until that request succeeds.
     */
    String shareCode;

    /**
     * Lists five profile fields that the recipient may see. Each check change rebuilds reveal from
     * the selected indices, and confirm rebuilds it once more before sending the mini program
     * share.
     */
    final void showShareDialog() {
        List<String> shareList = new ArrayList<>();
        shareList.add(getString(R.string.name));
        shareList.add(getString(R.string.sex));
        shareList.add(getString(R.string.age));
        shareList.add(getString(R.string.pace_state));
        shareList.add(getString(R.string.past_medical_history));

        BottomListDialog.Builder builder = new BottomListDialog.Builder(this);
            builder.setTitle(R.string.share_title)
                    .addItemList(shareList)
                    .setCancelClickListener(R.string.cancel, new BottomListDialog.OnCancelClickListener() {

                        @Override
                        public void onClick(BottomListDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(R.string.confirm, new BottomListDialog.OnConfirmClickListener() {
                        @Override
                        public void onClick(BottomListDialog dialog) {
                            StringBuilder sb = new StringBuilder();
                            List<Integer> listSelect = dialog.getSelectResult();
                            // Indices are appended with no separator; for example, selections [1,
                            // 3] produce "13".
                            for (Integer i : listSelect) {
                                sb.append(i);
                            }
                            reveal = sb.toString();
                            Log.i(TAG, "分享：" + reveal);
                            shareMiniProgram();
                            dialog.dismiss();
                        }
                    })
                    .setOnCheckChangeListener(new BottomListDialog.OnCheckChangeListener() {
                                                  @Override
                                                  public void onCheck(List<Integer> listSelect) {
                                                      StringBuilder sb = new StringBuilder();
                                                      for (Integer i : listSelect) {
                                                          sb.append(i);
                                                      }
                                                      reveal = sb.toString();
                                                      Log.i(TAG, "选择分享：" + reveal);
                                                  }
                                              }
                    ).checkAll(true);
        builder.create().show();
    }

    /**
     * Fetches share text, link and icon from the app-info endpoint into the share fields. The
     * share array must hold at least three entries in that order, and the title is a fixed string.
     */
    private void getShareInfo() {
        Context ctx = this;
        UserService userService = new UserService(ctx);
        userService.getAPPInfo(new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                AppInfoModel appInfomodel = result.convertTo(AppInfoModel.class);
                String share_str[] = appInfomodel.share;
                share_content = share_str[0];
                share_url = share_str[1];
                share_icon = share_str[2];
                share_title = "你的心脏真的健康吗？";
            }

            @Override
            public void onFailure(String errMsg, Throwable error) {
                LogUtil.saveLog(ReportDetailActivity.class, null, "getShareInfo", "fail");
                Log.e(TAG,"获取分享地址失败 "+errMsg);
                error.printStackTrace();
            }
        });
    }

    /**
     * 获取报告详情，逻辑在回调里
     */
    private void requestData(){
        // On success, starts every dependent request in the order below. The requests may finish
        // in any order, so each callback redraws only its own part of the screen.
        ecgDataService.getAuditState(ecgId, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                // An empty body only logs and leaves the screen as it is.
                String resultStr= result.value.toString();
                if (!TextUtils.isEmpty(resultStr)){
                    Gson gson = new Gson();
                    // Must be set before every call below, since they all read it.
                    ecgDataModel = gson.fromJson(resultStr,EcgDataModel.class);
                    updateView();
                    //下载原始心电数据，在回调里解析
                    showWave();
                    //获取服务器心率
                    getHearRate();
                    // Both server abnormal collections are cleared before getEvent refills them,
                    // so a repeat request from the conclusion tap does not keep old names.
                    // Sections whose stub is already inflated are not redrawn by a repeat request.
                    serverAbnormalList.clear();
                    serverAbnormals.clear();
                    //获取服务器异常事件，在回调里解析
                    getEvent();
                    // OSA and HRV result files are fetched only for vip records of type 1 or 3.
                    if (ecgDataModel != null && ecgDataModel.vip
                            && (ecgDataModel.type == 1 || ecgDataModel.type == 3)) {
                        getOSA();
                        getHRVFile();
                    }
                }else {
                    Log.e(TAG,"获取报告列表为空");
                    return;
                }

            }

            @Override
            public void onFailure(String errMsg, Throwable error) {
                // Failure logs, shows a toast and closes the screen.
                LogUtil.saveLog(ReportDetailActivity.class, null, "getAuditState", "fail");
                ToastUtils2.showToast(ReportDetailActivity.this, getString(R.string.request_report_detail_fail));
                finish();
                Log.e(TAG, "获取报告列表失败");
            }
        });
    }

    /**
     * Gets heart-rate statistics, using the doctor's result when one exists and the total
     * statistic otherwise. The first JSON array element is stored as serverEvent before
     * showHeartRate decides what to display. If the doctor request fails, nothing is shown by this
     * method.
     */
    final void getHearRate() {
        ecgDataService.getDoctorResult(ecgId, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result response) {
                String result;

                Log.e(TAG, "getDoctorResult success var1======" + response.value.toString());
                // A body of exactly "[]" means there is no doctor result.
                if (response.value.toString().equals("[]")) {
                    //没有医生审核结果，取统计结果
                    ecgDataService.getTotalStatistic(ecgId, new ResponseCallback<AsynClient.Result>() {
                        @Override
                        public void onSuccess(AsynClient.Result result) {
                            String jsonStr;

                            try {
                                String resultStr = result.value.toString();

                                // Only bodies of at least 10 characters are parsed; shorter ones,
                                // such as "[]", leave serverEvent as it was.
                                if (resultStr.length() >= 10) {
                                    JSONArray JSONObject = new JSONArray(resultStr);
                                    jsonStr = JSONObject.getJSONObject(0).toString();
                                    Gson gson = new Gson();
                                    serverEvent = gson.fromJson(jsonStr, StatisticElement.class);
                                    Log.e(TAG, "serverEvent json " + jsonStr);

                                    Log.e(TAG, "getTotalStatistic nMeanHR=" + serverEvent.ListHR.nMeanHR + ",nMaxHR=" + serverEvent.ListHR.nMaxHR + ",nMinHR=" + serverEvent.ListHR.nMinHR);
                                    // The finally block still runs after this return, so
                                    // showHeartRate is called on the parsed path as well. On the
                                    // short-body path it runs twice, setting the same text both
                                    // times.
                                    return;
                                }
                                showHeartRate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                showHeartRate();
                            }
                        }

                        @Override
                        public void onFailure(String errMsg, Throwable error) {
                            Log.e(TAG, "getTotalStatistic fail " + errMsg);
                            // Falls back to the ecgDataModel values or the local statistics.
                            showHeartRate();
                        }
                    });
                }
                else {
                    try {
                        // The doctor result is a JSON array and only its first object is read. A
                        // parse error skips showHeartRate on this path.
                        JSONArray JSONObject = new JSONArray(response.value.toString());
                        result = JSONObject.getJSONObject(0).toString();
                        Gson gson = new Gson();
                        serverEvent = gson.fromJson(result, StatisticElement.class);

                        Log.e(TAG, "医生审核修改过的心率 nMeanHR=" + serverEvent.ListHR.nMeanHR + ",nMaxHR=" + serverEvent.ListHR.nMaxHR + ",nMinHR=" + serverEvent.ListHR.nMinHR);
                        showHeartRate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                Log.e(TAG, "getDoctorResult fail" + s);
            }
        });

    }

    /**
     * Turns the server events into display names and caches the events locally. The names go to
     * showAbnormal immediately, while a new thread writes the events to the database, reloads them
     * and inflates the event list on the UI thread if any are found.
     */
    final void getEvent() {
        ecgDataService.getEvent(ecgId, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                String eventJson = result.value.toString();
                JsonParser jsonParser = new JsonParser();
                JsonArray jsonElements = jsonParser.parse(eventJson).getAsJsonArray();
                Gson gson = new Gson();
                List eventList = new ArrayList<>();
                // Event type n maps to entry n - 1 of heart_abnormal for n from 1 to 34; for
                // example, type 5 adds event[4]. Other types are still stored but add no name, and
                // the array needs at least 34 entries.
                String event[] = getResources().getStringArray(R.array.heart_abnormal);
                for (JsonElement element : jsonElements) {
                    EcgRecordEvent ev = gson.fromJson(element, EcgRecordEvent.class);
                    eventList.add(ev);
                    if(ev.getEventtype() == 1) {
                        serverAbnormalList.add(event[0]);
                    }
                    else if(ev.getEventtype() == 2) {
                        serverAbnormalList.add(event[1]);
                    }
                    else if(ev.getEventtype() == 3) {
                        serverAbnormalList.add(event[2]);
                    }
                    else if(ev.getEventtype() == 4) {
                        serverAbnormalList.add(event[3]);
                    }
                    else if(ev.getEventtype() == 5) {
                        serverAbnormalList.add(event[4]);
                    }
                    else if(ev.getEventtype() == 6) {
                        serverAbnormalList.add(event[5]);
                    }
                    else if(ev.getEventtype() == 7) {
                        serverAbnormalList.add(event[6]);
                    }
                    else if(ev.getEventtype() == 8) {
                        serverAbnormalList.add(event[7]);
                    }
                    else if(ev.getEventtype() == 9) {
                        serverAbnormalList.add(event[8]);
                    }
                    else if(ev.getEventtype() == 10) {
                        serverAbnormalList.add(event[9]);
                    }
                    else if(ev.getEventtype() == 11) {
                        serverAbnormalList.add(event[10]);
                    }
                    else if(ev.getEventtype() == 12) {
                        serverAbnormalList.add(event[11]);
                    }
                    else if(ev.getEventtype() == 13) {
                        serverAbnormalList.add(event[12]);
                    }
                    else if(ev.getEventtype() == 14) {
                        serverAbnormalList.add(event[13]);
                    }
                    else if(ev.getEventtype() == 15) {
                        serverAbnormalList.add(event[14]);
                    }
                    else if(ev.getEventtype() == 16) {
                        serverAbnormalList.add(event[15]);
                    }
                    else if(ev.getEventtype() == 17) {
                        serverAbnormalList.add(event[16]);
                    }
                    else if(ev.getEventtype() == 18) {
                        serverAbnormalList.add(event[17]);
                    }
                    else if(ev.getEventtype() == 19) {
                        serverAbnormalList.add(event[18]);
                    }
                    else if(ev.getEventtype() == 20) {
                        serverAbnormalList.add(event[19]);
                    }
                    else if(ev.getEventtype() == 21) {
                        serverAbnormalList.add(event[20]);
                    }
                    else if(ev.getEventtype() == 22) {
                        serverAbnormalList.add(event[21]);
                    }
                    else if(ev.getEventtype() == 23) {
                        serverAbnormalList.add(event[22]);
                    }
                    else if(ev.getEventtype() == 24) {
                        serverAbnormalList.add(event[23]);
                    }
                    else if(ev.getEventtype() == 25) {
                        serverAbnormalList.add(event[24]);
                    }
                    else if(ev.getEventtype() == 26) {
                        serverAbnormalList.add(event[25]);
                    }
                    else if(ev.getEventtype() == 27) {
                        serverAbnormalList.add(event[26]);
                    }
                    else if(ev.getEventtype() == 28) {
                        serverAbnormalList.add(event[27]);
                    }
                    else if(ev.getEventtype() == 29) {
                        serverAbnormalList.add(event[28]);
                    }
                    else if(ev.getEventtype() == 30) {
                        serverAbnormalList.add(event[29]);
                    }
                    else if(ev.getEventtype() == 31) {
                        serverAbnormalList.add(event[30]);
                    }
                    else if(ev.getEventtype() == 32) {
                        serverAbnormalList.add(event[31]);
                    }
                    else if(ev.getEventtype() == 33) {
                        serverAbnormalList.add(event[32]);
                    }
                    else if(ev.getEventtype() == 34) {
                        serverAbnormalList.add(event[33]);
                    }
                }

                // Stores every parsed event, then reads back the physiological ones. ecgEventList
                // is set on this thread and then used on the UI thread after runOnUiThread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Log.i(TAG, "保存事件到数据库" + eventList.size());
                        EcgEventOpe.insertEventList(eventList, ecgId);
                        Log.i(TAG, "保存事件结束");
                        ecgEventList = EcgEventOpe.queryPhysiologicalEvents(ecgId);
                        Log.i(TAG,"读取事件 " + ecgEventList.size());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ecgEventList != null && ecgEventList.size() > 0) {
                                    inflateEventListView();
                                }
                            }
                        });
                    }
                };
                thread.start();
                // The copy is taken from the set right after the thread starts; the thread does
                // not touch these collections.
                ArrayList<String> tmpList = new ArrayList<>(serverAbnormalList);
                serverAbnormals.addAll(tmpList);
                Log.i(TAG, "获取服务器异常成功 " + serverAbnormals);
                // Called on both success and failure, so the local list can still appear when the
                // server call fails.
                showAbnormal();
            }

            @Override
            public void onFailure(String errMsg, Throwable error) {
                LogUtil.saveLog(ReportDetailActivity.class, null, "getAuditState getEvent", "fail");
                Log.e(TAG, "获取服务器事件失败");
                showAbnormal();
                error.printStackTrace();
            }
        });
    }

    /**
     * Inflates the event list once. Making a ViewStub visible inflates it, and rv_event can only
     * be found after that.
     */
    final void inflateEventListView() {
        if (vs_event_list != null) {
            return;
        }
        vs_event_list = findViewById(R.id.vs_event_list);
        vs_event_list.setVisibility(View.VISIBLE);


        rv_event = findViewById(R.id.rv_event);
        rv_event.setLayoutManager(new LinearLayoutManager(this));
        rv_event.addItemDecoration(new DividerItemDecoration(this, 0,
                (int) getResources().getDimension(R.dimen.event_list_divider_height), getResources().getColor(R.color.colorwhite)));
        eventsAdapter = new ReportEventsAdapter();
        rv_event.setAdapter(eventsAdapter);
        // With more than three events, the list height is capped at event_list_height.
        if(ecgEventList.size() > 3) rv_event.setMaxHeight((int) getResources().getDimension(R.dimen.event_list_height));
        eventsAdapter.setOnItemClickListener(new ReportEventsAdapter.OnItemClickListener() {
            @Override
            public void onClick(EcgEvent event) {
                // Tapping an event asks the wave view to select that event.
                review_wave.selectEvents(event);
            }
        });

        // The adapter receives the record start time in milliseconds along with the events.
        eventsAdapter.setEcgBeginTime(TimeUtils.parseMillis(ecgDataModel.timebegin));
        eventsAdapter.setAbnormalList(ecgEventList);
    }

   /**
    * Status 3 or 4 counts as reviewed and uses only the server conclusion. Otherwise the local
    * report text is used, and the server conclusion only when the local one is empty; nothing is
    * inflated when the chosen text is empty.
    */
   private void  showConclusion() {
       String conclusion = ecgDataModel.conclusiony;
       if (ecgDataModel.status == 3 || ecgDataModel.status == 4) {
           if (!TextUtils.isEmpty(conclusion)) {
               inflateConclusionView(conclusion);
               Log.i(TAG, "医生已审核，取服务器结论");
           }
       }
       else {
           if (!TextUtils.isEmpty(local_conclusion)) {
               inflateConclusionView(local_conclusion);
               Log.i(TAG, "医生未审核，取本地结论");
           }
           else{
               if (!TextUtils.isEmpty(conclusion)) {
                   inflateConclusionView(conclusion);
                   Log.i(TAG, "医生未审核，本地结论为空，取服务器结论");
               }
           }
       }
    }

    /**
     * Inflates once, so the first conclusion shown stays even if a later call passes different
     * text.
     */
    private void inflateConclusionView(String conclusion) {
        if (vs_conclusion != null) {
            return;
        }
        vs_conclusion = findViewById(R.id.vs_conclusion);
        vs_conclusion.inflate();

        tv_doctor = findViewById(R.id.tv_doctor);
        tv_doctor_conclusion = findViewById(R.id.tv_doctor_conclusion);
        tv_doctor_conclusion.setText(conclusion);
        // The doctor label appears only for vip records with status 4.
        if (ecgDataModel.vip && ecgDataModel.status == 4)
        {
            tv_doctor.setVisibility(View.VISIBLE);
            tv_doctor.setText(getString(R.string.doctor_review));
        }
    }

    /**
     * Picks average, maximum and minimum one at a time: a positive serverEvent value first, then a
     * positive ecgDataModel value, else "--". For an unreviewed report with local ListHR, all
     * three are replaced by local values, with "--" for any value that is not positive. For
     * example, status 1 with a local mean of 72 and a local max of 0 shows "72" and "--" even if
     * the server had a maximum.
     */
    final void showHeartRate(){
        String average_heartRate = "--", max_heartRate = "--", min_heartRate = "--";

        {
            if (serverEvent != null && serverEvent.ListHR.nMeanHR > 0) {
                average_heartRate = String.valueOf(serverEvent.ListHR.nMeanHR);
            }
            else if (ecgDataModel.avgheartrate != null && ecgDataModel.avgheartrate > 0){
                average_heartRate = String.valueOf(ecgDataModel.avgheartrate);
            }
            if (serverEvent != null && serverEvent.ListHR.nMaxHR > 0) {
                max_heartRate = String.valueOf(serverEvent.ListHR.nMaxHR);
            } else if (ecgDataModel.maxheartrate != null && ecgDataModel.maxheartrate > 0){
                max_heartRate = String.valueOf(ecgDataModel.maxheartrate);
            }
            if (serverEvent != null && serverEvent.ListHR.nMinHR > 0) {
                min_heartRate = String.valueOf(serverEvent.ListHR.nMinHR);
            } else if (ecgDataModel.minheartrate != null && ecgDataModel.minheartrate > 0) {
                min_heartRate = String.valueOf(ecgDataModel.minheartrate);
            }
        }
        // Reviewed reports keep the server-derived values chosen above.
        if(ecgDataModel.status == 3 || ecgDataModel.status == 4) {//医生已审核，取服务心率
            Log.i(TAG, "医生已审核，取服务器心率" + "avgheartrate=" + average_heartRate + ",max_heartRate=" + max_heartRate + ",min_heartRate=" + min_heartRate);
        }else {//医生未审核
            if(strEvent != null && strEvent.ListHR != null) {//本地心率不为空
                average_heartRate = (strEvent.ListHR.nMeanHR > 0) ? String.valueOf(strEvent.ListHR.nMeanHR) : "--";
                max_heartRate = (strEvent.ListHR.nMaxHR > 0) ? String.valueOf(strEvent.ListHR.nMaxHR) : "--";
                min_heartRate = (strEvent.ListHR.nMinHR > 0) ? String.valueOf(strEvent.ListHR.nMinHR) : "--";
                Log.i(TAG, "医生未审核，取本地心率" + "avgheartrate=" + average_heartRate + ",max_heartRate=" + max_heartRate + ",min_heartRate=" + min_heartRate);
            }else {//本地心率为空，取服务器心率
                Log.i(TAG, "医生未审核，取服务器心率" + "avgheartrate=" + average_heartRate + ",max_heartRate=" + max_heartRate + ",min_heartRate=" + min_heartRate);
            }
        }
        Log.i(TAG, "avgheartrate=" + average_heartRate + ",max_heartRate=" + max_heartRate + ",min_heartRate=" + min_heartRate);
        tv_av_heart_rate.setText(average_heartRate);//平均心率
        tv_max_heart_rate.setText(max_heartRate);//最大心率
        tv_min_heart_rate.setText(min_heartRate);//最小心率

    }

    /**
     * 已审核展示服务器异常事件，未审核展示本地数据
     */
    final void showAbnormal() {
        // Reviewed reports use only server names and show nothing when there are none. Unreviewed
        // reports use local names, falling back to server names.
        if(ecgDataModel.status == 3 || ecgDataModel.status == 4) {//医生已审核，取服务器异常值
            if (serverAbnormals != null && serverAbnormals.size() > 0) {
                Log.i(TAG, "医生已审核，使用服务器异常事件 size=" + serverAbnormalList.size());
                inflateAbnormalView(serverAbnormals);
            }
        }
        else {//医生未审核，提取报告里面的异常值
            if(localAbnormalList != null && localAbnormalList.size() > 0) {
                Log.i(TAG, "医生未审核，使用本地异常事件 size=" + localAbnormalList.size());
                inflateAbnormalView(localAbnormalList);
            }else {
                if(serverAbnormalList != null && serverAbnormalList.size() > 0) {
                    Log.i(TAG, "医生未审核，且本地没有数据,取服务器异常事件 size=" + serverAbnormalList.size());
                    inflateAbnormalView(serverAbnormals);
                }
            }
        }
    }
    /**
     * Inflates once with a two-column grid. Later changes to the list need a refresh through
     * adapter, as parseOSA does.
     */
    private void inflateAbnormalView(List<String> abnormals) {
        if (vs_abnormal != null) {
            return;
        }
        vs_abnormal = findViewById(R.id.vs_abnormal);
        vs_abnormal.inflate();

        rv_abnormal = findViewById(R.id.rv_abnormal);
        rv_abnormal.setLayoutManager(new GridLayoutManager(this, 2));
        rv_abnormal.addItemDecoration(new DividerItemDecoration(this, 0,
                (int) getResources().getDimension(R.dimen.abnormal_item_diver), -1));
        adapter = new AbnormalAdapter();
        rv_abnormal.setAdapter(adapter);

        adapter.setAbnormalList(abnormals);
    }

    /**
     * Downloads the OSA output for the record, reads it as text in 2048-byte chunks and parses it
     * when it is not empty. Read and request errors are logged and saved, never shown to the user.
     */
    final void getOSA() {
        OssUploader uploader = new OssUploader(this);
        uploader.downloadOsaOutput(ecgId, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                try {
                    InputStream inputStream = result.getObjectContent();
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    StringBuilder sb = new StringBuilder();
                    while ((len = inputStream.read(buffer)) > 0) {
                        // Each chunk is decoded with the platform default charset.
                        sb.append(new String(buffer, 0, len));
                    }

                    String str = sb.toString();
                    Log.i(TAG, "OSA:" + str);
                    if (!TextUtils.isEmpty(str)) {
                        parseOSA(str);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Read result error " + e.getMessage());
                    LogUtil.saveLog(ReportDetailActivity.class, String.valueOf(ecgId), "", "Read OSA error " + e.getMessage());
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Uses the service exception's message when present, otherwise the client
                // exception's.
                String errMsg = serviceException != null ? serviceException.getMessage() : clientException.getMessage();
                Log.e(TAG, "request OSA error " + errMsg);
                LogUtil.saveLog(ReportDetailActivity.class, String.valueOf(ecgId), "", "Request OSA error " + errMsg);
            }
        });
    }

    /**
     * Turns OSA begin and end offsets, in seconds from timebegin, into timed breath entries. For
     * example, begin 120 and end 150 give start + 120000 ms and start + 150000 ms, a duration of
     * 30000 ms. The end list is read at each begin index, so it must be at least as long as the
     * begin list.
     */
    final void parseOSA(String str) {
        OSAModel model = EcgResultParser.parseOsaModel(str);
        if (model == null) {
            return;
        }
        List<Integer> beginList = model.getBeginPos();
        List<Integer> endList = model.getEndPos();
        List<SleepBreath> breathList = new ArrayList<>();
        if (beginList != null && beginList.size() > 0) {
            for (int i = 0; i < beginList.size(); i++) {
                SleepBreath breath = new SleepBreath();
                long beginMillis = TimeUtils.parseMillis(ecgDataModel.timebegin) + beginList.get(i) * 1000;
                long endMillis = TimeUtils.parseMillis(ecgDataModel.timebegin) + endList.get(i) * 1000;
                long duration = endMillis - beginMillis;
                Log.i(TAG, "duration " + duration);
                String durationStr = TimeUtils.formatMillisClock(duration);
                String beginTime = TimeUtils.formatFullDateTime(beginMillis);
                String endTime = TimeUtils.formatFullDateTime(endMillis);
                breath.setEcgId((int)ecgId);
                breath.setBeginTime(beginTime);
                breath.setEndTime(endTime);
                breath.setDuration(durationStr);

                breathList.add(breath);
                Log.i(TAG, "Breath " + breath.toString());
            }

            // Posted to the UI thread because it inflates views and refreshes an adapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (breathList.size() > 0) {
                        inflateOSAView(breathList);
                        String str = getResources().getString(R.string.obstructive_sleep_apnea);
                        // The OSA label is added to each abnormal list only if missing, and then
                        // the abnormal adapter, if one has been created, is told to refresh.
                        if (!localAbnormalList.contains(str)) {
                            localAbnormalList.add(str);
                        }
                        if (!serverAbnormals.contains(str)) {
                            serverAbnormals.add(str);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });


        }
    }

    /**
     * 获取HRV
     */
    final void getHRVFile() {
        // Same download-and-read steps as getOSA, applied to the HRV output; non-empty text goes
        // to parseHRV.
        OssUploader uploader = new OssUploader(this);
        uploader.downloadHrvOutput(ecgId, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                try {
                    InputStream inputStream = result.getObjectContent();
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    StringBuilder sb = new StringBuilder();
                    while ((len = inputStream.read(buffer)) > 0) {
                        sb.append(new String(buffer, 0, len));
                    }

                    String str = sb.toString();
                    Log.i(TAG, "HRV:" + str);
                    if (!TextUtils.isEmpty(str)) {
                        parseHRV(str);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Read result error " + e.getMessage());
                    LogUtil.saveLog(ReportDetailActivity.class, String.valueOf(ecgId), "", "Read HRV error " + e.getMessage());
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                String errMsg = serviceException != null ? serviceException.getMessage() : clientException.getMessage();
                Log.e(TAG, "request OSA error " + errMsg);
                LogUtil.saveLog(ReportDetailActivity.class, String.valueOf(ecgId), "", "Request HRV error " + errMsg);
            }
        });
    }

    /**
     * Returns quietly when parsing yields null; otherwise the HRV section is inflated on the UI
     * thread.
     */
    final void parseHRV(String json) {
        final HRVModel hrvModel = EcgResultParser.parseHrvModel(json);
        if (hrvModel == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inflateHRVView(hrvModel);
            }
        });
    }

    /**
     * Inflates the OSA section once and lists the breaths vertically, with dividers of the grid
     * color between them.
     */
    final void inflateOSAView(List<SleepBreath> breaths) {
        if (vs_osa != null) {
            return;
        }
        vs_osa = findViewById(R.id.vs_osa);
        vs_osa.inflate();

        rv_osa = findViewById(R.id.rv_osa);
        rv_osa.setLayoutManager(new LinearLayoutManager(this));

        rv_osa.addItemDecoration(new DividerItemDecoration(this, 0,
                (int)getResources().getDimension(R.dimen.sleep_breath_grid_height), getResources().getColor(R.color.grid_color1)));
        sleepBreathAdapter = new SleepBreathAdapter(this);

        rv_osa.setAdapter(sleepBreathAdapter);
        sleepBreathAdapter.setList(breaths);
    }

    /**
     * Inflates the HRV section once and formats each metric through its own string resource.
     */
    final void inflateHRVView(HRVModel hrvModel) {
        if (vs_hrv != null) {
            return;
        }
        vs_hrv = findViewById(R.id.vs_hrv);
        vs_hrv.inflate();

        tv_nn_rr = findViewById(R.id.tv_nn_rr);
        tv_sdnn = findViewById(R.id.tv_sdnn);
        tv_pnn20 = findViewById(R.id.tv_pnn20);
        tv_avnn = findViewById(R.id.tv_avnn);
        tv_rmssd = findViewById(R.id.tv_rmssd);
        tv_pnn50 = findViewById(R.id.tv_pnn50);
        tv_tot_pwr = findViewById(R.id.tv_tot_pwr);
        tv_lf = findViewById(R.id.tv_lf);
        tv_lf_hf = findViewById(R.id.tv_lf_hf);
        tv_vlf = findViewById(R.id.tv_vlf);
        tv_hf = findViewById(R.id.tv_hf);
        tv_ssd_index = findViewById(R.id.tv_ssd_index);
        tv_ulf_pwr = findViewById(R.id.tv_ulf_pwr);
        tv_sdann = findViewById(R.id.tv_sdann);

        // Raises the "2" in ms2 and draws it at half size, giving the squared unit appended to
        // each power value.
        SpannableString msp = new SpannableString("ms2");
        msp.setSpan(new SuperscriptSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        msp.setSpan(new RelativeSizeSpan(0.5f), 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        tv_nn_rr.setText(getString(R.string.nn_rr, hrvModel.getNN_RR()));
        tv_sdnn.setText(getString(R.string.sdnn, hrvModel.getSDNN()));
        tv_pnn20.setText(getString(R.string.pnn20, hrvModel.getpNN20()));
        tv_avnn.setText(getString(R.string.avnn, hrvModel.getAVNN()));
        tv_rmssd.setText(getString(R.string.rmssd, hrvModel.getrMSSD()));
        tv_pnn50.setText(getString(R.string.pnn50, hrvModel.getpNN50()));
        tv_tot_pwr.setText(new SpannableStringBuilder(getString(R.string.tot_pwr, hrvModel.getTOT_PWR())).append(msp));
        tv_lf.setText(new SpannableStringBuilder(getString(R.string.lf, hrvModel.getLF_PWR())).append(msp));
        tv_lf_hf.setText(getString(R.string.lf_hf, hrvModel.getLF_HF()));
        tv_vlf.setText(new SpannableStringBuilder(getString(R.string.vlf, hrvModel.getVLF_PWR())).append(msp));
        tv_hf.setText(new SpannableStringBuilder(getString(R.string.hf, hrvModel.getHF_PWR())).append(msp));
        tv_ssd_index.setText(getString(R.string.ssd_index, hrvModel.getSDNNIDX()));
        tv_ulf_pwr.setText(new SpannableStringBuilder(getString(R.string.ulf_pwr, hrvModel.getULF_PWR())).append(msp));
        tv_sdann.setText(getString(R.string.sdann, hrvModel.getSDANN()));
    }

    /**
     * Shows the loading dialog, then reads the raw ECG from the cache file if it exists, otherwise
     * downloads it. Both paths end by dismissing the dialog.
     */
    final void showWave() {
        showLoadingDialog();
        // The path is the external storage root, then ObviFen, then test, then ecgData_ plus the
        // id; for example, id 42 gives ecgData_42.
        String sdData = Environment.getExternalStorageDirectory().getPath() + File.separator
                + "ObviFen" + File.separator
                + "test" + File.separator + "ecgData_" + ecgId;
        File dataFile = new File(sdData);
        if (dataFile.exists()) {
            Log.d(TAG, "本地心率数据文件大小=" + dataFile.length());
            showLocalWave(dataFile);
        }else {
            Log.e(TAG, "ecgData_" + ecgId + "文件不存在,去服务器获取");
            showServerWave();
        }
    }

    private void showLocalWave(File file) {
        // A new task is created per call, because an AsyncTask instance can execute only once.
        asyncTask = new WaveAsyncTask();
        asyncTask.execute(file);
    }

    /**
     * Downloads the raw data, buffers it in memory in 10 KB chunks, saves it through FileUtil and
     * filters it for the wave view.
     */
    private void showServerWave() {
        OssUploader oss = new OssUploader(this);
        oss.downloadData(ecgId, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest getObjectRequest, GetObjectResult getObjectResult) {
                Log.e(TAG, "成功下载的原始数据");
                InputStream inputStream;
                BufferedInputStream bis = null;;
                ByteArrayOutputStream baos = null;
                try {
                    inputStream = getObjectResult.getObjectContent();
                    bis = new BufferedInputStream(inputStream);
                    baos = new ByteArrayOutputStream();
                    byte[] stream_buffer = new byte[10 * 1024];
                    int count = 0;
                    while ((count = bis.read(stream_buffer)) != -1) {
                        baos.write(stream_buffer, 0, count);
                    }

                    inputStream.close();
                    bis.close();
                    byte[] byte_data = baos.toByteArray();
                    Log.e(TAG, "读取原始数据"+ byte_data.length);
                    // The bytes are saved before filtering, so they are kept even if filtering
                    // throws.
                    FileUtil.saveEcgFile(ecgId, byte_data);
                    LogUtil.saveLog(ReportDetailActivity.class, null, "showEcgData getData", "success and show wave");
                    Log.e(TAG, "开始算法过滤");
                    filterEcgData(byte_data);
                    baos.close();
                }catch (OutOfMemoryError e){
                     Runtime.getRuntime().freeMemory();
                    e.printStackTrace();
                    Log.e(TAG, "心电数据下载失败，无法显示波形回顾");
                    showToast(getString(R.string.ecgdata_updata_fail_not_show));
                }catch (Exception e){
                    Log.e(TAG, e.toString());
                    showToast(getString(R.string.ecgdata_updata_fail_not_show));
                }finally {
                    // Runs whatever the outcome, so the dialog never stays up after a download.
                    dismissLoadingDialog();
                }

            }

            @Override
            public void onFailure(GetObjectRequest getObjectRequest, ClientException e, ServiceException e1) {
                LogUtil.saveLog(ReportDetailActivity.class, null, "showEcgData getData", "fail");
                dismissLoadingDialog();
                Log.e(TAG, "心电数据下载失败，无法显示波形回顾 ");
                showToast(getString(R.string.ecgdata_updata_fail_not_show));
            }
        });
    }

    /**
     * Configures a new Ecg from the user's pacemaker flag and the app's heart-rate limits, then
     * filters the raw bytes. The result is stored app-wide, and the report model is passed to the
     * wave view.
     */
    final void filterEcgData(byte[] ecgSources) {
        boolean isPaceMaker = false;
        if(userModel != null && userModel.isPaceMaker != null) isPaceMaker = userModel.isPaceMaker;

        // The limits come from app settings and are cast to short; a limit of zero or less falls
        // back to 110 for the upper and 60 for the lower. For example, a stored max of 0 and min
        // of 50 give 110 and 50.
        short tempHrMax = (short) LienBaseApplication.getInstance().getHeartRateMax();
        short tempHrMin = (short) LienBaseApplication.getInstance().getHeartRateMin();

        short nMaxHR_TAC = tempHrMax > 0 ? tempHrMax : 110;
        short nMinHR_BRD = tempHrMin > 0 ? tempHrMin : 60;
        ecg = new Ecg((short) 125, 4.8828f, (short) 1,
                isPaceMaker, (short) 50, 0.5f, (byte) 0,
                new Date().getTime(), false, (EcgParameters.StrEJSTpos) null);
        EcgParameters.StrSinusEventSetting strSinusEventSetting = new EcgParameters.StrSinusEventSetting();
        strSinusEventSetting.TH_TAC = new EcgParameters.StrTH_TAC();
        // TH_TAC.nMinHR takes the upper limit and TH_BRD.nMaxHR takes the lower one, each with
        // nMinNum 5. TH_IREG uses nMinDRR 100 and nMinNum 6.
        strSinusEventSetting.TH_TAC.nMinHR = nMaxHR_TAC;
        Log.d(TAG, "tac.nMinHR=" + strSinusEventSetting.TH_TAC.nMinHR);
        strSinusEventSetting.TH_TAC.nMinNum = 5;

        strSinusEventSetting.TH_BRD = new EcgParameters.StrTH_BRD();
        strSinusEventSetting.TH_BRD.nMaxHR = nMinHR_BRD;
        Log.d(TAG, "brd.nMaxHR=" + strSinusEventSetting.TH_BRD.nMaxHR);
        strSinusEventSetting.TH_BRD.nMinNum = 5;

        strSinusEventSetting.TH_IREG = new EcgParameters.StrTH_IREG();
        strSinusEventSetting.TH_IREG.nMinDRR = 100;
        strSinusEventSetting.TH_IREG.nMinNum = 6;
        strSinusEventSetting.nFs = 125;
        ecg.setSinusEventPara(strSinusEventSetting);
        ecg.setACF0((short) 50);
        // The pacemaker flag is passed as byte 1 or 0.
        byte[] filteredSources = Ecg.filter(ecgSources, (short) 125, (short) 50, (byte) (isPaceMaker ? 1 : 0));
        Log.i(TAG, "算法过滤结束" + filteredSources.length);
        // The filtered bytes are kept app-wide until onDestroy sets them back to null.
        LienBaseApplication.getInstance().setEcgSources(filteredSources);

        review_wave.setData(ecgDataModel);
    }



    /**
     * Posts the toast to the UI thread so that callbacks and the background task can call this
     * method.
     */
    final void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ReportDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the share board when the configuration changes.
        if (mShareAction != null) {
            mShareAction.close();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the share API, clears the app-wide ECG samples, drops the wave view reference
        // and cancels any file read still running.
        super.onDestroy();
        UMShareAPI.get(this).release();
        LienBaseApplication.getInstance().setEcgSources(null);
        if (review_wave != null) {
            review_wave = null;
        }

        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }

        Log.i(TAG, "onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share API so it can finish share flows started from this
        // screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Share callbacks in which only errors do anything, showing a toast chosen by platform and
     * printing the stack trace.
     */
    private static class CustomShareListener implements UMShareListener {

        /**
         * Weak, so the listener does not keep the activity reachable.
         */
        private WeakReference<ReportDetailActivity> mActivity;

        private CustomShareListener(ReportDetailActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                Toast.makeText(mActivity.get(), R.string.share_wechat_fail, Toast.LENGTH_SHORT).show();
            }
            else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                Toast.makeText(mActivity.get(), R.string.share_qq_fail, Toast.LENGTH_SHORT).show();
            }
            else if (platform == SHARE_MEDIA.SINA) {
                Toast.makeText(mActivity.get(), R.string.share_sina_fail, Toast.LENGTH_SHORT).show();
            }
            t.printStackTrace();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    }

    /**
     * Reads the cache file on the AsyncTask background thread and filters it. Any exception
     * becomes a toast, the dialog is dismissed in every case and the result is always null.
     */
    class WaveAsyncTask extends AsyncTask<File, Integer, Integer> {
        @Override
        protected Integer doInBackground(File... files) {
            try {
                File file = files[0];
                Log.d(TAG, "开始读取本地数据" + file.getAbsolutePath());
                FileInputStream fis = new FileInputStream(file);
                // The buffer is sized from available() and filled by a single read call.
                int size = fis.available();
                byte[] eccSources = new byte[size];
                fis.read(eccSources);
                Log.i(TAG, "读取本地波形数据大小=" + size);
                fis.close();
                Log.d(TAG, "成功读取本地数据,开始算法过滤");
                filterEcgData(eccSources);
            } catch (Exception ex) {
                showToast(getString(R.string.ecgdata_updata_fail_not_show));
                Log.e(TAG, "读取本地原始数据异常" + ex.getMessage());
            } finally {
                dismissLoadingDialog();
            }
            return null;
        }
    }
}
