/*
 * Shows a found user's avatar, name and phone, and lets the current user send that user a request
 * to join their family, with an optional verification note of up to 32 characters. onCreate reads
 * the UserModel extra and binds the views. init then fills the views, and initTitleBar sets up the
 * title bar, whose right-hand text button sends the request. requestAdd copies the target's id,
 * phone and name, plus the typed note, into an AddUserModel and posts it through UserService. On
 * success the screen closes; on failure it stays open and shows a toast. Page start and end are
 * reported to the analytics agent in onResume and onPause.
 */
package com.obvifen.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.R;
import com.obvifen.model.AddUserModel;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.BasicService;
import com.obvifen.service.ws.UserService;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.ViewStyleUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加家人界面
 */
public class AddActivity extends BaseActivity implements View.OnClickListener {

	// 标题栏
	private ImageView iv_left;
	private TextView tv_title_name;
	private TextView tv_right;
	private ImageView iv_right;

	/**
	 * The target user passed in by the previous screen. init and requestAdd both read it, so it
	 * must be set before either runs.
	 */
	private UserModel userModel;
	/**
	 * Rebuilt on every send, so a retry after a failure uses the note text as it is now.
	 */
	private AddUserModel addUserModel;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_number;
	EditText et_verification;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);
		// Must run before init(), which dereferences userModel. The key has to match the one the
		// caller puts into the intent.
		userModel = (UserModel) getIntent().getSerializableExtra("UserModel");
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_number = (TextView) findViewById(R.id.tv_number);
		et_verification = (EditText) findViewById(R.id.et_verification);
		init();
		initTitleBar();
		// Keeps the note at 32 characters or fewer by trimming it on every change.
		et_verification.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = et_verification.getText();
				int len = editable.length();
				if(len > 32)
				{
				    int selEndIndex = Selection.getSelectionEnd(editable);
				    String str = editable.toString();
				    //截取新字符串
				    String newStr = str.substring(0,32);
				    // setText fires this watcher again, but the new length is 32, so the branch is
				    // skipped and there is no loop.
				    et_verification.setText(newStr);
				    editable = et_verification.getText();
				    
				    //新字符串的长度
				    int newLen = editable.length();
				    //旧光标位置超过字符串长度
				    if(selEndIndex > newLen)
				    {
				        selEndIndex = editable.length();
				    }
				    //设置新光标所在的位置
				    Selection.setSelection(editable, selEndIndex);
				    
				    Toast.makeText(AddActivity.this,	R.string.input_max_char,Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void requestAdd() {
		addUserModel = new AddUserModel();
		// The numeric id is sent as a string.
		addUserModel.targetAccountId = String.valueOf(userModel.id);
		addUserModel.phone = userModel.phone;
		addUserModel.fullName = userModel.fullName;
		addUserModel.verificationInfo = et_verification.getText().toString();
		UserService userService = new UserService(AddActivity.this);
		userService.addFamilly(addUserModel, new ResponseCallback<AsynClient.Result>() {

			@Override
			public void onSuccess(AsynClient.Result value) {
				Toast.makeText(AddActivity.this,
						R.string.add_family_success, Toast.LENGTH_SHORT).show();
				// On success the screen closes and returns to whatever screen is underneath. On
				// failure it stays open, so the user can edit the note and tap send again.
				finish();
			}

			@Override
			public void onFailure(String message, Throwable error) {
				LogUtil.saveLog(AddActivity.class,null,"addFamilly","fail because of:"+message);
				Toast.makeText(AddActivity.this, message+",添加家人失败", Toast.LENGTH_SHORT)
						.show();
			}

		});
	}

	private void init() {
		// A non-empty path is appended to the service base URL and loaded. An empty or null path
		// shows the default avatar directly, with no load.
		if(!TextUtils.isEmpty(userModel.imagepath)){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.default_head_img)
			.showImageForEmptyUri(R.mipmap.default_head_img)
			.showImageOnFail(R.mipmap.default_head_img).cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(120))
			.build();
			String imgPath = userModel.imagepath;
			Log.e("imageUrl====", imgPath);
			ImageLoader.getInstance().displayImage(BasicService.URL+imgPath, iv_head,
					options);
		}
		else {
			iv_head.setImageResource(R.mipmap.default_head_img);
		}
		tv_name.setText(userModel.fullName);
		tv_number.setText(userModel.phone);
		
	}

	private void initTitleBar() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_title_name.setText(R.string.add_verification);
		iv_left.setOnClickListener(this);
		iv_right.setVisibility(View.GONE);
		// The right-hand text button takes the place of the hidden icon and is the only control
		// that triggers requestAdd.
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(R.string.send);
		tv_right.setOnClickListener(this);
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
			requestAdd();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause below, so each visit is recorded as one page session.
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

}
