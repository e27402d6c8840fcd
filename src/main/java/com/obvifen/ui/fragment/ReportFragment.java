/*
 * Shows the signed-in account's reports as a paged list that can be pulled to refresh, extended by
 * loading more, and opened into a detail screen. Each resume, pull-to-refresh and adapter refresh
 * calls getReport, which fetches one page through UserService. It merges the returned models into
 * reportModels, with reportSet used to replace equal entries instead of duplicating them, then
 * sorts the list and hands it to the adapter. startOffset is shared state: refresh paths reset it
 * to 0 and each non-empty page moves it forward. A DelReportEvent posted on EventBus removes the
 * matching report from both collections.
 */
package com.obvifen.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.activity.ReportDetailActivity;
import com.obvifen.ui.adapter.UserReportAdapter;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.DividerItemDecoration;
import com.obvifen.utils.NetworkUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is the adapter's DetailReportListener, so a tap on a row comes back through
 * onClick.
 */
public class ReportFragment extends BaseFragment implements UserReportAdapter.DetailReportListener{
    public static final String TAG = "ReportFragment";

    private View mView;
    private RecyclerView rv_report;
    private ImageView iv_left;
    private MainActivity activity;
    RefreshLayout refreshLayout;
    UserReportAdapter adapter;
    List<EcgDataModel> reportModels = new ArrayList<>();
    /**
     * Holds the same models as reportModels, so membership checks use EcgDataModel's equals and
     * hashCode instead of a list scan; both collections are changed together, as the fetch merge
     * and the delete handler do.
     */
    HashSet<EcgDataModel> reportSet = new HashSet<>();

    private LinearLayoutManager linearLayoutManager;


    public static final int FLAG_NONE = 0;//无状态更新

    public static final int FLAG_LOADMORE = 1;//加载更多

    public static final int FLAG_REFLESH = 2;//刷新


    /**
     * Offset of the next page to request; with limit 10, a non-empty page fetched from offset 0
     * sets it to 10, and the next load-more asks for offset 10.
     */
    int startOffset = 0;
    int limit = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_report, container, false);
        rv_report = (RecyclerView)  mView.findViewById(R.id.rv_report);
        iv_left = (ImageView) mView.findViewById(R.id.iv_left);

        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_report.setLayoutManager(linearLayoutManager);
        rv_report.addItemDecoration(new com.obvifen.utils.DividerItemDecoration(getActivity(),
                0,(int)(getResources().getDimension(R.dimen.report_list_item_mt)),
                getResources().getColor(R.color.common_bg_color)));//添加分割线

        adapter = new UserReportAdapter(getActivity(),this);
        rv_report.setAdapter(adapter);

        refreshLayout = (RefreshLayout) mView.findViewById(R.id.refreshLayout);

        return mView;
    }

    @Override
    public void initEvent() {
        adapter.setOnRefreshListener(new UserReportAdapter.RefreshListener() {
            @Override
            public void onRefresh() {
                startOffset = 0;
                Log.i(TAG,"Refresh startOffset=" +startOffset);
                // The adapter-triggered refresh passes FLAG_NONE, so no pull or load-more
                // indicator is finished for it.
                getReport(startOffset,limit,0);
            }
        });

        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //在刷新是初始化为第一页
                //默认刷新所有数据
                startOffset = 0;
                Log.i(TAG,"OnRefresh startOffset=" +startOffset);
                getReport(startOffset,limit,FLAG_REFLESH);
            }
        });

        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // offset 默认为startOffset 因为只加载更多 不需要初始化
                Log.i(TAG,"OnLoadMore startOffset=" +startOffset);
                // Load-more keeps the current startOffset, so it asks for the page after the last
                // non-empty one; if the previous page came back empty, the same offset is
                // requested again.
                getReport(startOffset,limit,FLAG_LOADMORE);
            }
        });

        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes the whole host activity.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onLazyLoad() {}

    @Override
    public void onClick(EcgDataModel item) {
        // Opens the detail screen, passing the report id under the "ecgId" extra.
        Intent it = new Intent(getActivity(), ReportDetailActivity.class);
        it.putExtra("ecgId",item.id);
        startActivity(it);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check keeps a repeated resume from registering twice; registration is undone in
        // onDestroyView, not onPause, so deletion events still arrive while paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        MobclickAgent.onPageStart(getClass().getName());
        // The cast throws ClassCastException if the fragment is hosted by anything other than
        // MainActivity.
        activity = (MainActivity) getActivity();
        // Every resume reloads the first page; rows already held are kept and updated by the merge
        // in getReport.
        initData();
    }

    private void initData(){
        startOffset = 0;
        getReport(startOffset,limit,FLAG_NONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    /**
     * 获取分页报告列表
     * @param offset
     * @param limit
     * @param FLAG 0:默认刷新 1:加载更多 2:刷新列表
     */
    final void getReport(final int offset,final int limit,final int FLAG){
        // Without a network no request is made; a running pull or load-more indicator is closed as
        // failed after a 2000 ms delay, with noMoreData false so loading more stays possible.
        if(!NetworkUtils.isNetworkAvailable()){
            Toast.makeText(getActivity(), getActivity().getString(R.string.neterror_check_appversion_fail),Toast.LENGTH_SHORT).show();
            if (FLAG == FLAG_LOADMORE) {//加载更多
                refreshLayout.finishLoadMore(2000,false,false);//传入false表示加载失败
            } else if (FLAG == FLAG_REFLESH) {//刷新
                refreshLayout.finishRefresh(2000,false,false);//传入false表示刷新失败
            }
            return;
        }

        Log.i(TAG,"Begin Request offset="+offset+",limit="+limit);
        String accountId= AppPrefs.getAccountId(LienBaseApplication.getApplicationContext());
        // The callback reads offset, limit and FLAG from the captured final parameters, so it uses
        // the values of this request even if startOffset has changed since.
        new UserService(LienBaseApplication.getApplicationContext()).getReportList(accountId,"", offset, limit, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                if (!TextUtils.isEmpty(result.value.toString())) {
                    Log.i(TAG," Request offset="+offset+",limit="+limit+" success");
                    String json = result.value.toString();
                    Log.e(TAG,"json : " + json);

                    JsonParser jsonParser = new JsonParser();
                    // getAsJsonArray throws IllegalStateException when the body is not a JSON
                    // array.
                    JsonArray jsonArray = jsonParser.parse(json).getAsJsonArray();
                    if (jsonArray != null && jsonArray.size() > 0) {//能取到数据

                        //取到数据 设置startOffset
                        startOffset=offset + limit;
                        // startOffset advances by the full page size even when fewer rows came
                        // back; offset 20 with 3 rows still gives 30.
                        Log.i(TAG,"after Request startOffset=" +startOffset);
                        Gson gson = new Gson();
                        for(JsonElement jsonElement:jsonArray){
                            EcgDataModel vModel = gson.fromJson(jsonElement, EcgDataModel.class);
                            // Elements that parse to null or have an empty timeend are dropped and
                            // never reach the list.
                            if(null != vModel && !TextUtils.isEmpty(vModel.timeend)){
                                // add returns false when an equal model is already held; the list
                                // copy is then replaced in place through indexOf, so a refreshed
                                // page updates existing rows instead of duplicating them.
                                if(reportSet.add(vModel)){
                                    //没有存在 (hashcode和equal)
                                    reportModels.add(vModel);
                                }else{
                                    //list已经存在该数据更新
                                    int index = reportModels.indexOf(vModel);
                                    reportModels.set(index,vModel);
                                }
                            }
                        }
                    }

                    // Sorting uses EcgDataModel's natural ordering, so merged rows land in order
                    // wherever they fall, and the list is sorted even when the page was empty.
                    Collections.sort(reportModels);

                    adapter.setReportList(reportModels);
                    // On the online path the indicators finish without the 2000 ms delay used
                    // offline.
                    if (FLAG == FLAG_LOADMORE) {//加载更多
                        refreshLayout.finishLoadMore(true);//传入false表示加载失败
                    } else if (FLAG == FLAG_REFLESH) {//刷新
                        refreshLayout.finishRefresh(true);//传入false表示刷新失败
                    }
                } else {
                    // An empty body leaves startOffset, the list and any running indicator as they
                    // were.
                    Log.e(TAG, "获取报告列表为空");
                }
            }

            @Override
            public void onFailure(String msg, Throwable t) {
                Log.e(TAG, "获取报告列表失败");
                t.printStackTrace();
                adapter.setReportList(null);
                if (FLAG == FLAG_LOADMORE) {
                    refreshLayout.finishLoadMore(false);//传入false表示加载失败
                } else if (FLAG == FLAG_REFLESH) {
                    refreshLayout.finishRefresh(false);//传入false表示刷新失败
                }
            }
        });
    }

    /**
     * 删除事件
     * @param delReportEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(DelReportEvent delReportEvent) {
        Log.i(TAG,"DelReportEvent " + delReportEvent.getReportId());

        // Removes only the first id match, and breaks right after so the for-each iterator is
        // never advanced past the removal. The entry is also removed from reportSet, so a later
        // fetch of an equal model is added again.
        for(EcgDataModel vModel :reportModels){
            if(vModel.id.intValue() == delReportEvent.getReportId()){
                reportModels.remove(vModel);
                reportSet.remove(vModel);
                break;
            }
        }
        // The adapter is handed the list even when no id matched.
        adapter.setReportList(reportModels);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            // Pairs with the registration made in onResume.
            EventBus.getDefault().unregister(this);
        }
    }
}
