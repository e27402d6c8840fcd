/*
 * Shows an incoming add-family request and lets the current user accept it. onCreate reads the
 * AddUserModel extra and tells the server at once that the request has been read. It then fills in
 * the requester's name, phone, verification note and avatar. Tapping the agree button calls
 * agreeRequest, which sends the request's accountId through UserService. Success shows a toast and
 * closes the screen; failure shows the server's message and leaves the screen open.
 */
package com.obvifen.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.R;
import com.obvifen.model.AddUserModel;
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
 * 处理添加家人申请的界面
 */
public class AgreeActivity extends BaseActivity implements View.OnClickListener {

	// 标题栏
	private ImageView iv_left;
	private TextView tv_title_name;
	private TextView tv_right;
	private ImageView iv_right;

	/**
	 * The request passed in under the "AddUserModel" extra. Its id is used for the read flag and
	 * its accountId for agreeing; these are two separate fields.
	 */
	private AddUserModel addUserModel;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_number;
	private TextView tv_verification;
	private Button bt_agree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree);
		addUserModel = (AddUserModel) getIntent()
				.getSerializableExtra("AddUserModel");
		//更新申请的已读标记
		updateReadFlag(addUserModel.id);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_verification = (TextView) findViewById(R.id.tv_verification);
		bt_agree = (Button) findViewById(R.id.bt_agree);

		tv_name.setText(addUserModel.fullName);
		tv_number.setText(addUserModel.phone);
		tv_verification.setText(addUserModel.verificationInfo);
		// Same avatar rule as in AddActivity: a non-empty path is appended to the service base URL
		// and loaded with rounded corners; otherwise the default head image is set.
		if(!TextUtils.isEmpty(addUserModel.imagepath)){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_head_img)
				.showImageForEmptyUri(R.mipmap.default_head_img)
				.showImageOnFail(R.mipmap.default_head_img).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(120))
				.build();
			String imgPath = addUserModel.imagepath;
			Log.e("imageUrl====", imgPath);
			ImageLoader.getInstance().displayImage(BasicService.URL+imgPath, iv_head,
				options);
		}
		else {
			iv_head.setImageResource(R.mipmap.default_head_img);
		}
		initTitleBar();
		bt_agree.setOnClickListener(this);
	}

	private void agreeRequest() {
		UserService userService = new UserService(AgreeActivity.this);
		// Agreeing sends accountId; the request record's id is not sent here.
		userService.agreeAddRequest(addUserModel.accountId,
				new ResponseCallback<AsynClient.Result>() {

					@Override
					public void onSuccess(final AsynClient.Result value) {
								Toast.makeText(AgreeActivity.this,
										R.string.agree_add_success,
										Toast.LENGTH_SHORT).show();
								finish();
					}

					@Override
					public void onFailure(String message, Throwable error) {
						// The failure message is logged and shown as it is, with no text added.
						LogUtil.saveLog(AgreeActivity.class,null,"agreeAddRequest","fail because of:"+message);
						Toast.makeText(AgreeActivity.this, message, Toast.LENGTH_SHORT)
								.show();
					}

				});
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

	/**
	 * Fire-and-forget: both callbacks are empty, so a failed update is neither retried nor shown
	 * to the user.
	 */
	private void updateReadFlag(String id) {
		UserService userService = new UserService(AgreeActivity.this);
		userService.updateReadFlag(id,new ResponseCallback<AsynClient.Result>() {
			@Override
			public void onSuccess(AsynClient.Result value) {
				
			}
			
			@Override
			public void onFailure(String message, Throwable error) {
				
			}
		});
	}


	private void initTitleBar() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		// Only the back icon and the agree button have working click handlers; tv_right is left as
		// the layout defines it.
		tv_title_name.setText(R.string.new_familly);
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
		} else if (id == R.id.bt_agree) {
			agreeRequest();
		}
	}
}
