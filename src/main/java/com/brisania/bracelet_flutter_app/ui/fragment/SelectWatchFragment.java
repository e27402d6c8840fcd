/*
 * A fragment listing one fixed watch entry with a name and description. Tapping a row opens
 * BindingDeviceActivityNewActivity with that row's DeviceInfoBean under the key "bean". The list
 * is built once in initView, after rvDevice is bound, and the adapter's data is the only state the
 * click handler reads.
 */
package com.brisania.bracelet_flutter_app.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.base.BaseRecyclerAdapter;
import com.brisania.bracelet_flutter_app.base.IBaseFragment;
import com.brisania.bracelet_flutter_app.bean.DeviceInfoBean;
import com.brisania.bracelet_flutter_app.ui.activity.BindingDeviceActivityNewActivity;
import com.brisania.bracelet_flutter_app.ui.adapter.SelectBindingDeviceAdapter;
import com.brisania.bracelet_flutter_app.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectWatchFragment extends IBaseFragment {

    @BindView(R.id.rv_device)
    RecyclerView rvDevice;

    private SelectBindingDeviceAdapter adapter;

    public SelectWatchFragment() {
    }

    /**
     * Attaches an empty arguments bundle, which nothing in this fragment reads.
     */
    public static SelectWatchFragment newInstance() {
        SelectWatchFragment fragment = new SelectWatchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_select_device;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        adapter = new SelectBindingDeviceAdapter(mContext);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // Reads the bean from the adapter's datas list at the clicked position, so
                // position 0 gives the single entry added below. putSerializable requires
                // DeviceInfoBean to be Serializable.
                bundle.putSerializable("bean", adapter.datas.get(position));
                ActivityUtils.startActivityFadeWithBundle(getActivity(), BindingDeviceActivityNewActivity.class, bundle);
            }
        });
        // The layout manager and adapter are attached before the items; setItems then supplies the
        // list the click handler indexes.
        rvDevice.setLayoutManager(new LinearLayoutManager(mContext));
        rvDevice.setAdapter(adapter);
        List<DeviceInfoBean> datas = new ArrayList<>();
        DeviceInfoBean bean = new DeviceInfoBean();
        bean.setName("亲脉 WATCH M1");
        bean.setDescribe("主要功能是用来检测血压、血氧、心率以及睡觉等各项身体指标是否处于正常值，可以记录每天行走步数，计算消耗热量，为用户提供更好的健康提醒。");
        datas.add(bean);
        adapter.setItems(datas);
    }

    @Override
    public boolean isEventBusEnable() {
        return false;
    }

}
