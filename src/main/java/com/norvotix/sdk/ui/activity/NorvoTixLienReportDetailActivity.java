/*
 * Shows one ECG report. onCreate loads a locally stored summary for the record, then asks the
 * server for the report model; when that arrives, the server callback fills the score, times,
 * conclusion, heart rates, abnormal labels, event list and waveform, and adds OSA and HRV sections
 * downloaded from OSS for VIP records of type 1 or 3. Local values (strEvent, local_conclusion,
 * localAbnormalList) compete with server values (serverEvent, serverAbnormals, conclusiony), and
 * the report status decides which wins: status 3 or 4 prefers the server, other statuses prefer
 * local data. Optional sections sit in ViewStubs that are inflated at most once, guarded by their
 * stub fields. Network, OSS, a raw thread and an AsyncTask all report back here, and several of
 * these paths hand UI work to runOnUiThread. Sharing goes through a Umeng share board or a WeChat
 * mini-program message.
 */
package com.norvotix.sdk.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.fingerth.supdialogutils.SYSDiaLogUtils;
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
import com.obvifen.ui.activity.AbnormalActivity;
import com.obvifen.ui.activity.BaseActivity;
import com.obvifen.ui.activity.WaveReviewActivity;
import com.obvifen.ui.adapter.AbnormalAdapter;
import com.obvifen.ui.adapter.ReportEventsAdapter;
import com.obvifen.ui.adapter.SleepBreathAdapter;
import com.obvifen.ui.component.FractionCircleView;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.component.LimitRecyclerView;
import com.obvifen.ui.component.ReportWaveView;
import com.obvifen.utils.ApkUtils;
import com.obvifen.utils.DividerItemDecoration;
import com.obvifen.utils.EcgResultParser;
import com.obvifen.utils.FileUtil;
import com.obvifen.utils.ImageUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.TimeUtils;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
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
 * The activity is its own click listener: onClick dispatches on view id for the back button, the
 * expand toggle, the score retry text and the full-screen wave button.
 */
public class NorvoTixLienReportDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ReportDetailActivity";

    /**
     * Record id read from the "ecgId" int extra and widened to long, 0 when the extra is absent;
     * it keys the local DB lookups, every server and OSS request and the cached data file name.
     */
    long ecgId;
    ReportWaveView review_wave;
    /**
     * The stub fields double as "already inflated" flags: each inflate method returns early once
     * its stub is non-null, so a second call, for example after a retry through requestData, keeps
     * the first content.
     */
    ViewStub vs_conclusion, vs_abnormal, vs_osa, vs_hrv, vs_event_list;
    private LinearLayout ll_detail;
    private RecyclerView rv_abnormal, rv_osa;
    private LimitRecyclerView rv_event;
    private TextView tv_right, tv_title_name, tv_extend, tv_total_time, tv_period, tv_av_heart_rate, tv_max_heart_rate, tv_min_heart_rate, tv_doctor, tv_doctor_conclusion;
    private TextView tv_rmssd, tv_pnn50, tv_sdnn, tv_pnn20, tv_avnn, tv_nn_rr, tv_tot_pwr, tv_lf, tv_lf_hf, tv_vlf, tv_hf, tv_ssd_index, tv_ulf_pwr, tv_sdann;
    private FractionCircleView cv;
    Ecg ecg;
    EcgDataModel ecgDataModel;
    private UserModel userModel;
    private ImageView iv_left, iv_right, iv_full;
    private TextView refresh_hint_msg;
    private TextView tv_record_id;
    WaveAsyncTask asyncTask;
    EcgDataService ecgDataService;
    AbnormalAdapter adapter;
    private SleepBreathAdapter sleepBreathAdapter;
    private ReportEventsAdapter eventsAdapter;
    /**
     * Not assigned anywhere in this class.
     */
    private HashSet<String> abnormalSet;
    /**
     * serverAbnormalList is a set so repeated event types yield one label; serverAbnormals is its
     * list copy made at the end of getEvent and handed to the adapter; localAbnormalList comes
     * from the stored report, and parseOSA may append to both lists.
     */
    HashSet<String> serverAbnormalList = new HashSet<>();
    ArrayList<String> serverAbnormals = new ArrayList<>();
    ArrayList<String> localAbnormalList = new ArrayList<>();
    /**
     * strEvent is the local summary parsed in getLocalReport and consulted by showHeartRate only
     * for unreviewed reports; serverEvent is filled by getHearRate from the doctor result or the
     * total statistic.
     */
    private StatisticElement strEvent = null;
    StatisticElement serverEvent = null;
    /**
     * Written by the background thread in getEvent and then read on the UI thread through the
     * posted Runnable and inflateEventListView.
     */
    List<EcgEvent> ecgEventList;
    private TextView tv_conclusion;
    private TextView tv_score;
    private TextView tv_score_tx;

    /**
     * Stays empty when no local row exists; showConclusion treats an empty string as "no local
     * conclusion".
     */
    private String local_conclusion = "";

    private String[] localAbnormalsArray;
    String abnormalText = "";

    /**
     * shareCode is set asynchronously by getShareCode, and shareMiniProgram refuses to share while
     * it is empty; reveal is appended to the mini-program path exactly as stored.
     */
    String shareCode;
    private String reveal;

    /**
     * Filled by getShareInfo from the first three entries of the app info share array; share_title
     * is a fixed string.
     */
    String share_content;
    String share_url;
    String share_icon;
    String share_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kangaroo_health_lien_report_detail);

        Intent intent = getIntent();
        userModel = LienBaseApplication.getInstance().getUserModel();
        ecgId = intent.getIntExtra("ecgId", 0);
        Log.d(TAG, "Report EcgId " + ecgId);
        // The order matters: views must be bound before any callback writes to them,
        // getLocalReport runs synchronously so local values are ready before the server callback
        // reaches updateView, showHeartRate and showAbnormal, and ecgDataService must exist before
        // requestData and getShareCode dereference it.
        initView();
        getLocalReport(ecgId);
        ecgDataService = new EcgDataService(this);
        requestData();

        //获取分享码
        getShareCode();

        // One listener instance serves every share started from the board; it holds the activity
        // weakly.
        mShareListener = new CustomShareListener(this);
        // The board lists five targets. Picking one runs the install checks below and then starts
        // a separate ShareAction for that single platform, so the board itself only acts as a
        // picker.
        mShareAction = new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
                )
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // WeChat session and moments both need the WeChat package, and QQ and
                        // Weibo are checked by their own package names; QZONE has no install check
                        // and goes straight to sharing. When a required app is missing, a toast is
                        // shown and the method returns without sharing.
                        if ((share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE)) {
                            if (!(ApkUtils.isPackageInstalled(NorvoTixLienReportDetailActivity.this.getApplicationContext(), "com.tencent.mm"))) {
                                Toast.makeText(NorvoTixLienReportDetailActivity.this, R.string.wechat_not_install, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (share_media == SHARE_MEDIA.QQ) {
                            if (!(ApkUtils.isPackageInstalled(NorvoTixLienReportDetailActivity.this.getApplicationContext(), "com.tencent.mobileqq"))) {
                                Toast.makeText(NorvoTixLienReportDetailActivity.this, R.string.qq_not_install, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (share_media == SHARE_MEDIA.SINA) {
                            if (!(ApkUtils.isPackageInstalled(NorvoTixLienReportDetailActivity.this.getApplicationContext(), "com.sina.weibo"))) {
                                Toast.makeText(NorvoTixLienReportDetailActivity.this, R.string.sina_not_install, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // The shared item is a web link with the app icon as thumbnail and title
                        // and description from string resources; the link is the same for all
                        // platforms and carries neither ecgId nor shareCode.
                        UMWeb web = new UMWeb("https://h5.youzan.com/wscshop/showcase/homepage?alias=SHOP_ALIAS&ps=320");
                        UMImage image = new UMImage(NorvoTixLienReportDetailActivity.this, R.drawable.lien_app_icon);
                        web.setTitle(getString(R.string.share_report_title));//标题
                        web.setThumb(image);  //缩略图
                        web.setDescription(getString(R.string.share_report_description));//描述
                        new ShareAction(NorvoTixLienReportDetailActivity.this)
                                .withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();
                    }
                });

    }

    /**
     * Binds the base views and registers listeners. tv_conclusion is not registered here, because
     * updateView attaches or removes its listener depending on whether a score exists.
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

        // An empty listener makes the wave view clickable, but a tap on it does nothing in this
        // activity.
        review_wave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }


    /**
     * The right icon is hidden here, and its branch in onClick is empty, so it has no effect even
     * if made visible.
     */
    private void initTitleBar() {
        iv_left = findViewById(R.id.iv_left);
        tv_title_name = findViewById(R.id.tv_title_name);
        iv_right = findViewById(R.id.iv_right);
        tv_right = findViewById(R.id.tv_right);
        tv_title_name.setText(R.string.norvotix_report_detail_title);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);

        // Applies the shared title styling to the title layout, back icon and title text.
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }

    /**
     * Requires ecgDataModel to be non-null; requestData sets it just before calling this. Fills
     * the score block, duration, period and record id, then picks the conclusion through
     * showConclusion.
     */
    final void updateView() {
        Date date1, date2;
        String reporttimebegin = ecgDataModel.timebegin;
        String reporttimeend = ecgDataModel.timeend;
        String monitordoctorid = String.valueOf(ecgDataModel.monitordoctorid);
        String conclusiony = ecgDataModel.conclusiony;
        // Dividing by 1f turns the check into a float comparison with zero. A zero score or a
        // missing description shows the placeholder text instead of a score.
        if (ecgDataModel.score / 1f == 0 || TextUtils.isEmpty(ecgDataModel.scoreDesc)) {
            String scoreDes = getString(R.string.score_des);
            SpannableStringBuilder builder = new SpannableStringBuilder(scoreDes);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.score_blue));
            // Colours characters 13 and 14 (end exclusive) of the score_des string, so that
            // resource must be at least 15 characters long or setSpan throws. The text then
            // becomes a retry control: onClick calls requestData for tv_conclusion.
            builder.setSpan(foregroundColorSpan, 13, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_conclusion.setText(builder);
            tv_conclusion.setOnClickListener(this);
            refresh_hint_msg.setVisibility(View.VISIBLE);
        } else {
            cv.setText(ecgDataModel.score);
            // Thresholds are strict: a score of 86 is blue, 85 or 71 is green, 70 and below is
            // red.
            if (ecgDataModel.score > 85) {
                tv_score.setTextColor(getResources().getColor(R.color.score_blue));
            } else if (ecgDataModel.score > 70) {
                tv_score.setTextColor(getResources().getColor(R.color.score_green));
            } else {
                tv_score.setTextColor(getResources().getColor(R.color.score_red));
            }
            // The level text is set only for positive scores, so a negative score shows red
            // colouring with no level text.
            if (ecgDataModel.score > 0) {
                tv_score.setText(String.valueOf(ecgDataModel.level));
            }
            tv_conclusion.setText(ecgDataModel.scoreDesc);
            // Removing the listener stops the retry behaviour once a real score is shown.
            tv_conclusion.setOnClickListener(null);
            refresh_hint_msg.setVisibility(View.GONE);
        }

        // Both times must match "yyyy-MM-dd HH:mm:ss"; a ParseException skips every text below,
        // including showConclusion.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date1 = dateFormat.parse(reporttimebegin);
            if(reporttimeend != null)
                date2 = dateFormat.parse(reporttimeend);
            else
                date2 = null;

            long d3 = date1.getTime() ;
            String ecgEndTime = "";
            String totalTime = "";
            // Type 2 records are treated as a fixed 30 second measurement. Other types use end
            // minus begin, for example 10:00:00 to 10:05:30 gives 330 seconds; without an end time
            // they fall back to 30 seconds after the start.
            if (ecgDataModel.type == 2) {
                ecgEndTime = TimeUtils.formatSlashDateTime(d3 + (30 * 1000));
                totalTime = TimeUtils.formatDuration(30);
            } else {
                if(date2 != null) {
                    ecgEndTime = TimeUtils.formatSlashDateTime(date2.getTime());
                    totalTime = TimeUtils.formatDuration((date2.getTime() - date1.getTime()) / 1000);
                } else {
                    ecgEndTime = TimeUtils.formatSlashDateTime(d3 + 30 * 1000);
                    totalTime = TimeUtils.formatDuration(30);
                }
            }

            tv_total_time.setText(getString(R.string.measure_total_time) + totalTime);
            // The period shows the raw server strings joined by the measure_period resource, not
            // the reformatted end time computed above.
            tv_period.setText(reporttimebegin + getString(R.string.measure_period) + reporttimeend);

            // report_id is a format string that takes the model id as its single argument.
            tv_record_id.setText(getString(R.string.report_id, String.valueOf(ecgDataModel.id)));

            // Runs only after the dates parse, so a bad timestamp also leaves the conclusion
            // section uninflated.
            showConclusion();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page statistics: onPageStart and onResume here pair with onPageEnd and onPause in
        // onPause.
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left) {
            finish();
        } else if (id == R.id.tv_extend) {
            // The toggle follows the current visibility of ll_detail and swaps the label and arrow
            // drawable to match.
            if (ll_detail.isShown()) {
                ll_detail.setVisibility(View.GONE);
                tv_extend.setText(R.string.expand_report);
                tv_extend.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
            } else {
                ll_detail.setVisibility(View.VISIBLE);
                tv_extend.setText(R.string.close_report);
                tv_extend.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
            }
        } else if (id == R.id.iv_right) {
            // no action
        } else if (id == R.id.tv_conclusion) {
            // Only reachable while updateView has left the listener on tv_conclusion, that is when
            // no score was available.
            requestData();
        } else if (id == R.id.iv_full) {
            // The full-screen screen receives the id under "EcgId" (capital E) as a long extra,
            // unlike the "ecgId" int extra this activity reads.
            Intent intent = new Intent(NorvoTixLienReportDetailActivity.this, WaveReviewActivity.class);
            intent.putExtra("EcgId", ecgId);
            startActivity(intent);
        }
    }

    /**
     * Fetches the share code in the background; on failure shareCode stays null and
     * shareMiniProgram shows the invalid code toast.
     */
    private void getShareCode() {
        ecgDataService.getShareCode((int) ecgId, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                shareCode = result.value.toString();
                Log.d(TAG, "获取的激活码" + shareCode);
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                Log.e(TAG, "获取激活码失败" + errorMessage);
            }
        });
    }

    /**
     * Sends a WeChat mini-program card that opens the report page. For shareCode "abc" and reveal
     * "1" the path ends in "shareCode=abc&reveal=1".
     */
    private void shareMiniProgram() {
        if (TextUtils.isEmpty(shareCode)) {
            Toast.makeText(this, "无效分享码", Toast.LENGTH_SHORT).show();
            return;
        }
        String path = "pages/detail/detail?source=appShare&shareCode=" + shareCode + "&reveal=" + reveal;
        Log.i(TAG, "分享路径：" + path);
        // 小程序分享
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = getString(R.string.share_report_description);                    // 小程序消息title
        msg.description = getString(R.string.share_report_description);               // 小程序消息desc
        // The card thumbnail is the drawable decoded and converted to PNG bytes by ImageUtil.
        Bitmap thumbBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_share_mini_program);
        msg.thumbData = ImageUtil.toPngBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is "miniProgram" followed by the current millis, which lets a
        // response be matched to this request.
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        // Session scene: the card goes to a chat rather than to moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前支持会话
        // Sends through the application-wide WeChat API instance held by LienBaseApplication.
        LienBaseApplication.getInstance().api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type yields the millis alone; otherwise the type is prefixed, for example
        // "miniProgram" plus the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    UMShareListener mShareListener;

    /**
     * 获取本地的报告数据
     */
    private void getLocalReport(long ecgid) {
        // Only the first stored row for the record is used; with no rows all local fields keep
        // their defaults and the server values are used later.
        List<DBStatisticTotal> list = StatisticTotalOpe.queryForRecordId(ecgid);
        if(list.size()>0){
            DBStatisticTotal total = list.get(0);
            Gson gson = new Gson();
            // The stored summary is JSON for StatisticElement; a null summary string makes Gson
            // return null, which showHeartRate tolerates.
            strEvent = gson.fromJson(total.getTotalStatistic(), StatisticElement.class);
            local_conclusion = total.getReportContent();
            if (total != null)
                Log.d(TAG, "本地报告数据" + total.toString());
            abnormalText = total.getAbnormal();
            if (!TextUtils.isEmpty(abnormalText) && abnormalText.length() > 2) {
                // The stored abnormal text looks like a list printed with toString: "[A, B]"
                // becomes "A, B" and then the entries A and B. Values of length 2 or less, such as
                // "[]", add nothing.
                localAbnormalsArray = abnormalText.substring(1, abnormalText.length() - 1).split(", ");
                ArrayList<String> tempArray = new ArrayList<>(Arrays.asList(localAbnormalsArray));
                localAbnormalList.addAll(tempArray);
            }
        }
    }

    /**
     * Thin wrappers so callers name the intent; the actual dialog calls are in startLoading and
     * endLoad.
     */
    private void showLoadingDialog() {
        startLoading();
    }

    /**
     * Also called from background threads (the AsyncTask and OSS callbacks) after the wave loads
     * or fails.
     */
    final void dismissLoadingDialog() {
        endLoad();
    }

    private void startLoading() {
        // Shows the library's iOS-style progress dialog with a loading label; the cancel listener
        // only shows a toast.
        SYSDiaLogUtils.showProgressDialog(this, SYSDiaLogUtils.SYSDiaLogType.IosType, "加载中...", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Toast.makeText(NorvoTixLienReportDetailActivity.this, "点击消失", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void endLoad() {
        SYSDiaLogUtils.dismissProgress();
    }

    /**
     * Reads sharing texts from the app info request. The share array must hold at least three
     * entries, used in the order content, link and icon.
     */
    private void getShareInfo() {
        UserService userService = new UserService(this);
        userService.getAPPInfo(new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                AppInfoModel model = (AppInfoModel) result.convertTo(AppInfoModel.class);
                String[] share = model.share;
                share_content = share[0];
                share_url = share[1];
                share_icon = share[2];
                share_title = "你的心脏真的健康吗？";
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                // Failure is written to the log file and logcat; the share fields stay null.
                LogUtil.saveLog(NorvoTixLienReportDetailActivity.class, null, "getShareInfo", "fail");
                Log.e(TAG, "获取分享地址失败 " + errorMessage);
                error.printStackTrace();
            }
        });
    }


    /**
     * 获取报告审核状态
     */
    private void requestData() {
        // Central loader. On success it parses the report model and starts every dependent step in
        // order; retrying through tv_conclusion repeats the whole chain.
        ecgDataService.getAuditState(ecgId, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                // An empty response only logs, so the screen keeps its unfilled layout and no
                // loading dialog is shown.
                if (!TextUtils.isEmpty(result.value.toString())) {
                    String sta = result.value.toString();
                    Gson gson = new Gson();
                    ecgDataModel = gson.fromJson(sta, EcgDataModel.class);
                    // updateView, showWave and getHearRate all read ecgDataModel, so the parse
                    // must come first.
                    updateView();
                    showWave();
                    getHearRate();
                    // The server label collections are cleared before getEvent refills them, so a
                    // retry does not stack labels from the previous load.
                    serverAbnormalList.clear();
                    serverAbnormals.clear();
                    getEvent();
                    // OSA and HRV downloads happen only for VIP records of type 1 or 3.
                    if (ecgDataModel != null && ecgDataModel.vip && (ecgDataModel.type == 1 || ecgDataModel.type == 3)) {
                        getOSA();
                        getHRVFile();
                    }
                } else {
                    Log.e(TAG, "获取报告列表为空");
                }
            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                // A failed request logs, shows a toast and closes the screen.
                LogUtil.saveLog(NorvoTixLienReportDetailActivity.class, null, "getAuditState", "fail");
                ToastUtils2.showToast(NorvoTixLienReportDetailActivity.this, getString(R.string.request_report_detail_fail));
                NorvoTixLienReportDetailActivity.this.finish();
                Log.e(TAG, "获取报告列表失败");
            }
        });
    }

    /**
     * 获取医生修改过的心率
     */
    final void getHearRate() {
        // Two-step heart rate lookup: doctor-edited values first, and if the doctor result is the
        // literal "[]", the algorithm's total statistic instead. Both end in showHeartRate, which
        // applies the status rules.
        ecgDataService.getDoctorResult(ecgId, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                Log.e(TAG, "getDoctorResult success var1======" + result.value.toString());
                // Only the exact string "[]" counts as "no doctor edits"; any other value is
                // parsed as a JSON array.
                if (result.value.toString().equals("[]")) {
                    ecgDataService.getTotalStatistic(ecgId, new ResponseCallback<AsynClient.Result>() {
                        @Override
                        public void onSuccess(AsynClient.Result totalResult) {
                            try {
                                // A value shorter than 10 characters is treated as no statistic,
                                // so showHeartRate falls back to the model's own heart rates.
                                if(totalResult.value.toString().length()<10){
                                    showHeartRate();
                                    return;
                                }
                                // Only the first element of the returned array is used.
                                JSONArray jsonArray = new JSONArray(totalResult.value.toString());
                                String json = jsonArray.getJSONObject(0).toString();
                                Gson gson = new Gson();
                                serverEvent = gson.fromJson(json, StatisticElement.class);
                                Log.e(TAG, "serverEvent json " + json);
                                Log.e(TAG, "getTotalStatistic nMeanHR=" + serverEvent.ListHR.nMeanHR + ",nMaxHR=" + serverEvent.ListHR.nMaxHR + ",nMinHR=" + serverEvent.ListHR.nMinHR);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block shows heart rates even when parsing fails,
                                // with serverEvent as it stood before.
                                showHeartRate();
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage, Throwable error) {
                            Log.e(TAG, "getTotalStatistic fail " + errorMessage);
                            showHeartRate();
                        }
                    });
                } else {
                    // In this branch a JSONException skips showHeartRate entirely, leaving the
                    // heart rate texts as they were.
                    try {
                        JSONArray jsonArray = new JSONArray(result.value.toString());
                        String json = jsonArray.getJSONObject(0).toString();
                        Gson gson = new Gson();
                        serverEvent = gson.fromJson(json, StatisticElement.class);
                        Log.e(TAG, "医生审核修改过的心率 nMeanHR=" + serverEvent.ListHR.nMeanHR + ",nMaxHR=" + serverEvent.ListHR.nMaxHR + ",nMinHR=" + serverEvent.ListHR.nMinHR);
                        showHeartRate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                // On failure showHeartRate is not called, so the heart rate texts keep their
                // layout defaults.
                Log.e(TAG, "getDoctorResult fail" + errorMessage);

            }
        });


    }

    /**
     * 获取事件
     */
    final void getEvent() {
        // Loads the record's events, turns their types into abnormal labels, stores the events
        // locally on a separate thread and shows the abnormal section.
        ecgDataService.getEvent(ecgId, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                String json = result.value.toString();
                JsonParser parser = new JsonParser();
                final JsonArray Jarray = parser.parse(json).getAsJsonArray();
                Gson gson = new Gson();
                // Event type n from 1 to 34 maps to heart_abnormal[n - 1], so that array needs 34
                // entries. Other types are still kept for the database but add no label. Types 3,
                // 3 and 7 give two labels: entries 2 and 6.
                String[] abnormalText = getResources().getStringArray(R.array.heart_abnormal);
                final List<EcgRecordEvent> list = new ArrayList<>();
                for (JsonElement obj : Jarray) {
                    EcgRecordEvent eventModel = gson.fromJson(obj, EcgRecordEvent.class);
                    list.add(eventModel);
                    if (eventModel.getEventtype() == 1) {
                        serverAbnormalList.add(abnormalText[0]);
                    } else if (eventModel.getEventtype() == 2) {
                        serverAbnormalList.add(abnormalText[1]);
                    } else if (eventModel.getEventtype() == 3) {
                        serverAbnormalList.add(abnormalText[2]);
                    } else if (eventModel.getEventtype() == 4) {
                        serverAbnormalList.add(abnormalText[3]);
                    } else if (eventModel.getEventtype() == 5) {
                        serverAbnormalList.add(abnormalText[4]);
                    } else if (eventModel.getEventtype() == 6) {
                        serverAbnormalList.add(abnormalText[5]);
                    } else if (eventModel.getEventtype() == 7) {
                        serverAbnormalList.add(abnormalText[6]);
                    } else if (eventModel.getEventtype() == 8) {
                        serverAbnormalList.add(abnormalText[7]);
                    } else if (eventModel.getEventtype() == 9) {
                        serverAbnormalList.add(abnormalText[8]);
                    } else if (eventModel.getEventtype() == 10) {
                        serverAbnormalList.add(abnormalText[9]);
                    } else if (eventModel.getEventtype() == 11) {
                        serverAbnormalList.add(abnormalText[10]);
                    } else if (eventModel.getEventtype() == 12) {

                        serverAbnormalList.add(abnormalText[11]);
                    } else if (eventModel.getEventtype() == 13) {

                        serverAbnormalList.add(abnormalText[12]);
                    } else if (eventModel.getEventtype() == 14) {

                        serverAbnormalList.add(abnormalText[13]);
                    } else if (eventModel.getEventtype() == 15) {

                        serverAbnormalList.add(abnormalText[14]);
                    } else if (eventModel.getEventtype() == 16) {

                        serverAbnormalList.add(abnormalText[15]);
                    } else if (eventModel.getEventtype() == 17) {

                        serverAbnormalList.add(abnormalText[16]);
                    } else if (eventModel.getEventtype() == 18) {

                        serverAbnormalList.add(abnormalText[17]);
                    } else if (eventModel.getEventtype() == 19) {

                        serverAbnormalList.add(abnormalText[18]);
                    } else if (eventModel.getEventtype() == 20) {

                        serverAbnormalList.add(abnormalText[19]);
                    } else if (eventModel.getEventtype() == 21) {

                        serverAbnormalList.add(abnormalText[20]);
                    } else if (eventModel.getEventtype() == 22) {

                        serverAbnormalList.add(abnormalText[21]);
                    } else if (eventModel.getEventtype() == 23) {

                        serverAbnormalList.add(abnormalText[22]);
                    } else if (eventModel.getEventtype() == 24) {

                        serverAbnormalList.add(abnormalText[23]);
                    } else if (eventModel.getEventtype() == 25) {

                        serverAbnormalList.add(abnormalText[24]);
                    } else if (eventModel.getEventtype() == 26) {

                        serverAbnormalList.add(abnormalText[25]);
                    } else if (eventModel.getEventtype() == 27) {

                        serverAbnormalList.add(abnormalText[26]);
                    } else if (eventModel.getEventtype() == 28) {

                        serverAbnormalList.add(abnormalText[27]);
                    } else if (eventModel.getEventtype() == 29) {

                        serverAbnormalList.add(abnormalText[28]);
                    } else if (eventModel.getEventtype() == 30) {

                        serverAbnormalList.add(abnormalText[29]);
                    } else if (eventModel.getEventtype() == 31) {

                        serverAbnormalList.add(abnormalText[30]);
                    } else if (eventModel.getEventtype() == 32) {

                        serverAbnormalList.add(abnormalText[31]);
                    } else if (eventModel.getEventtype() == 33) {

                        serverAbnormalList.add(abnormalText[32]);
                    } else if (eventModel.getEventtype() == 34) {

                        serverAbnormalList.add(abnormalText[33]);
                    }

                }
                // Database work runs off the callback thread: the events are inserted, then the
                // physiological events are read back and the list view is inflated on the UI
                // thread.
                Thread getThread = new Thread() {
                    public void run() {
                        super.run();
                        Log.i(TAG, "保存事件到数据库" + list.size());
                        EcgEventOpe.insertEventList(list, ecgId);
                        Log.i(TAG, "保存事件结束");
                        ecgEventList = EcgEventOpe.queryPhysiologicalEvents(ecgId);
                        Log.i(TAG, "读取事件 " + ecgEventList.size());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a non-empty result inflates the event list; with none the
                                // stub stays hidden.
                                if (ecgEventList != null && ecgEventList.size() > 0) {
                                    inflateEventListView();
                                }
                            }
                        });
                    }
                };
                getThread.start();

                // This copy and showAbnormal run right away, without waiting for the database
                // thread; the label order follows HashSet iteration order, not event order.
                ArrayList<String> tempArray = new ArrayList<>(serverAbnormalList);
                serverAbnormals.addAll(tempArray);
                Log.i(TAG, "获取服务器异常成功 " + serverAbnormals);
                showAbnormal();

            }

            @Override
            public void onFailure(String errorMessage, Throwable error) {
                // On failure showAbnormal still runs so that local labels can appear.
                LogUtil.saveLog(NorvoTixLienReportDetailActivity.class, null, "getAuditState getEvent", "fail");
                Log.e(TAG, "获取服务器事件失败");
                showAbnormal();
                error.printStackTrace();
            }
        });

    }

    /**
     * Inflates the event list once. Calling setVisibility(VISIBLE) on a ViewStub inflates it,
     * which is why rv_event can be found afterwards.
     */
    final void inflateEventListView() {
        if (vs_event_list != null) return;
        vs_event_list = findViewById(R.id.vs_event_list);
        vs_event_list.setVisibility(View.VISIBLE);
        rv_event = findViewById(R.id.rv_event);

        rv_event.setLayoutManager(new LinearLayoutManager(this));
        rv_event.addItemDecoration(new DividerItemDecoration(this,
                0,
                (int) getResources().getDimension(R.dimen.event_list_divider_height),
                getResources().getColor(R.color.colorwhite)));

        eventsAdapter = new ReportEventsAdapter();
        rv_event.setAdapter(eventsAdapter);
        // More than 3 events caps the list height so it scrolls instead of growing.
        if (ecgEventList.size() > 3) {
            rv_event.setMaxHeight((int) getResources().getDimension(R.dimen.event_list_height));
        }

        eventsAdapter.setOnItemClickListener(new ReportEventsAdapter.OnItemClickListener() {
            @Override
            public void onClick(EcgEvent event) {
                // Tapping an event asks the wave view to select it.
                review_wave.selectEvents(event);
            }
        });

        // The adapter receives the record start in millis alongside the events.
        eventsAdapter.setEcgBeginTime(TimeUtils.parseMillis(ecgDataModel.timebegin));
        eventsAdapter.setAbnormalList(ecgEventList);
    }

    /**
     * Reviewed reports (status 3 or 4) use only the server conclusion. Other statuses prefer the
     * local conclusion and fall back to the server one; when both are empty, nothing is inflated.
     */
    private void showConclusion() {
        String conclusiony = ecgDataModel.conclusiony;
        if (ecgDataModel.status == 3 || ecgDataModel.status == 4) {
            if (!TextUtils.isEmpty(conclusiony)) {
                inflateConclusionView(conclusiony);
                Log.i(TAG, "医生已审核，取服务器结论");
            }

        } else {
            if (!TextUtils.isEmpty(local_conclusion)) {
                inflateConclusionView(local_conclusion);
                Log.i(TAG, "医生未审核，取本地结论");
            } else if (!TextUtils.isEmpty(conclusiony)) {
                inflateConclusionView(conclusiony);
                Log.i(TAG, "医生未审核，本地结论为空，取服务器结论");
            }
        }

    }

    /**
     * The guard keeps the first conclusion for the life of the activity, even if a later retry
     * would pick a different one.
     */
    private void inflateConclusionView(String conclusion) {
        if (vs_conclusion != null) return;

        vs_conclusion = findViewById(R.id.vs_conclusion);
        vs_conclusion.inflate();

        tv_doctor = findViewById(R.id.tv_doctor);
        tv_doctor_conclusion = findViewById(R.id.tv_doctor_conclusion);
        tv_doctor_conclusion.setText(conclusion);
        // The doctor review label appears only for VIP records with status 4.
        if (ecgDataModel.vip && ecgDataModel.status == 4) {
            tv_doctor.setVisibility(View.VISIBLE);
            tv_doctor.setText(getString(R.string.doctor_review));
        }
    }


    /**
     * 显示心率 判断如果没有审核，显示算法心率，审核后就显示医生修改后的心率
     */
    final void showHeartRate() {
        String aver = "--";
        String maxs = "--";
        String mins = "--";
        if (serverEvent != null) {
            if (serverEvent.ListHR.nMeanHR > 0)
                aver = String.valueOf(serverEvent.ListHR.nMeanHR);
            else if (ecgDataModel.avgheartrate != null && ecgDataModel.avgheartrate > 0)
                aver = String.valueOf(ecgDataModel.avgheartrate);
            if (serverEvent.ListHR.nMaxHR > 0)
                maxs = String.valueOf(serverEvent.ListHR.nMaxHR);
            else if (ecgDataModel.maxheartrate != null && ecgDataModel.maxheartrate > 0)
                maxs = String.valueOf(ecgDataModel.maxheartrate);
            if (serverEvent.ListHR.nMinHR > 0)
                mins = String.valueOf(serverEvent.ListHR.nMinHR);
            else if (ecgDataModel.minheartrate != null && ecgDataModel.minheartrate > 0)
                mins = String.valueOf(ecgDataModel.minheartrate);
        } else {
            if (ecgDataModel.avgheartrate != null && ecgDataModel.avgheartrate > 0)
                aver = String.valueOf(ecgDataModel.avgheartrate);
            if (ecgDataModel.maxheartrate != null && ecgDataModel.maxheartrate > 0)
                maxs = String.valueOf(ecgDataModel.maxheartrate);
            if (ecgDataModel.minheartrate != null && ecgDataModel.minheartrate > 0)
                mins = String.valueOf(ecgDataModel.minheartrate);
        }

        // Reviewed reports keep the server-derived values as built above and only log them.
        if (ecgDataModel.status == 3 || ecgDataModel.status == 4) {
            //医生已经审核
            Log.i(TAG, "医生已审核，取服务器心率" + "avgheartrate=" + aver + ",max_heartRate=" + maxs + ",min_heartRate=" + mins);
        } else {
            //医生未审核
            if (strEvent != null && strEvent.ListHR != null) {
                if (strEvent.ListHR.nMeanHR > 0)
                    aver = String.valueOf(strEvent.ListHR.nMeanHR);
                else
                    aver = "--";

                if (strEvent.ListHR.nMaxHR > 0)
                    maxs = String.valueOf(strEvent.ListHR.nMaxHR);
                else
                    maxs = "--";

                if (strEvent.ListHR.nMinHR > 0)
                    mins = String.valueOf(strEvent.ListHR.nMinHR);
                else
                    mins = "--";

                Log.i(TAG, "医生未审核，取本地心率" + "avgheartrate=" + aver + ",max_heartRate=" + maxs + ",min_heartRate=" + mins);
            } else {
                Log.i(TAG, "医生未审核，取服务器心率" + "avgheartrate=" + aver + ",max_heartRate=" + maxs + ",min_heartRate=" + mins);
            }
        }
        Log.i(TAG, "avgheartrate=" + aver + ",max_heartRate=" + maxs + ",min_heartRate=" + mins);
        tv_av_heart_rate.setText(aver);
        tv_max_heart_rate.setText(maxs);
        tv_min_heart_rate.setText(mins);
    }


    /**
     * 显示异常
     */
    final void showAbnormal() {

        // Reviewed reports use the server labels. Unreviewed ones prefer local labels and fall
        // back to server labels; nothing is inflated when the chosen source is empty.
        if (ecgDataModel.status == 3 || ecgDataModel.status == 4) {
            //医生已经审核
            if (serverAbnormals != null && serverAbnormals.size() > 0) {
                Log.i(TAG, "医生已审核，使用服务器异常事件 size=" + serverAbnormalList.size());
                inflateAbnormalView(serverAbnormals);
            }
        } else {
            //医生未审核
            if (localAbnormalList != null && localAbnormalList.size() > 0) {
                Log.i(TAG, "医生未审核，使用本地异常事件 size=" + localAbnormalList.size());
                inflateAbnormalView(localAbnormalList);
            } else if (serverAbnormalList != null && serverAbnormalList.size() > 0) {
                Log.i(TAG, "医生未审核，且本地没有数据,取服务器异常事件 size=" + serverAbnormalList.size());
                inflateAbnormalView(serverAbnormals);
            }
        }
    }

    /**
     * Inflates the abnormal grid once with two columns.
     */
    private void inflateAbnormalView(List<String> abnormals) {
        if (vs_abnormal != null) return;

        vs_abnormal = findViewById(R.id.vs_abnormal);
        vs_abnormal.inflate();

        rv_abnormal = findViewById(R.id.rv_abnormal);
        rv_abnormal.setLayoutManager(new GridLayoutManager(this, 2));
        rv_abnormal.addItemDecoration(new DividerItemDecoration(this, 0, (int) getResources().getDimension(R.dimen.abnormal_item_diver), Color.WHITE));

        adapter = new AbnormalAdapter();
        // A tapped label opens AbnormalActivity, passing the title as "name" and the adapter's id
        // as "URL".
        adapter.setAbnormalJumpOnClick(new AbnormalAdapter.AbnormalJumpOnClick() {
            @Override
            public void onClick(String title, String id) {
                Intent intent = new Intent(NorvoTixLienReportDetailActivity.this, AbnormalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("name", title);
                intent.putExtra("URL", id);
                startActivity(intent);
            }
        });
        rv_abnormal.setAdapter(adapter);
        // parseOSA later appends to these same list objects and calls notifyDataSetChanged on this
        // adapter.
        adapter.setAbnormalList(abnormals);
    }

    /**
     * 获取 OSA
     */
    final void getOSA() {
        // Downloads the OSA result text for the record from OSS and passes non-empty text to
        // parseOSA; failures are only logged.
        OssUploader ossUploader = new OssUploader(this);
        ossUploader.downloadOsaOutput(ecgId, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                try {
                    InputStream inputStream = result.getObjectContent();
                    byte[] buffer = new byte[2048];
                    int len;
                    StringBuilder builder = new StringBuilder();
                    // Reads the object in 2048-byte chunks, turning each chunk into a String and
                    // appending it.
                    while ((len = inputStream.read(buffer)) > 0) {
                        builder.append(new String(buffer, 0, len));
                    }
                    String result_data = builder.toString();
                    Log.i(TAG, "OSA:" + result_data);
                    if (!TextUtils.isEmpty(result_data)) {
                        parseOSA(result_data);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Read result error " + e.getMessage());
                    LogUtil.saveLog(NorvoTixLienReportDetailActivity.class, String.valueOf(ecgId), "", "Read OSA error " + e.getMessage());
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serverException) {
                // 请求异常，两种异常之一可能为空
                String errorMessage = serverException != null ? serverException.getMessage()
                        : (clientException != null ? clientException.getMessage() : null);
                Log.e(TAG, "request OSA error " + errorMessage);
                LogUtil.saveLog(NorvoTixLienReportDetailActivity.class, String.valueOf(ecgId), "", "Request OSA error " + errorMessage);
            }
        });
    }

    /**
     * Turns OSA begin and end positions, in seconds from the record start, into SleepBreath rows,
     * then updates the UI on the main thread. A null model or an empty begin list does nothing.
     */
    final void parseOSA(String json) {
        OSAModel model = EcgResultParser.parseOsaModel(json);
        if (model == null) return;
        List<Integer> beginPos = model.getBeginPos();
        List<Integer> endPos = model.getEndPos();
        final List<SleepBreath> list = new ArrayList<>();
        SleepBreath breath;
        long beginMilis;
        long endMilis;
        long duration;
        String beginTime;
        String endTime;
        String durationTime;
        if (beginPos != null && beginPos.size() > 0) {
            // endPos must have at least as many entries as beginPos, because both are read with
            // the same index.
            for (int i = 0; i < beginPos.size(); i++) {
                breath = new SleepBreath();
                // With a record start of 10:00:00 and positions 3600 and 3630, the breath runs
                // from 11:00:00 to 11:00:30 and the duration is 30000 ms.
                beginMilis = TimeUtils.parseMillis(ecgDataModel.timebegin) + (beginPos.get(i) * 1000);
                endMilis = TimeUtils.parseMillis(ecgDataModel.timebegin) + (endPos.get(i) * 1000);
                duration = endMilis - beginMilis;
                Log.i(TAG, "duration " + duration);
                durationTime = TimeUtils.formatMillisClock(duration);
                beginTime = TimeUtils.formatFullDateTime(beginMilis);
                endTime = TimeUtils.formatFullDateTime(endMilis);
                breath.setEcgId((int) ecgId);
                breath.setBeginTime(beginTime);
                breath.setEndTime(endTime);
                breath.setDuration(durationTime);
                list.add(breath);
                Log.i(TAG, "Breath " + breath.toString());
            }
            // UI changes are posted to runOnUiThread because this runs on the OSS callback thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (list.size() > 0) {
                        inflateOSAView(list);
                        String apnea = getResources().getString(R.string.obstructive_sleep_apnea);
                        // Adding the apnea label only when absent keeps repeated OSA results from
                        // duplicating it; the adapter is refreshed only if the abnormal grid
                        // already exists.
                        if (!localAbnormalList.contains(apnea)) {
                            localAbnormalList.add(apnea);
                        }
                        if (!serverAbnormals.contains(apnea)) {
                            serverAbnormals.add(apnea);
                        }
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }


    /**
     * Same pattern as getOSA for the HRV result: download, read as text, and parse when non-empty.
     */
    final void getHRVFile() {
        OssUploader ossUploader = new OssUploader(this);
        ossUploader.downloadHrvOutput(ecgId, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                try {
                    InputStream inputStream = result.getObjectContent();
                    byte[] buffer = new byte[2048];
                    int len;
                    StringBuilder builder = new StringBuilder();
                    while ((len = inputStream.read(buffer)) > 0) {
                        builder.append(new String(buffer, 0, len));
                    }
                    String result_data = builder.toString();
                    Log.i(TAG, "HRV:" + result_data);
                    if (!TextUtils.isEmpty(result_data)) {
                        parseHRV(result_data);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Read result error " + e.getMessage());
                    LogUtil.saveLog(NorvoTixLienReportDetailActivity.class, String.valueOf(ecgId), "", "Read HRV error " + e.getMessage());
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serverException) {
                // 请求异常，两种异常之一可能为空
                String errorMessage = serverException != null ? serverException.getMessage()
                        : (clientException != null ? clientException.getMessage() : null);
                Log.e(TAG, "request OSA error " + errorMessage);
                LogUtil.saveLog(NorvoTixLienReportDetailActivity.class, String.valueOf(ecgId), "", "Request HRV error " + errorMessage);
            }
        });
    }

    /**
     * A null model leaves the HRV section hidden; otherwise inflation is posted to the UI thread.
     */
    final void parseHRV(String json) {
        final HRVModel model = EcgResultParser.parseHrvModel(json);
        if (model == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inflateHRVView(model);
            }
        });
    }


    /**
     * OSA
     */
    final void inflateOSAView(final List<SleepBreath> breaths) {
        // Inflates the OSA list once; later calls with new breaths are ignored.
        if (vs_osa != null) return;

        vs_osa = findViewById(R.id.vs_osa);
        vs_osa.inflate();

        rv_osa = findViewById(R.id.rv_osa);
        rv_osa.setLayoutManager(new LinearLayoutManager(this));
        rv_osa.addItemDecoration(new DividerItemDecoration(this, 0, (int) getResources().getDimension(R.dimen.sleep_breath_grid_height), getResources().getColor(R.color.grid_color1)));
        sleepBreathAdapter = new SleepBreathAdapter(this);
        rv_osa.setAdapter(sleepBreathAdapter);
        sleepBreathAdapter.setList(breaths);
    }

    /**
     * Inflates the HRV section once and writes each metric through its own format string resource.
     */
    final void inflateHRVView(HRVModel model) {
        if (vs_hrv != null) return;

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

        // Builds the unit "ms2" with the "2" raised and half size, so the power values read as ms
        // squared; the same span string is appended after each power value.
        SpannableString unitStr = new SpannableString("ms2");
        SuperscriptSpan superscriptSpan = new SuperscriptSpan();
        unitStr.setSpan(superscriptSpan, 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan((float) 0.5);
        unitStr.setSpan(relativeSizeSpan, 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        tv_nn_rr.setText(getString(R.string.nn_rr, model.getNN_RR()));
        tv_sdnn.setText(getString(R.string.sdnn, model.getSDNN()));
        tv_pnn20.setText(getString(R.string.pnn20, model.getpNN20()));
        tv_avnn.setText(getString(R.string.avnn, model.getAVNN()));
        tv_rmssd.setText(getString(R.string.rmssd, model.getrMSSD()));
        tv_pnn50.setText(getString(R.string.pnn50, model.getpNN50()));
        // Only the power values (TOT, LF, VLF, HF, ULF) get the ms squared unit appended.
        tv_tot_pwr.setText(new SpannableStringBuilder(getString(R.string.tot_pwr, model.getTOT_PWR())).append(unitStr));
        tv_lf.setText(new SpannableStringBuilder(getString(R.string.lf, model.getLF_PWR())).append(unitStr));
        tv_lf_hf.setText(getString(R.string.lf_hf, model.getLF_HF()));
        tv_vlf.setText(new SpannableStringBuilder(getString(R.string.vlf, model.getVLF_PWR())).append(unitStr));
        tv_hf.setText(new SpannableStringBuilder(getString(R.string.hf, model.getHF_PWR())).append(unitStr));
        tv_ssd_index.setText(getString(R.string.ssd_index, model.getSDNNIDX()));
        tv_ulf_pwr.setText(new SpannableStringBuilder(getString(R.string.ulf_pwr, model.getULF_PWR())).append(unitStr));
        tv_sdann.setText(getString(R.string.sdann, model.getSDANN()));
    }


    /**
     * Shows the loading dialog and loads raw ECG bytes from the cache file if present, otherwise
     * from OSS. Both paths dismiss the dialog when they finish or fail.
     */
    final void showWave() {
        showLoadingDialog();
        // If a cached recording exists under ObviFen/test it is decoded locally. Otherwise it is
        // downloaded.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
                + "ObviFen" + File.separator + "test"
                + File.separator + "ecgData_" + ecgId);
        // A cached file of any size counts as present, so the download path is skipped.
        if (file.exists()) {
            Log.d(TAG, "本地心率数据文件大小=" + file.length());
            showLocalWave(file);
        } else {
            Log.e(TAG, "ecgData_" + ecgId + "文件不存在,去服务器获取");
            showServerWave();
        }
    }

    private void showLocalWave(File file) {
        asyncTask = new WaveAsyncTask();
        asyncTask.execute(file);
    }

    private void showServerWave() {
        OssUploader ossUploader = new OssUploader(this);
        // Downloads the raw recording, keeps a copy through FileUtil and then filters it for
        // display, all on the OSS callback thread.
        ossUploader.downloadData(ecgId, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                Log.e(TAG, "成功下载的原始数据");
                try {
                    InputStream inputStream = result.getObjectContent();
                    BufferedInputStream in = new BufferedInputStream(inputStream);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int len;
                    // The whole payload is buffered in memory in 10 KB reads before filtering.
                    byte[] buffer = new byte[1024 * 10];
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    inputStream.close();
                    in.close();
                    byte[] data = out.toByteArray();
                    Log.e(TAG, "读取原始数据" + data.length);
                    // The downloaded bytes are saved before filtering, so a filter failure still
                    // leaves the file stored.
                    FileUtil.saveEcgFile(ecgId, data);
                    LogUtil.saveLog(NorvoTixLienReportDetailActivity.class, null,
                            "showEcgData getData",
                            "success and show wave");
                    Log.e(TAG, "开始算法过滤");
                    filterEcgData(data);
                    out.close();
                } catch (OutOfMemoryError ex) {
                    long memory = Runtime.getRuntime().freeMemory();
                    ex.printStackTrace();
                    Log.e(TAG, "心电数据下载失败，无法显示波形回顾");
                    showToast(getString(R.string.ecgdata_updata_fail_not_show));

                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                    showToast(getString(R.string.ecgdata_updata_fail_not_show));
                } finally {
                    // The finally block closes the loading dialog on success and on every caught
                    // failure.
                    dismissLoadingDialog();
                }

            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serverException) {
                LogUtil.saveLog(NorvoTixLienReportDetailActivity.class, null,
                        "showEcgData getData",
                        "fail");
                dismissLoadingDialog();
                Log.e(TAG, "心电数据下载失败，无法显示波形回顾 ");
                showToast(getString(R.string.ecgdata_updata_fail_not_show));
            }
        });
    }


    /**
     * Runs the Ecg filter on raw bytes and publishes the result for the wave view. It is called
     * from a background thread, either the AsyncTask or the OSS callback.
     */
    final void filterEcgData(byte[] data) {
        int isPacemaker = 0;
        // A missing user or pacemaker flag counts as no pacemaker (0).
        if (userModel != null && userModel.isPaceMaker != null) {
            isPacemaker = userModel.isPaceMaker ? 1 : 0;
        }
        short max_heartRate = (short) LienBaseApplication.getInstance().getHeartRateMax();
        short min_heartRate = (short) LienBaseApplication.getInstance().getHeartRateMin();
        // Non-positive stored limits fall back to 110 for the maximum and 60 for the minimum.
        if (max_heartRate <= 0) {
            max_heartRate = (short) 110;
        }
        if (min_heartRate <= 0) {
            min_heartRate = (short) 60;
        }
        // The value 125 appears in the constructor, in nFs and in Ecg.filter, and 50 appears in
        // the constructor, setACF0 and Ecg.filter.
        ecg = new Ecg((short) 125, 4.8828f, (short) 1, (boolean) (isPacemaker == 1), (short) 50, 0.5f, (byte) 0, new Date().getTime(), false, null);
        EcgParameters.StrSinusEventSetting strSinusEventSetting = new EcgParameters.StrSinusEventSetting();
        EcgParameters.StrTH_TAC strTH_TAC = new EcgParameters.StrTH_TAC();
        // TH_TAC.nMinHR takes the configured maximum and TH_BRD.nMaxHR the configured minimum,
        // each with a minimum count of 5.
        strTH_TAC.nMinHR = max_heartRate;
        Log.d(TAG, "tac.nMinHR=" + strTH_TAC.nMinHR);
        strTH_TAC.nMinNum = 5;
        EcgParameters.StrTH_BRD strTH_BRD = new EcgParameters.StrTH_BRD();
        strTH_BRD.nMaxHR = min_heartRate;
        Log.d(TAG, "brd.nMaxHR=" + strTH_BRD.nMaxHR);
        strTH_BRD.nMinNum = 5;
        EcgParameters.StrTH_IREG strTH_IREG = new EcgParameters.StrTH_IREG();
        strTH_IREG.nMinDRR = 100;
        strTH_IREG.nMinNum = 6;
        strSinusEventSetting.TH_TAC = strTH_TAC;
        strSinusEventSetting.TH_BRD = strTH_BRD;
        strSinusEventSetting.TH_IREG = strTH_IREG;
        strSinusEventSetting.nFs = 125;
        ecg.setSinusEventPara(strSinusEventSetting);
        ecg.setACF0((short) 50);
        // The static filter takes the pacemaker flag as a byte (1 or 0).
        byte[] data2 = Ecg.filter(data, (short) 125, (short) 50, (byte) isPacemaker);
        Log.i(TAG, "算法过滤结束" + data2.length);
        // The filtered bytes are kept on the application instance, which onDestroy clears, before
        // the model is handed to the wave view.
        LienBaseApplication.getInstance().setEcgSources(data2);
        review_wave.setData(ecgDataModel);
    }

    /**
     * Posts the toast to the UI thread so that background callbacks can call it.
     */
    final void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NorvoTixLienReportDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private ShareAction mShareAction;

    /**
     * Closes the share board on a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mShareAction != null) {
            mShareAction.close();
        }
    }

    /**
     * Releases the Umeng share API, drops the application-held ECG bytes and cancels a running
     * wave task.
     */
    @Override
    protected void onDestroy() {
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


    /**
     * Forwards activity results to UMShareAPI, which needs them to finish platform share flows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The weak reference keeps the share SDK from holding the activity alive after it is
     * destroyed.
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<NorvoTixLienReportDetailActivity> mActivity;

        private CustomShareListener(NorvoTixLienReportDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        /**
         * Shows a platform-specific failure toast, with QZONE grouped with QQ; other platforms
         * only get the stack trace.
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                Toast.makeText(mActivity.get(), R.string.share_wechat_fail, Toast.LENGTH_SHORT).show();
            } else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                Toast.makeText(mActivity.get(), R.string.share_qq_fail, Toast.LENGTH_SHORT).show();
            } else if (platform == SHARE_MEDIA.SINA) {
                Toast.makeText(mActivity.get(), R.string.share_sina_fail, Toast.LENGTH_SHORT).show();
            }
            t.printStackTrace();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    }

    /**
     * Reads the cached ECG file off the UI thread and filters it; the Integer result is unused and
     * null is returned.
     */
    class WaveAsyncTask extends AsyncTask<File, Integer, Integer> {
        @Override
        protected Integer doInBackground(File... files) {
            try {
                File file = files[0];
                Log.d(TAG, "开始读取本地数据" + file.getAbsolutePath());
                FileInputStream fis = new FileInputStream(file);
                // The buffer is sized from available() and filled with a single read.
                int size = fis.available();
                byte[] data = new byte[size];
                fis.read(data);
                Log.i(TAG, "读取本地波形数据大小=" + size);
                fis.close();
                Log.d(TAG, "成功读取本地数据,开始算法过滤");
                filterEcgData(data);
            } catch (Exception ex) {
                // A toast reports any failure, and the finally block still closes the loading
                // dialog.
                showToast(getString(R.string.ecgdata_updata_fail_not_show));
                Log.e(TAG, "读取本地原始数据异常" + ex.getMessage());
            } finally {
                dismissLoadingDialog();
            }
            return null;
        }

    }

}
