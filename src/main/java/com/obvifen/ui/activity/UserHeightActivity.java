/*
 * Edits the user's height on a reused name-entry layout and returns it. The caller passes the
 * current height and a userFlag. An input filter lets through only single digits and keeps the
 * value at most 250. On save, empty input shows a toast. userFlag "1" sends the height to the
 * server through UserService and returns it only on success; any other flag returns it at once.
 * The result carries the height as text under user_height with RESULT_OK.
 */
package com.obvifen.ui.activity;

import android.app.Activity;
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
 * 更改用户身高
 */
public class UserHeightActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "UserHeightActivity";

	private ImageView iv_left;
	private TextView tv_title_name;
	private ImageView iv_right;
	private TextView tv_right;
	
	private ImageView deleteNameBtn;
	private EditText name;
	private TextView hintText;
	
	/**
	 * Set when Save is pressed and read later by updateAccount's success callback.
	 */
	String userHeight;
	String userFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_name_layout);
		// 标题
		initTitleBar();
		deleteNameBtn = (ImageView) findViewById(R.id.delete_name_btn);
		name = (EditText) findViewById(R.id.name);
		hintText = (TextView) findViewById(R.id.hint_text);
		deleteNameBtn.setOnClickListener(this);
		
		hintText.setText(R.string.user_height_unit);
		Intent intent = getIntent();
		// The height extra must not be null, since its length is taken below.
		String height = intent.getStringExtra("height");
		userFlag = intent.getStringExtra("userFlag");
		name.setInputType(InputType.TYPE_CLASS_NUMBER);
		name.setHint(R.string.user_height_hint);
		// The initial text is set before the filter is installed, so it is not checked against the
		// digit and 250 rules.
		name.setText(height);
		name.setSelection(height.length());



		// 只允许输入数字，且身高不超过250
		InputFilter mInputFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String sourceText = source.toString().trim();
				// The pattern matches exactly one digit, so a typed letter is rejected. So is any
				// multi-character insert, such as pasting 170, even if every character is a digit.
				// Deletions arrive with an empty source and pass this test.
				if (!TextUtils.isEmpty(sourceText) && !sourceText.matches("[0-9]")) {
					Toast.makeText(UserHeightActivity.this,R.string.user_height_input_type_toast, Toast.LENGTH_SHORT).show();
					return "";
				}


                // Builds the text as it will be after the edit, at the cursor and over any selection;
                // typing 3 after "25" gives 253, which is over 250 and rejected.
                String text = (dest.subSequence(0, dstart).toString() + sourceText
                        + dest.subSequence(dend, dest.length()).toString()).trim();
                if (!TextUtils.isEmpty(text) && Integer.valueOf(text) > 250) {
                    Toast.makeText(UserHeightActivity.this,R.string.user_height_max_toast, Toast.LENGTH_SHORT).show();
                    return "";
                }

                // Null accepts the edit unchanged, while the empty strings above drop the inserted
                // text.
                return null;
			}
		};

		// setFilters replaces any filters the EditText already had, such as a length limit from
		// the layout.
		name.setFilters(new InputFilter[]{mInputFilter});

	}

	/**
	 * 初始化标题
	 */
	private void initTitleBar() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		
		tv_title_name.setText(R.string.user_height_tip);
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
			name.setText("");
		} else if (id == R.id.tv_right) {
			userHeight = name.getText().toString();
			if (TextUtils.isEmpty(userHeight)) {
				ToastUtils2.showToast(this, getString(R.string.user_height_enter_toast));
				return;
			}
			// Calling equals on the constant sends a null userFlag to the else branch without an
			// exception.
			if ("1".equals(userFlag)) {
				// 更新账号
				updateAccount();
			} else {
				Intent intent = new Intent();
				intent.putExtra("user_height", userHeight);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * 更新账号
	 */
	private void updateAccount() {
		LogUtil.saveLog(UserHeightActivity.class, null, "updateHeight", "begin");
		UserService userService = new UserService(this);
		// Parsing relies on the text being digits only, as the filter enforces for typed input.
		userService.updateHeight(Integer.valueOf(userHeight), new ResponseCallback<AsynClient.Result>() {
			@Override
			public void onSuccess(AsynClient.Result result) {
				LogUtil.saveLog(UserHeightActivity.class, null, "updateHeight", "success");
				Log.d(TAG, "更新身高成功");
				Toast.makeText(UserHeightActivity.this, R.string.user_height_update_success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("user_height", userHeight);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFailure(String error_msg, Throwable t) {
				LogUtil.saveLog(UserHeightActivity.class, null, "updateHeight", "fail because of:"+error_msg);
				Log.d(TAG, "更新身高失败");
				// On failure the screen stays open with the typed value, so the user can press
				// Save again.
				ToastUtils2.showToast(UserHeightActivity.this, error_msg + ",修改失败");
			}
		});
	}

}
