/*
 * Edits a name in a single text field that starts filled with the old value and has the cursor at
 * its end. Save copies the trimmed text into the userName field and refuses it when empty. It then
 * either calls updateAccount, whose success leads to returnName, or calls returnName at once.
 * returnName reads userName, so the field must be set before either path runs. Leaving with the
 * back arrow finishes without setting a result.
 */
package com.obvifen.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
 * 更改用户姓名
 */
public class UserNameActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Edits the user's full name (extra "name"), either saving it to the server at once (userFlag
	 * "1") or handing it back to the caller; the result carries it as "user_name".
	 */
	public static final String TAG = "UserNameActivity";

	private ImageView iv_left;
	private TextView tv_title_name;
	private ImageView iv_right;
	private TextView tv_right;

	private ImageView deleteNameBtn;
	private EditText name;
	private TextView hintText;

	/**
	 * Set only when Save passes the empty check, and read later by returnName and updateAccount.
	 */
	String userName;
	/**
	 * Read once from the extras in onCreate; a missing extra is null, which takes the return-only
	 * path in onClick.
	 */
	String userFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_name_layout);
		initTitleBar();
		deleteNameBtn = (ImageView) findViewById(R.id.delete_name_btn);
		name = (EditText) findViewById(R.id.name);
		hintText = (TextView) findViewById(R.id.hint_text);
		deleteNameBtn.setOnClickListener(this);

		// The hint line of this shared layout is not used on this screen.
		hintText.setVisibility(View.GONE);
		Intent intent = getIntent();
		String oldName = intent.getStringExtra("name");
		userFlag = intent.getStringExtra("userFlag");
		name.setHint(R.string.enter_name);
		name.setText(oldName);
		// Puts the cursor after the last character, so typing appends to the old name instead of
		// inserting at its start.
		name.setSelection(name.getText().length());
	}

	private void initTitleBar() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);

		tv_title_name.setText(R.string.name);
		iv_left.setOnClickListener(this);
		iv_right.setVisibility(View.GONE);
		// This screen shows a text Save action in place of the right-hand icon.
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
			// The field is only emptied; nothing is saved until Save is pressed.
			name.setText("");
		} else if (id == R.id.tv_right) {
			// Trimming means a name made only of spaces counts as empty and is refused.
			userName = name.getText().toString().trim();
			if (TextUtils.isEmpty(userName)) {
				ToastUtils2.showToast(this, getString(R.string.enter_name));
				return;
			}
			// userFlag "1" saves to the server now; otherwise the name is just passed back for the
			// caller to save.
			if ("1".equals(userFlag)) {
				updateAccount();
			} else {
				returnName();
			}
		}
	}

	private void returnName() {
		Intent intent = new Intent();
		intent.putExtra("user_name", userName);
		// The caller receives RESULT_OK with the trimmed name under "user_name".
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void updateAccount() {
		LogUtil.saveLog(UserNameActivity.class, null, "updateUserName", "begin");
		// Nothing stops a second Save tap while this request is pending, so each tap sends its own
		// update.
		new UserService(this).updateUserName(userName, new ResponseCallback<AsynClient.Result>() {
			@Override
			public void onSuccess(AsynClient.Result result) {
				LogUtil.saveLog(UserNameActivity.class, null, "updateUserName", "success");
				Log.d(TAG, "更新姓名成功");
				Toast.makeText(UserNameActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
				// After a successful save the same result is returned, so the caller also receives
				// the saved name.
				returnName();
			}

			@Override
			public void onFailure(String error_msg, Throwable t) {
				// On failure the screen stays open and no result is set.
				LogUtil.saveLog(UserNameActivity.class, null, "updateUserName", "fail because of:" + error_msg);
				// The screen stays open with the entered name so the user can retry.
				ToastUtils2.showToast(UserNameActivity.this, error_msg + "," + getString(R.string.modify_fail));
			}
		});
	}

}
