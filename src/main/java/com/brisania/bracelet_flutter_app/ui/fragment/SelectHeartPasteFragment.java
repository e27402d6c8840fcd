/*
 * A fragment listing one fixed device entry. Tapping it reads the user name and phone from
 * Flutter's shared-preferences file and passes the phone to RequestInterfaceService.doGetAllInfo.
 * On success it opens MainActivity; on failure it shows the returned message as a toast. The
 * clicked position is ignored, so any row starts the same request.
 */
package com.brisania.bracelet_flutter_app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.base.BaseRecyclerAdapter;
import com.brisania.bracelet_flutter_app.base.IBaseFragment;
import com.brisania.bracelet_flutter_app.bean.DeviceInfoBean;
import com.brisania.bracelet_flutter_app.ui.adapter.SelectBindingDeviceAdapter;
import com.brisania.bracelet_flutter_app.utils.ToastUtils;
import com.obvifen.service.RequestInterfaceResult;
import com.obvifen.service.RequestInterfaceService;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.component.LienBaseApplication;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class SelectHeartPasteFragment extends IBaseFragment {

    @BindView(R.id.rv_device)
    RecyclerView rvDevice;

    private SelectBindingDeviceAdapter adapter;

    public SelectHeartPasteFragment() {
    }

    public static SelectHeartPasteFragment newInstance() {
        SelectHeartPasteFragment fragment = new SelectHeartPasteFragment();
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
                doGetAllInfo();
            }
        });
        rvDevice.setLayoutManager(new LinearLayoutManager(mContext));
        rvDevice.setAdapter(adapter);
        // A single hard-coded entry with only its name set, handed to the adapter once through
        // setItems.
        List<DeviceInfoBean> datas = new ArrayList<>();
        DeviceInfoBean bean = new DeviceInfoBean();
        bean.setName("动态心电记录仪");
        datas.add(bean);
        adapter.setItems(datas);
    }

    private void doGetAllInfo(){
        // Hands the fragment's context to LienBaseApplication before the service call below.
        LienBaseApplication.setApplicationContext(getContext());
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // The 'flutter.' prefix matches how the Flutter shared_preferences plugin names keys in
        // this file, and an empty string comes back when the key is absent.
        String userName = sharedPreferences.getString("flutter.username", "");
        // The phone key is built from the user name: user 'u1' gives 'flutter.phoneu1', and with
        // no stored name it falls back to plain 'flutter.phone'.
        String phone = sharedPreferences.getString("flutter.phone" + userName, "");
        Logger.t(TAG).d("---------心贴----用户名----" + userName);
        Logger.t(TAG).d("---------心贴----手机号----" + phone);

        // Passes the phone, an empty string and the fixed code "200013" as given; the outcome
        // arrives only through the callback.
        RequestInterfaceService.doGetAllInfo(getActivity(), phone, "", "200013", new RequestInterfaceResult() {
            @Override
            public void onSuccess(String msg) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailed(String msg, int type) {
                // The failure type argument is not used; only the message is shown.
                ToastUtils.showToast(mContext, msg);
            }
        });
    }

    @Override
    public boolean isEventBusEnable() {
        return false;
    }

}
