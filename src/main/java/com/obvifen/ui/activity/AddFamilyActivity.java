/*
 * Lets the user look up another account by phone number and, if it exists, hands it to the
 * add-request screen. The lookup button calls requestUser, which rejects an empty number with a
 * toast and otherwise asks UserService for the user. The callback reports its outcome by sending
 * one of the MSG_ codes to the handler field, which toggles the empty-result hint and shows
 * toasts. A non-empty response is parsed with Gson into a UserModel and passed as the "UserModel"
 * extra to AddActivity, after which this screen finishes.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.obvifen.R;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.UserService;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加家人界面
 */

public class AddFamilyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag for the lookup outcomes.
	 */
	public static final String TAG = "AddFamilyActivity";
	// 标题栏
	private ImageView iv_left;
	private TextView tv_title_name;
	private TextView tv_right;
	private ImageView iv_right;
	private Button bt_add_request;
	private EditText et_phone;
	TextView tv_empty;
	/**
	 * Codes that the lookup callback sends to handler. Each one selects a toast or a change to the
	 * empty-result hint.
	 */
	public static final int MSG_SHOW_EMPTY = 1;
	public static final int MSG_HIDE_EMPTY = 2;
	public static final int MSG_REQUEST_FAILDE = 3;
	public static final int MSG_REQUEST_FORBIDE = 4;
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, and handleMessage updates views on that thread.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent when the lookup returns an empty body, which the callback treats as no account
			// for that number.
			case MSG_SHOW_EMPTY:
				tv_empty.setVisibility(View.VISIBLE);
				Toast.makeText(AddFamilyActivity.this,R.string.add_family_empty,Toast.LENGTH_SHORT).show();
				break;
				
			// Sent on a successful match, so a hint left by an earlier empty lookup does not
			// remain.
			case MSG_HIDE_EMPTY:
				tv_empty.setVisibility(View.GONE);
				break;

			case MSG_REQUEST_FAILDE:
				Toast.makeText(AddFamilyActivity.this,R.string.get_family_fail,Toast.LENGTH_SHORT).show();
				break;
				
			case MSG_REQUEST_FORBIDE:
				Toast.makeText(AddFamilyActivity.this,R.string.add_family_server_forbid,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_familly);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	private void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		bt_add_request = (Button) findViewById(R.id.bt_add_request);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		bt_add_request.setOnClickListener(this);
		initTitleBar();
	}

	private void requestUser() {
		String phone = et_phone.getText().toString();
		// An empty field never reaches the service; the else branch only shows a toast.
		if (!TextUtils.isEmpty(phone)) {
			UserService service = new UserService(getApplicationContext());
			service.getUserByPhone(phone, new ResponseCallback<AsynClient.Result>() {
				@Override
				public void onSuccess(AsynClient.Result value) {
					//用户存在
					if (!TextUtils.isEmpty(value.value.toString())) {
						Log.d(TAG, "成功获取家人信息");
						String jsonString = value.value.toString();
						JsonParser parser = new JsonParser();
						// 响应必须是 JSON 对象
						parser.parse(jsonString).getAsJsonObject();
						Gson gson = new Gson();
						UserModel model = gson.fromJson(jsonString,
								UserModel.class);
						handler.sendEmptyMessage(MSG_HIDE_EMPTY);
						Intent intent = new Intent(AddFamilyActivity.this,
								AddActivity.class);
						// The key must match the getSerializableExtra key read in
						// AddActivity.onCreate.
						intent.putExtra("UserModel", model);
						startActivity(intent);
						// Because this screen finishes here, backing out of AddActivity skips the
						// lookup screen.
						finish();
					} 
					else {//用户不存在
						Log.e(TAG, "获取家人信息为空");
						handler.sendEmptyMessage(MSG_SHOW_EMPTY);
					}
				}

				@Override
				public void onFailure(String message, Throwable error) {
					LogUtil.saveLog(AddFamilyActivity.class,null,"getUserByPhone","fail because of:"+message);
					Log.e(TAG, "获取家人信息失败");
					// A failed request gets its own toast, separate from the empty-result case,
					// and the hint is left as it was.
					handler.sendEmptyMessage(MSG_REQUEST_FAILDE);
					error.printStackTrace();
				}
			
			});
		} else {
			Toast.makeText(getApplicationContext(), R.string.number_empty_tip,
					Toast.LENGTH_SHORT).show();
		}

	}

	private void initTitleBar() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		// Unlike in AddActivity, tv_right gets no text or listener here, and the onClick branches
		// for it and for iv_right do nothing.
		tv_title_name.setText(R.string.add_family);
		iv_left.setOnClickListener(this);
		iv_right.setVisibility(View.GONE);
		ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout),
				iv_left, tv_title_name);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_left) {
			finish();
		} else if (id == R.id.iv_right) {
		} else if (id == R.id.tv_right) {
		} else if (id == R.id.bt_add_request) {
			requestUser();
		}
	}

}
