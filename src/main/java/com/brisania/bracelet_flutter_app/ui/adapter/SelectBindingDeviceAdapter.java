/*
 * Renders DeviceInfoBean rows for the list of bindable device types. Unlike the scan adapter, it
 * takes no list in its constructor and sets no click listener, so its data and tap handling are
 * left to BaseRecyclerAdapter and the screen.
 */
package com.brisania.bracelet_flutter_app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.base.BaseRecyclerAdapter;
import com.brisania.bracelet_flutter_app.base.BaseRecyclerViewHolder;
import com.brisania.bracelet_flutter_app.bean.DeviceInfoBean;

import java.util.List;

/**
 * Rows of the device types that can be bound: name, and the description when there is one.
 */
public class SelectBindingDeviceAdapter extends BaseRecyclerAdapter<DeviceInfoBean> {

    public SelectBindingDeviceAdapter(Context context) {
        super(context);
    }

    @Override
    protected void showDatas(BaseRecyclerViewHolder holder, int position, List<DeviceInfoBean> datas) {
        DeviceInfoBean bean = datas.get(position);
        TextView tvName = holder.itemView.findViewById(R.id.tv_item_device_name);
        TextView tvDescribe = holder.itemView.findViewById(R.id.tv_item_device_describe);
        tvName.setText(bean.getName());
        tvDescribe.setText(bean.getDescribe());
        // Visibility is set both ways on every bind because recycled rows keep the previous row's
        // state. A null or empty describe uses GONE, so the line takes no space.
        tvDescribe.setVisibility(TextUtils.isEmpty(bean.getDescribe()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected View createView(Context context, ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.item_select_binding_device, parent, false);
    }

    @Override
    protected BaseRecyclerViewHolder createViewHolder(View view, int viewType) {
        return new BaseRecyclerViewHolder(view);
    }
}
