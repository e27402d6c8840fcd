/*
 * Lets the user edit an emergency contact's name and number, which arrive in the Intent extras
 * "Name" and "Number", and returns the trimmed values as the activity result. Save runs
 * updateContacts, which checks the fields. When the "userFlag" extra is "1", it sends the contact
 * to UserService and returns the result only after that call succeeds; with any other flag it
 * returns the result at once. The back icon closes the screen without setting a result.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.R;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.UserService;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;

import java.util.regex.Pattern;

public class EmergencyContactActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView iv_left;
	private ImageView iv_right;
	private TextView tv_title_name;
	private TextView tv_right;
	private EditText et_emergency_name;
	private EditText et_emergency_number;
	private String emergencyName;
	private String emergencyNumber;
	private UserModel userModel;
	/**
	 * Read from the "userFlag" extra; only the value "1" makes saving go through the server before
	 * the result is returned.
	 */
	String userFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency_contact);
		initTitleBar();
		emergencyName = getIntent().getStringExtra("Name");
		emergencyNumber = getIntent().getStringExtra("Number");
		userFlag = getIntent().getStringExtra("userFlag");
		et_emergency_name = (EditText)findViewById(R.id.et_emergency_name);
		et_emergency_number = (EditText)findViewById(R.id.et_emergency_number);
		et_emergency_name.setText(emergencyName);
		et_emergency_number.setText(emergencyNumber);
		// Moves the cursor to the end of each prefilled field; skipped when no name was passed in.
		if(emergencyName!=null){
			et_emergency_name.setSelection(emergencyName.length());
			et_emergency_number.setSelection(emergencyNumber.length());
		}

	}
	
	private void initTitleBar() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_title_name.setText(R.string.emergency_contact);
		iv_left.setOnClickListener(this);
		// The right icon is hidden and the right text becomes the Save action; it and the back
		// icon both route clicks to onClick.
		iv_right.setVisibility(View.GONE);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(R.string.save);
		tv_right.setOnClickListener(this);
		ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout),
				iv_left, tv_title_name);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
				this.finish();
				break;
			case R.id.tv_right:
				updateContacts();
				break;
			default:
				break;
		}
	}

	/**
	 * Writes back under the same "Name" and "Number" keys the screen reads, so a caller can pass
	 * the result straight back in, then closes with RESULT_OK.
	 */
	final void sendResult(){

		Intent intent = new Intent();
		intent.putExtra("Name", et_emergency_name.getText().toString().trim());
		intent.putExtra("Number", et_emergency_number.getText().toString().trim());
		setResult(RESULT_OK, intent);
		EmergencyContactActivity.this.finish();
	}
	private void updateContacts() {
		String strName = et_emergency_name.getText().toString().trim();
		String strNumber = et_emergency_number.getText().toString().trim();
		// Checks run in order and stop at the first failure with a toast: empty name, then empty
		// number, then number format.
		if (TextUtils.isEmpty(strName)) {
			Toast.makeText(this, R.string.emergency_name_empty_toast, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(strNumber)) {
			Toast.makeText(this, R.string.emergency_number_empty_toast, Toast.LENGTH_SHORT).show();
			return;
		}

		// 正则表达式
		Pattern p = Pattern.compile("^1\\d{10}$");
		// Pattern.matches compiles the pattern text and requires the whole number to match: a 1
		// followed by exactly ten digits, so "13800138000" passes while the ten-digit "1380013800"
		// or "23800138000" fail.
		if (!p.matches(p.pattern(), strNumber)) {
			ToastUtils2.showToast(this, getString(R.string.input_right_phonenumber));
			return ;
		}

		// 更新默认紧急联系人调用接口
		if ("1".equals(userFlag)) {

			new UserService(this).updateEmergencyContacts(strName, strNumber, new ResponseCallback<AsynClient.Result>() {
				@Override
				public void onSuccess(AsynClient.Result result) {
					// The success toast is posted to the UI thread, and the result is sent right
					// after without waiting for it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(EmergencyContactActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
						}
					});
					sendResult();
				}

				@Override
				public void onFailure(String reason, Throwable throwable) {
					// On failure the screen stays open with the entered values, so Save can be
					// tried again; the reason is shown and logged.
					ToastUtils2.showToast(EmergencyContactActivity.this, reason + ",修改失败");
					LogUtil.saveLog(EmergencyContactActivity.class, null, "updateEmergencyContacts", "fail because of:" + reason);
				}
			});
		}else{
			sendResult();
		}


	}
}
