/*
 * Edits the user's weight as a whole number on the shared name-entry layout, relabelled with
 * weight hint and unit text. onCreate fills the field from the "weight" extra and then attaches an
 * InputFilter that rejects non-digit input and any edit whose result would exceed 200. Saving
 * requires non-empty text. It then either sends the text as an integer through UserService or
 * returns the string to the caller, depending on userFlag.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
 * 个人设置修改体重页面
 */
public class UserWeightActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "UserWeightActivity";

	private ImageView iv_left, iv_right;
	private TextView tv_title_name;
	private TextView tv_right;
	
	private ImageView deleteNameBtn;
	private EditText name;
	private TextView hintText;
	String userFlag;
	/**
	 * Read from the field on save and kept, so the success callback returns the same text that was
	 * sent.
	 */
	String userWeight;   //用户输入的体重
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_name_layout);
		//初始化标题栏
		initTitleBar();
		deleteNameBtn = (ImageView) findViewById(R.id.delete_name_btn);
		name = (EditText) findViewById(R.id.name);
		hintText = (TextView) findViewById(R.id.hint_text);
		deleteNameBtn.setOnClickListener(this);
		
		hintText.setText(R.string.user_weight_unit);
		Intent intent = getIntent();
		String weight = intent.getStringExtra("weight");
		userFlag = intent.getStringExtra("userFlag");
		name.setInputType(InputType.TYPE_CLASS_NUMBER);
		name.setHint(R.string.user_weight_hint);
		// The text is set before setFilters runs, so the starting value is not checked by the
		// filter.
		name.setText(weight);
		name.setSelection(weight.length());

		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				//过滤掉除去数字的输入
				String s = source.toString().trim();
				// The filter sees only the inserted chunk. After trimming, anything other than a
				// single digit is dropped and a toast is shown; an empty chunk, as from a
				// deletion, passes this check.
				if (!TextUtils.isEmpty(s) && !s.matches("[0-9]")){
					Toast.makeText(UserWeightActivity.this,R.string.user_height_input_type_toast, Toast.LENGTH_SHORT).show();
					return "";
				}

				//判断输入框里的输入最终体重不能超出限制,需要累加现有的和后续输入的然后判断
				String s2 = (dest.subSequence(0, dstart).toString()
						+ source.subSequence(start, end).toString().trim()
						+ dest.subSequence(dend, dest.length()).toString()).trim();
				// A deletion has empty source, so s2 is the existing text with digits removed, which
				// cannot exceed the value that already passed. Deletions therefore are not blocked by the limit.
				if (!TextUtils.isEmpty(s2) &&Integer.valueOf(s2)>200){
					// Example: with "20" in the field, typing "1" at the end gives s2 "201", which
					// is over 200, so the key is dropped; typing "0" gives "200" and is kept.
					Toast.makeText(UserWeightActivity.this,R.string.user_weight_max_toast, Toast.LENGTH_SHORT).show();
					return "";
				}

				//不过滤，原样输出
				return null;
			}
		};
		// Replaces any filters already on the field, so this filter alone governs what can be
		// typed.
		name.setFilters(new InputFilter[] { filter });
	}
	
	//初始化标题栏
	private void initTitleBar(){
		iv_left=(ImageView) findViewById(R.id.iv_left);
		tv_title_name=(TextView) findViewById(R.id.tv_title_name);
		iv_right=(ImageView) findViewById(R.id.iv_right);
		tv_right=(TextView) findViewById(R.id.tv_right);
		tv_title_name.setText(R.string.user_weight_tip);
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
		} else if (id == R.id.delete_name_btn) {
			// Clearing leaves the field empty, which the save branch then refuses with a toast.
			name.setText("");
		} else if (id == R.id.tv_right) {
			userWeight = name.getText().toString();

			if(TextUtils.isEmpty(userWeight)){
				ToastUtils2.showToast(this, getString(R.string.user_weight_enter_toast));
				return;
			}

			// Only "1" sends the weight to the server; any other userFlag returns the text as
			// extra "user_weight" without a request.
			if ("1".equals(userFlag)) { // 是旧用户的话拿体重更新
				updateAccount();
			} else { // 是刚输入完体重的用户在上一个页面保存体重
				Intent intent = new Intent();
				intent.putExtra("user_weight", userWeight);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * 更新体重
	 */
	private void updateAccount(){
		// The string is converted to an int for the request, while the result extra keeps the
		// original string; the activity closes only on success.
		UserService  mUserService = new UserService(this);
		mUserService.updateWeight(Integer.valueOf(userWeight), new ResponseCallback<AsynClient.Result>() {

			@Override
			public void onSuccess(AsynClient.Result result) {
				Log.d(TAG, "更新体重成功");
				Toast.makeText(UserWeightActivity.this,
						R.string.user_weight_update_success, Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent();
				intent.putExtra("user_weight", userWeight);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFailure(String errMsg, Throwable error) {
				LogUtil.saveLog(UserWeightActivity.class, null, "updateHeight", "fail because of:" + errMsg);
				Log.d(TAG, "更新体重失败");
				ToastUtils2.showToast(UserWeightActivity.this, errMsg + ",修改失败");
			}
			
		});
	}
}
