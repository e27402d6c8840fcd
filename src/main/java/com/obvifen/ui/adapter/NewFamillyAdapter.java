/*
 * Lists incoming family requests: each row shows the requester's name, the verification message or
 * a fixed default text, an avatar and a status label. The numeric status string of each
 * AddUserModel picks the label text and colour. Only rows with status 1 react to a tap, handing
 * the model to the OnListItemListener. The Context used for colours is taken from the parent in
 * onCreateViewHolder, which runs before a new holder can be bound, so onBindViewHolder can rely on
 * it. setUsers swaps in a new list and rebinds every row.
 */
package com.obvifen.ui.adapter;

import android.content.Context;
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
import com.obvifen.model.AddUserModel;
import com.obvifen.service.ws.BasicService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class NewFamillyAdapter extends RecyclerView.Adapter<NewFamillyAdapter.ViewHolder> {

    private List<AddUserModel> mValues;
    /**
     * Set from the parent view when holders are created and null until the first one is; used only
     * to read colour resources.
     */
    private Context mContext;
    /**
     * Called without a null check, so a tap on a status 1 row needs a non-null listener.
     */
    OnListItemListener mListener;

    public NewFamillyAdapter(List<AddUserModel> items,OnListItemListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public NewFamillyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_item, parent, false);
        return new NewFamillyAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NewFamillyAdapter.ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.familly_user_name.setText(mValues.get(position).fullName);
        //判断是否需要展示验证消息
        String verificationInfo=mValues.get(position).verificationInfo;
        // An empty or null message falls back to a fixed request text, so the second line of a row
        // is never blank.
        if (TextUtils.isEmpty(verificationInfo)){
            verificationInfo="请求添加您为家人";
        }
        holder.familly_user_number.setText(verificationInfo);

        // An empty or null imagepath skips the network request and shows the default head image;
        // otherwise the path is appended to BasicService.URL.
        if (!TextUtils.isEmpty(mValues.get(position).imagepath)){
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
            ImageLoader.getInstance().displayImage(BasicService.URL+imageUrl,holder.iv_head, options);
        }else{
            // Resetting the image is needed because a recycled holder would otherwise keep the
            // previous requester's avatar.
            holder.iv_head.setImageResource(R.mipmap.default_head_img);
        }
        // status is a string; Integer.valueOf throws NumberFormatException when it is not a whole
        // number, so "2" gives 2 but an empty or null status fails the bind. The value is final so
        // the click listener below can read it.
        final int intValue=Integer.valueOf(mValues.get(position).status);

        // Status 1 shows its label in the unauthorized colour, while 2, 3 and 4 each get their own
        // label in the authorized colour. Any other value leaves the text and colour from this
        // holder's previous bind.
        if (intValue==1){//未支持
            holder.add_familly_btn.setText("查看");
            holder.add_familly_btn.setTextColor(mContext.getResources().getColor(R.color.familly_request_text_color_unauthorized));
        }else if (intValue==2){//已支持
            holder.add_familly_btn.setText("已添加");
            holder.add_familly_btn.setTextColor(mContext.getResources().getColor(R.color.familly_request_text_color_authorized));
        }else if (intValue==3){//已拒绝
            holder.add_familly_btn.setText("已拒绝");
            holder.add_familly_btn.setTextColor(mContext.getResources().getColor(R.color.familly_request_text_color_authorized));
        }else if (intValue==4){//已取消
            holder.add_familly_btn.setText("已取消");
            holder.add_familly_btn.setTextColor(mContext.getResources().getColor(R.color.familly_request_text_color_authorized));
        }

        // Only status 1 forwards the tap; rows in any other status ignore clicks.
        holder.rl_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intValue==1){
                    mListener.onItemClick(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void setUsers(List<AddUserModel> items){
        // Keeps the given reference rather than copying it, so later edits the caller makes to
        // items show on the next rebind.
        mValues=items;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once at creation; mItem is replaced on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView iv_head;
        public final TextView familly_user_name;
        public final TextView familly_user_number;
        public final TextView add_familly_btn;
        public final RelativeLayout rl_info;
        public AddUserModel mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            familly_user_name = (TextView) view.findViewById(R.id.familly_user_name);
            familly_user_number= (TextView) view.findViewById(R.id.familly_user_number);
            add_familly_btn = (TextView) view.findViewById(R.id.add_familly_btn);
            rl_info=(RelativeLayout) view.findViewById(R.id.rl_info);
        }


        @Override
        public String toString() {
            return super.toString() + " '" + familly_user_name.getText() + "'";
        }
    }

    /**
     * Receives the model of a tapped row whose status is 1.
     */
    public interface OnListItemListener {
        void onItemClick(AddUserModel item);
    }
}
