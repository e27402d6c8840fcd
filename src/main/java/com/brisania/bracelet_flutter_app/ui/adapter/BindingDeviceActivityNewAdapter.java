/*
 * Binds each SearchResult row by looking its four TextViews up on itemView, since
 * BaseRecyclerViewHolder keeps no view fields. A connect tap is passed to the screen's
 * AdapterInterface as the row's position. datas is the caller's own list, so that position indexes
 * it directly; the caller must notify after every change so that positions captured at bind time
 * stay current.
 */
package com.brisania.bracelet_flutter_app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.base.BaseRecyclerAdapter;
import com.brisania.bracelet_flutter_app.base.BaseRecyclerViewHolder;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.List;

/**
 * Rows of the watches found by a scan: name, MAC, signal strength and a connect button. The
 * adapter shows the caller's list itself (datas is that list), so the caller adds, clears and
 * sorts it and then notifies.
 */
public class BindingDeviceActivityNewAdapter extends BaseRecyclerAdapter<SearchResult> {

    /**
     * Null until setAdapterInterface is called; taps made before then do nothing.
     */
    private AdapterInterface adapterInterface;

    public BindingDeviceActivityNewAdapter(Context context, List<SearchResult> list) {
        super(context);
        // Keeps the reference, not a copy, so later changes to the list appear on the next notify.
        this.datas = list;
    }

    @Override
    protected void showDatas(BaseRecyclerViewHolder holder, final int position, List<SearchResult> datas) {
        SearchResult device = datas.get(position);
        TextView tvName = holder.itemView.findViewById(R.id.tv_item_device_name);
        TextView tvMac = holder.itemView.findViewById(R.id.tv_item_device_mac);
        TextView tvRssi = holder.itemView.findViewById(R.id.tv_item_device_rssi);
        TextView tvConnect = holder.itemView.findViewById(R.id.tv_item_device_connect);
        tvName.setText(device.getName());
        tvMac.setText(device.getAddress());
        // The raw rssi gets a unit suffix, e.g. -67 is shown as "-67 dBm".
        tvRssi.setText(device.rssi + " dBm");
        // Each bind sets a new listener, replacing the one left over from the holder's previous
        // row.
        tvConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterInterface != null) {
                    adapterInterface.connect(position);
                }
            }
        });
    }

    @Override
    protected View createView(Context context, ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return LayoutInflater.from(context).inflate(R.layout.item_binding_device_new, parent, false);
    }

    @Override
    protected BaseRecyclerViewHolder createViewHolder(View view, int viewType) {
        return new BaseRecyclerViewHolder(view);
    }

    public interface AdapterInterface {
        void connect(int position);
    }

    public void setAdapterInterface(AdapterInterface adapterInterface) {
        this.adapterInterface = adapterInterface;
    }
}
