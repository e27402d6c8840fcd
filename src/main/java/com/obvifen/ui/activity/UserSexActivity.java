/*
 * Lets the user choose male or female, keeping the choice in sexFlag (1 male, 2 female, 0 for none
 * yet) with the matching tick image shown. onCreate reads the current gender text from the
 * launching Intent and preselects the matching option; taps on either row switch sexFlag and the
 * ticks. Saving is refused while sexFlag is 0. Otherwise, depending on userFlag, it either sends
 * the value through UserService or returns it to the caller.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.R;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.UserService;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;

/**
 * 个人设置修改性别页面
 */
public class UserSexActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "UserSexActivity";
	private ImageView iv_left, iv_right;
	private TextView tv_title_name;
	private TextView tv_right;
	private FrameLayout boyLayout;
	private FrameLayout girlLayout;
	private ImageView boyCheckedImg;
	private ImageView girlCheckedImg;

	/**
	 * Stays 0 when the incoming text matches neither label and no row has been tapped; that zero
	 * is what blocks saving in onClick.
	 */
	int sexFlag;   //1表示男  2表示女
	String userFlag;   //是新用户还是旧用户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_sex_layout);
		//初始化标题栏
		initTitleBar();
		boyCheckedImg = (ImageView) findViewById(R.id.boy_checked_img);
		girlCheckedImg = (ImageView) findViewById(R.id.girl_checked_img);
		boyLayout = (FrameLayout) findViewById(R.id.boy_layout);
		girlLayout = (FrameLayout) findViewById(R.id.girl_layout);

		boyLayout.setOnClickListener(this);
		girlLayout.setOnClickListener(this);
		
		Intent intent = getIntent();
		String sex = intent.getStringExtra("user_sex");
		userFlag = intent.getStringExtra("userFlag");

		// The incoming text is compared with the localized male and female strings; a null or
		// other value leaves sexFlag at 0 and both ticks as the layout defines them.
		if (getString(R.string.male).equals(sex)) {
			sexFlag = 1;
			boyCheckedImg.setVisibility(View.VISIBLE);
			girlCheckedImg.setVisibility(View.GONE);
		} else if (getString(R.string.female).equals(sex)) {
			sexFlag = 2;
			girlCheckedImg.setVisibility(View.VISIBLE);
			boyCheckedImg.setVisibility(View.GONE);
		}
	}
	
	//初始化标题栏
	private void initTitleBar(){
		iv_left=(ImageView) findViewById(R.id.iv_left);
		tv_title_name=(TextView) findViewById(R.id.tv_title_name);
		iv_right=(ImageView) findViewById(R.id.iv_right);
		tv_right=(TextView) findViewById(R.id.tv_right);
		tv_title_name.setText(R.string.modify_gender);
		iv_left.setOnClickListener(this);
		iv_right.setVisibility(View.GONE);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(R.string.save);
		tv_right.setOnClickListener(this);

		ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_left) {
			finish();
		} else if (id == R.id.boy_layout) {
			sexFlag = 1;
			boyCheckedImg.setVisibility(View.VISIBLE);
			girlCheckedImg.setVisibility(View.GONE);
		} else if (id == R.id.girl_layout) {
			sexFlag = 2;
			girlCheckedImg.setVisibility(View.VISIBLE);
			boyCheckedImg.setVisibility(View.GONE);
		} else if (id == R.id.tv_right) {
			if(sexFlag == 0){   //未选择性别
				ToastUtils2.showToast(this, getString(R.string.select_gender_toast));
				return;
			}
			// Only "1" triggers the server call. A null or other userFlag returns the int sexFlag
			// as extra "sex", not the text form received as "user_sex".
			if ("1".equals(userFlag)) { // 是旧用户的话拿性别更新
				updateAccount();
			} else { // 新注册用户在上一个页面保存性别
				Intent intent = new Intent();
				intent.putExtra("sex", sexFlag);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	/**
	 * 更新性别
	 */
	private void updateAccount(){
		// The activity finishes only in onSuccess; on failure it shows the server message and
		// stays open with the same selection.
		UserService  mUserService = new UserService(this);
		mUserService.updateGender(sexFlag, new ResponseCallback<AsynClient.Result>() {

			@Override
			public void onSuccess(AsynClient.Result result) {
				Log.d(TAG, "更新性别成功");
				Toast.makeText(UserSexActivity.this,
						R.string.update_gender_success, Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.putExtra("sex", sexFlag);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFailure(String errMsg, Throwable error) {
				LogUtil.saveLog(UserSexActivity.class, null, "updateGender", "fail because of:" + errMsg);
				Log.d(TAG, "更新性别失败");
				ToastUtils2.showToast(UserSexActivity.this, errMsg + ",修改性别失败");
			}
			
		});
	}
}
