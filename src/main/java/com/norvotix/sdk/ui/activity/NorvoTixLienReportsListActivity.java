/*
 * Pages through the account's ECG reports with getReport, which asks UserService for limit items
 * from an offset, merges the reply into reportModels and reportSet, sorts, and hands the list to
 * the adapter. Three triggers share it: onResume and the adapter's refresh reset startOffset to 0
 * and use FLAG_NONE, pull-to-refresh does the same with FLAG_REFLESH, and load-more keeps
 * startOffset and uses FLAG_LOADMORE. The flag only decides which refreshLayout indicator is
 * closed afterwards. Reports stay listed across refreshes and are replaced when seen again, and a
 * DelReportEvent removes one.
 */
package com.norvotix.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obvifen.R;
import com.obvifen.event.DelReportEvent;
import com.obvifen.model.EcgDataModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.activity.BaseActivity;
import com.obvifen.ui.adapter.UserReportAdapter;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.DividerItemDecoration;
import com.obvifen.utils.NetworkUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 报告列表: the account's ECG reports page by page, as the obvifen ReportFragment shows them; a tap
 * opens NorvoTixLienReportDetailActivity with the int extra "ecgId".
 */
public class NorvoTixLienReportsListActivity extends BaseActivity implements UserReportAdapter.DetailReportListener {
    public static final String TAG = "NorvoTixReportsList";

    /**
     * FLAG_NONE closes no indicator; it is used for loads the user did not start with a pull
     * gesture.
     */
    public static final int FLAG_NONE = 0;//无状态更新
    public static final int FLAG_LOADMORE = 1;//加载更多
    public static final int FLAG_REFLESH = 2;//刷新

    private RecyclerView rv_report;
    private ImageView iv_left;
    private TextView tv_title_name;
    RefreshLayout refreshLayout;
    UserReportAdapter adapter;
    /**
     * Kept across pages and refreshes; a reload from offset 0 merges into it rather than clearing
     * it.
     */
    List<EcgDataModel> reportModels = new ArrayList<>();
    // Mirrors reportModels for duplicate checks; the two change together.
    HashSet<EcgDataModel> reportSet = new HashSet<>();
    /**
     * Offset of the next page. It moves forward only when a page comes back non-empty, e.g. from 0
     * to 10 after a first page with limit 10.
     */
    int startOffset = 0;
    int limit = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norvotix_reports_list);
        iv_left = findViewById(R.id.iv_left);
        tv_title_name = findViewById(R.id.tv_title_name);
        rv_report = findViewById(R.id.rv_report);
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_title_name.setText(R.string.norvotix_reports_list_title);

        rv_report.setLayoutManager(new LinearLayoutManager(this));
        rv_report.addItemDecoration(new DividerItemDecoration(this,
                0, (int) (getResources().getDimension(R.dimen.report_list_item_mt)),
                getResources().getColor(R.color.common_bg_color)));//添加分割线
        // The activity is the adapter's DetailReportListener, so taps on a report land in onClick.
        adapter = new UserReportAdapter(this, this);
        rv_report.setAdapter(adapter);

        adapter.setOnRefreshListener(new UserReportAdapter.RefreshListener() {
            @Override
            public void onRefresh() {
                startOffset = 0;
                getReport(startOffset, limit, FLAG_NONE);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                startOffset = 0;
                getReport(startOffset, limit, FLAG_REFLESH);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Uses startOffset as the last non-empty page left it; after a failed or empty
                // page it is unchanged, so the same page is requested again.
                getReport(startOffset, limit, FLAG_LOADMORE);
            }
        });
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the detail screen reloads the first page.
        startOffset = 0;
        // Also runs on first launch right after onCreate, so no separate initial load is needed.
        getReport(startOffset, limit, FLAG_NONE);
    }

    @Override
    public void onClick(EcgDataModel item) {
        Intent it = new Intent(this, NorvoTixLienReportDetailActivity.class);
        // The id is unboxed with intValue, so item.id must be non-null.
        it.putExtra("ecgId", item.id.intValue());
        startActivity(it);
    }

    /**
     * 获取分页报告列表
     * @param FLAG 0:默认刷新 1:加载更多 2:刷新列表
     */
    final void getReport(final int offset, final int limit, final int FLAG) {
        // When offline, the matching pull indicator closes after 2000 ms, marked as failed with
        // noMoreData false, so load-more stays available.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.neterror_check_appversion_fail), Toast.LENGTH_SHORT).show();
            if (FLAG == FLAG_LOADMORE) {
                refreshLayout.finishLoadMore(2000, false, false);
            } else if (FLAG == FLAG_REFLESH) {
                refreshLayout.finishRefresh(2000, false, false);
            }
            return;
        }
        // Both the prefs lookup and the service use the application context held by
        // LienBaseApplication, not this activity.
        String accountId = AppPrefs.getAccountId(LienBaseApplication.getApplicationContext());
        new UserService(LienBaseApplication.getApplicationContext()).getReportList(accountId, "", offset, limit, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                // An empty body returns here, leaving the list, the adapter and startOffset
                // unchanged.
                if (TextUtils.isEmpty(result.value.toString())) {
                    Log.e(TAG, "获取报告列表为空");
                    return;
                }
                // The body must parse as a JSON array; Gson reads each element into an
                // EcgDataModel.
                JsonArray jsonArray = new JsonParser().parse(result.value.toString()).getAsJsonArray();
                if (jsonArray != null && jsonArray.size() > 0) {
                    // Advances from the offset this request used, not from the current field, so a
                    // reply to a refresh from 0 with limit 10 sets startOffset to 10 even if a
                    // load-more moved it further.
                    startOffset = offset + limit;
                    Gson gson = new Gson();
                    for (JsonElement jsonElement : jsonArray) {
                        EcgDataModel vModel = gson.fromJson(jsonElement, EcgDataModel.class);
                        // Reports without a timeend are left out of the list.
                        if (null != vModel && !TextUtils.isEmpty(vModel.timeend)) {
                            // reportSet decides duplicates through EcgDataModel's equals and
                            // hashCode. A report already present is replaced at its index in
                            // reportModels, so its newer fields are shown without adding a second
                            // row.
                            if (reportSet.add(vModel)) {
                                reportModels.add(vModel);
                            } else {
                                reportModels.set(reportModels.indexOf(vModel), vModel);
                            }
                        }
                    }
                }
                // Sorts by EcgDataModel's natural order after every reply, even an empty page, so
                // merged pages come out in one order.
                Collections.sort(reportModels);
                adapter.setReportList(reportModels);
                // Only the indicator that matches the trigger is closed; FLAG_NONE closes none.
                if (FLAG == FLAG_LOADMORE) {
                    refreshLayout.finishLoadMore(true);
                } else if (FLAG == FLAG_REFLESH) {
                    refreshLayout.finishRefresh(true);
                }
            }

            @Override
            public void onFailure(String msg, Throwable t) {
                Log.e(TAG, "获取报告列表失败 " + msg);
                // The adapter is handed null, while reportModels and reportSet keep their content
                // for the next successful load.
                adapter.setReportList(null);
                if (FLAG == FLAG_LOADMORE) {
                    refreshLayout.finishLoadMore(false);
                } else if (FLAG == FLAG_REFLESH) {
                    refreshLayout.finishRefresh(false);
                }
            }
        });
    }

    /**
     * 删除事件: a report deleted elsewhere (the offline test posts one) leaves the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(DelReportEvent delReportEvent) {
        // The loop breaks right after the removal, so the for-each iterator is never advanced past
        // the change to the list.
        for (EcgDataModel vModel : reportModels) {
            if (vModel.id.intValue() == delReportEvent.getReportId()) {
                reportModels.remove(vModel);
                reportSet.remove(vModel);
                break;
            }
        }
        // The adapter is refreshed whether or not a matching report was found.
        adapter.setReportList(reportModels);
    }
}
