/*
 * Shows a list of family members, each row with a name, a round-cornered avatar loaded from the
 * server and a delete icon. Rows are bound straight from the list passed to the constructor, and
 * that same list object is kept, so removeByPosition shrinks the caller's list too. A tap on the
 * row body goes to the detail listener with the row's UserModel. A tap on the delete icon goes to
 * the interaction listener with the model and the adapter position captured at bind time. Either
 * listener may be null and is then skipped.
 */
package com.obvifen.ui.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvifen.R;
import com.obvifen.model.UserModel;
import com.obvifen.service.ws.BasicService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays the family members of the user.
 */
public class MyFamillyRecyclerViewAdapter extends RecyclerView.Adapter<MyFamillyRecyclerViewAdapter.ViewHolder> {
    public static final String TAG = "FamilyAdapter";
    /**
     * Holds the reference the caller passed in, not a copy, so changes made on either side show on
     * the next rebind.
     */
    private List<UserModel> mValues;
    final OnListFragmentInteractionListener mListener;
    OnFamillyDetailListener mDetailListener;

    /**
     * Fired by the delete icon of a row; receives the bound model together with its position.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(UserModel pos,int position);
    }

    /**
     * Fired by a tap on the row container; receives only the bound model.
     */
    public interface OnFamillyDetailListener {
        void onClick(UserModel pos);
    }

    public MyFamillyRecyclerViewAdapter(List<UserModel> items, OnListFragmentInteractionListener listener,OnFamillyDetailListener detailListener) {
        mValues = items;
        mListener = listener;
        mDetailListener= detailListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_familly, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.i(TAG, "onBindViewHolder,position="+position+","+mValues.get(position).fullName);
        holder.mItem = mValues.get(position);
        holder.tv_name.setText(mValues.get(position).fullName);

        // An empty or null imagepath skips the network load entirely and shows the default head
        // image directly.
        if (!TextUtils.isEmpty(mValues.get(position).imagepath)){
            // The loading, empty-URI and failure cases all show the default head image; the
            // downloaded bitmap is cached in memory and on disk and drawn with rounded corners of
            // radius 120.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.default_head_img) // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.mipmap.default_head_img) // 设置图片Uri或是位空的时候显示的图片
                    .showImageOnFail(R.mipmap.default_head_img) // 设置图片加载或解码过程中的错误时候显示的图片
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                    .displayer(new RoundedBitmapDisplayer(120))  // 设置成圆角图片
                    .build();
            String imageUrl=mValues.get(position).imagepath;
            Log.e("imageUrl====",imageUrl);
            // imagepath is relative and is appended to BasicService.URL to form the address the
            // loader requests.
            ImageLoader.getInstance().displayImage(BasicService.URL+imageUrl,holder.iv_head, options);
        }else{
            // Resetting the image is needed because holders are recycled; without it a row without
            // a photo would keep the previous member's avatar.
            holder.iv_head.setImageResource(R.mipmap.default_head_img);
        }
        // Listeners are reattached on every bind so that each one reads holder.mItem for the
        // member currently shown in this recycled row.
        holder.rl_familly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mDetailListener) {
                    mDetailListener.onClick(holder.mItem);
                }
            }
        });
        holder.iv_delet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.i(TAG, "item count ="+mValues.size());
        return mValues.size();
    }

    public void setFamillyList( List<UserModel> items){
        Log.i(TAG, "数据改变，刷新适配器"+items.size());
        notifyDataSetChanged();
    }
    public void removeByPosition(int position){

        Log.i(TAG, position+"removeByPosition before "+mValues.size());
        // List.remove throws IndexOutOfBoundsException when position is outside 0..size-1; because
        // the list is the caller's own, the removal is visible to the caller as well.
        mValues.remove(position);
        Log.i(TAG, position+"removeByPosition after "+mValues.size());

        // A full refresh rebinds every row, so the positions captured by the delete listeners are
        // renewed after the remaining items shift down.
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once when the holder is created so binding avoids repeated
     * findViewById calls; mItem is overwritten on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView iv_head;
        public final ImageView iv_delet;
        public final TextView tv_name;
        public RelativeLayout rl_familly;
        public UserModel mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            iv_head = (ImageView) view.findViewById(R.id.iv_user_head);
            iv_delet= (ImageView) view.findViewById(R.id.iv_delet);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            rl_familly=(RelativeLayout) view.findViewById(R.id.rl_familly);
        }


        @Override
        public String toString() {
            return super.toString() + " '" + tv_name.getText() + "'";
        }
    }
}
