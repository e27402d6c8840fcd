/*
 * Shows the pending requests to add family and opens AgreeActivity for the entry the user taps.
 * onCreate wires a RecyclerView to the shared addUserModelList. Each onResume fetches the requests
 * again through UserService, drops entries whose status is "4", and refills that same list in
 * place. The success callback then hands the list to the adapter on the UI thread and posts
 * UPDATE_LIST, so the handler switches between the empty-state text and the list. onDestroy clears
 * pending handler messages so that no update reaches the views after the activity is gone.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obvifen.R;
import com.obvifen.model.AddUserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.adapter.NewFamillyAdapter;
import com.obvifen.utils.DividerItemDecoration;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewFamilyActivity extends BaseActivity implements NewFamillyAdapter.OnListItemListener {

	/**
	 * The only message code the handler acts on; any other `what` value is ignored.
	 */
	public static final int UPDATE_LIST = 1;
	public static final String TAG = "NewFamilyActivity"; 

	private TextView tv_title_name;
	private TextView tv_right;
	private ImageView iv_right;
	private ImageView iv_left;
	RecyclerView recyclerView;
	NewFamillyAdapter adapter;
	TextView tv_empty;

	/**
	 * The same list instance is given to the adapter and is cleared and refilled by the fetch
	 * callback, so it must never be reassigned.
	 */
	List<AddUserModel> addUserModelList = new ArrayList<AddUserModel>();
	/**
	 * A Handler built with no Looper binds to the thread that constructs the activity, which is
	 * the main thread, so handleMessage may touch views directly.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case UPDATE_LIST:
					// A non-empty list hides the empty text and shows the rows; otherwise the
					// reverse. For example, if every fetched entry has status "4", the list ends
					// with size 0 and only the empty text is visible.
					if(addUserModelList!=null&&addUserModelList.size()>0){
						tv_empty.setVisibility(View.GONE);
						recyclerView.setVisibility(View.VISIBLE);
						adapter.setUsers(addUserModelList);
					}else{
						tv_empty.setVisibility(View.VISIBLE);
						recyclerView.setVisibility(View.GONE);
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_familly);
		initTitleBar();
		recyclerView = findViewById(R.id.rv_familly_list);
		tv_empty = findViewById(R.id.tv_empty);
		adapter = new NewFamillyAdapter(addUserModelList,this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
		recyclerView.setAdapter(adapter);
	}

	private void initTitleBar() {
		iv_left = (ImageView) this.findViewById(R.id.iv_left);
		tv_title_name = (TextView) this.findViewById(R.id.tv_title_name);
		iv_right = (ImageView) this.findViewById(R.id.iv_right);
		tv_right = (TextView) this.findViewById(R.id.tv_right);
		tv_title_name.setText(R.string.new_familly);
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_right.setVisibility(View.GONE);
		View title = findViewById(R.id.fg_title_layout);
		ViewStyleUtils.applyTitleStyle(title, iv_left, tv_title_name);
	}

	@Override
	public void onItemClick(AddUserModel model) {
		// Passing the model through this putExtra overload requires AddUserModel to be
		// Serializable or Parcelable; the receiver must read it under the key "AddUserModel".
		Intent intent = new Intent(NewFamilyActivity.this,AgreeActivity.class);
		intent.putExtra("AddUserModel",model);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG,"=====onResume=====");
		// Fetching here rather than in onCreate also refreshes the list on return from
		// AgreeActivity.
		getAddUserRequest();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Removes any queued UPDATE_LIST so handleMessage cannot touch the views after
			// destruction.
			handler.removeCallbacksAndMessages(null);
		}
	}

	private void getAddUserRequest() {
		UserService us = new UserService(NewFamilyActivity.this);
		us.getAddRequestList(new ResponseCallback<AsynClient.Result>() {

			@Override
			public void onSuccess(AsynClient.Result serviceResult) {
				String jsonStr = serviceResult.value.toString();
				JsonParser parser = new JsonParser();
				JsonArray array = parser.parse(jsonStr).getAsJsonArray();
				Gson gson = new Gson();
				Log.i(TAG,"上次请求列表："+addUserModelList.size()+",获取新的"+jsonStr);
				// Clearing before refilling keeps repeated resumes from piling up duplicate rows.
				addUserModelList.clear();
				for (JsonElement json : array) {
					AddUserModel model = gson.fromJson(json, AddUserModel.class);
					// Entries whose status is exactly the string "4" are left out of the list.
					if(!"4".equals(model.status)) {
						addUserModelList.add(model);
					}
				}
				Log.i(TAG,"获取添加家人请求列表："+addUserModelList.size());
				// The adapter is updated here on the UI thread, and the handler message below does
				// it again while also toggling the empty view.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setUsers(addUserModelList);
						adapter.notifyDataSetChanged();
					}
				});
				handler.sendEmptyMessage(UPDATE_LIST);
			}

			@Override
			public void onFailure(String error, Throwable exceptions) {
				LogUtil.saveLog(NewFamilyActivity.class, null, "getAddRequestList", "fail because of:"+error);
				// On failure the server's error text is shown as a toast, and the list keeps
				// whatever it showed before.
				ToastUtils2.showToast(NewFamilyActivity.this, error);
			}
		});
	}
}
