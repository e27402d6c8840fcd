/*
 * Lists abnormality names as underlined rows; a tap finds where the name sits in the
 * heart_abnormal string array and uses the same index in abnormal_glossary_url as its link. The
 * name and link go to a registered AbnormalJumpOnClick if there is one; otherwise AbnormalActivity
 * is started from the application context with "name" and "URL" extras. setAbnormalList supplies
 * the rows and redraws them. Both arrays are loaded in onCreateViewHolder, so they are ready
 * before any row is bound or tapped.
 */
package com.obvifen.ui.adapter;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvifen.R;
import com.obvifen.ui.activity.AbnormalActivity;
import com.obvifen.ui.component.LienBaseApplication;

import java.util.List;

public class AbnormalAdapter extends RecyclerView.Adapter<AbnormalAdapter.ViewHolder> {
    public static final String TAG = "AbnormalAdapter";

    private final int TYPE_EMPTY = 0;
    private final int TYPE_NORMAL = 1;
    private List<String> abnormals;

    public interface AbnormalJumpOnClick {
       void onClick(String name, String url);
    }
    /**
     * When this is null, a tap falls back to starting AbnormalActivity directly.
     */
    public AbnormalJumpOnClick onClick = null;

    String[] abnormalArr;
    String[] url;
    public AbnormalAdapter() {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public ViewHolder(View view, int viewType) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv_abnormal);
        }
    }

    @Override
    public AbnormalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.abnormal_item, parent, false);
        // The two arrays are read as parallel lists: entry i of heart_abnormal pairs with entry i
        // of abnormal_glossary_url. They are reloaded each time a holder is created.
        abnormalArr = LienBaseApplication.getApplicationContext().getResources().getStringArray(R.array.heart_abnormal);
        url = LienBaseApplication.getApplicationContext().getResources().getStringArray(R.array.abnormal_glossary_url);

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final AbnormalAdapter.ViewHolder holder, final int position) {
        final String content  = abnormals.get(position);

        //给TextView添加下滑线
        SpannableString ss = new SpannableString(content);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The underline spans the whole text, from 0 to content.length().
        ss.setSpan(underlineSpan,0,content.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.tv.setText(ss);

        //点击相对应的TextView 跳转到相应的界面
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays -1 when the row text equals no array entry; equals is exact, and the first
                // match wins. For example, text equal to the third entry gives index 2 and the
                // link url[2].
                int index = -1;
                for(int i = 0; i<abnormalArr.length; ++i) {
                    if(abnormalArr[i].equals(content)) {
                        index = i;
                        Log.i(TAG,"异常："+content+"," +abnormalArr[i] + ",index=" + index + ",i=" +i);
                        break;
                    }
                }
                if(index != -1) {
                    String u = url[index];
                    Log.i(TAG,"Click url:" + u + " name : " + content);

                    if(onClick != null) {
                        onClick.onClick(content, u);
                    }
                    else {
                        Intent intent = new Intent(LienBaseApplication.getApplicationContext(), AbnormalActivity.class);
                        // NEW_TASK is needed because the start comes from the application context,
                        // not from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("name", content);
                        intent.putExtra("URL", u);
                        LienBaseApplication.getApplicationContext().startActivity(intent);
                    }
                } else {
                    Log.e(TAG,"index is invalided " + index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as zero rows.
        int count = (abnormals == null ? 0 : abnormals.size());
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (abnormals.size() == 0) {
            return TYPE_EMPTY;
        }
        return TYPE_NORMAL;
    }


    public void setAbnormalJumpOnClick(AbnormalJumpOnClick onClick) {
        this.onClick = onClick;
    }

    /**
     * The list is kept as given, so later changes the caller makes to it show on the next redraw.
     */
    public void setAbnormalList(List<String> list) {
        abnormals = list;
        notifyDataSetChanged();
    }
}
