/*
 * Generic RecyclerView adapter that keeps its rows in the public datas list and leaves view
 * creation and binding to subclasses. onCreateViewHolder chains createView and then
 * createViewHolder. onBindViewHolder attaches a click listener to each row, then passes the
 * holder, the position and the whole list to showDatas. Every list mutation method ends with
 * notifyDataSetChanged, so the whole list is redrawn, and the row count is always datas.size().
 */
package com.brisania.bracelet_flutter_app.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/*
 * 通用的适配器，支持添加子项、item点击事件
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    public interface OnItemClickListener {
        /**
         * item点击
         *
         * @param view     被点击的view
         * @param position 被点击的view在adapter中的位置
         */
        public void onItemClick(View view, int position);
    }

    /**
     * The listener is read when a click happens rather than at bind time, so a listener set after
     * rows are bound still receives clicks; while it is null, clicks are ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public int itemCount = -1;
    public List<T> datas = new ArrayList<>();

    /**
     * The no-argument constructor leaves this null, and it is passed to createView unchanged.
     */
    public Context context;

    public BaseRecyclerAdapter() {

    }

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createView(context, parent, viewType);
        return createViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
        // The whole list is passed, so showDatas has to pick the row at position itself.
        showDatas(holder, position, datas);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * 设置itemCount
     *
     * @param size 设置itemCount
     */
    public void setItemCount(int size) {
        this.itemCount = size;
    }

    /**
     * 用新的数据项替换adapter中的全部数据项
     *
     * @param items 新的数据项
     */
    public void setItems(List<T> items) {
        datas.clear();
        // addItems sends the one notifyDataSetChanged that covers both the clear and the add; a
        // null list makes addAll throw NullPointerException after the old rows have already been
        // cleared.
        addItems(items);
    }

    /**
     * 添加多个数据项到adapter
     *
     * @param items 被添加的数据项
     */
    public void addItems(List<T> items) {
        datas.addAll(items);
        //刷新列表
        notifyDataSetChanged();
    }

    /**
     * 删除所有数据项
     */
    public void removeAllItems() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * 删除指定数据项
     *
     * @param position 被删除的数据项的位置
     */
    public void removeItem(int position) {
        // This uses List.remove(int), so a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        datas.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 显示数据项
     */
    protected abstract void showDatas(BaseRecyclerViewHolder holder, int position, List<T> datas);

    /**
     * 创建view
     */
    protected abstract View createView(Context context, ViewGroup parent, int viewType);

    /**
     * 得到BaseRecyclerViewHolder
     */
    protected abstract BaseRecyclerViewHolder createViewHolder(View view, int viewType);

}
