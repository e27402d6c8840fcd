/*
 * Lists tutorials fetched from the server and opens the chosen one for playback. onCreate binds
 * the title bar, finds the ListView, then calls getTutorialsList. On success, that method parses
 * the returned JSON with Gson into TutorialsItem objects and wraps them in MyAdapter. It also sets
 * a row click handler that starts TutorialsVideoActivity with the item's redirectUrl under the
 * "videoUrl" extra. onResume and onPause pair the MobclickAgent page and session calls.
 */
package com.obvifen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvifen.R;
import com.obvifen.model.Tutorials;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.UserService;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TutorialsActivity extends BaseActivity {
    private ImageView iv_left;
    private TextView tv_title_name;

    private ImageView iv_right;
    private TextView tv_right;

    ListView tutorialsListview;//listview列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorials_layout);

        initTitleBar();
        // Must be set before getTutorialsList runs, because the success callback sets the adapter
        // and click listener on this field.
        tutorialsListview = findViewById(R.id.tutorials_listview);
        getTutorialsList();
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);

        tv_title_name.setText(R.string.set_tutorial);

        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 去除右边，预留
        iv_right.setVisibility(View.GONE);
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same class name, so each visit makes one
        // matched pair.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    private void getTutorialsList() {
        UserService userService = new UserService(this);
        userService.getTutoriialsList(new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                // The response value is turned back into text and must hold a JSON array of
                // tutorial items for the parse below.
                String json = result.value.toString();
                Gson mGson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<TutorialsItem> type at
                // runtime, which Gson needs to build items of the right class instead of generic
                // maps.
                List<Tutorials.TutorialsItem> list = mGson.fromJson(json, new TypeToken<List<Tutorials.TutorialsItem>>() {
                }.getType());
                int len = list.size();
                // The adapter and the click handler share the same list, so a row's position
                // indexes the same item in both.
                tutorialsListview.setAdapter(new MyAdapter(TutorialsActivity.this,list));
                tutorialsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(TutorialsActivity.this,TutorialsVideoActivity.class);
                        intent.putExtra("videoUrl",list.get(position).redirectUrl);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(String error_msg, Throwable t) {

            }
        });
    }

    /**
     * Binds each TutorialsItem to a row that shows only its title; as an inner class it holds a
     * reference to the activity.
     */
    public class MyAdapter extends BaseAdapter {
        private Context context;
        private List<Tutorials.TutorialsItem> tutorialsList;

        public MyAdapter(Context context, List<Tutorials.TutorialsItem> tutorialsList) {
            this.context = context;
            this.tutorialsList = tutorialsList;
        }

        @Override
        public int getCount() {
            return tutorialsList.size();
        }

        @Override
        public Object getItem(int position) {
            return tutorialsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A null convertView means there is no recycled row, so one is inflated and its title
            // view is cached in a ViewHolder stored as the tag. Recycled rows take the holder back
            // from the tag and skip findViewById.
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.tutorials_item,null);
                viewHolder = new ViewHolder();
                viewHolder.tutorialsTitle = convertView.findViewById(R.id.tutorials_title);

                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tutorialsTitle.setText(tutorialsList.get(position).title);

            return convertView;
        }
    }

    /**
     * Caches a row's title TextView so recycled rows need no lookup.
     */
    public class ViewHolder{
        TextView tutorialsTitle;
    }
}
