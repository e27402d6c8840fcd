/*
 * Explains uploading offline data and routes the user toward the WiFi setup screens. One onClick
 * handles the back arrow, the set button and the set text by view id. The set button checks the
 * WiFi state and either opens WifiSetting1Activity, shows a tips dialog, or checks the location
 * setting.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.ConnectivityUtils;
import com.obvifen.utils.ViewStyleUtils;

/**
 * 上传离线数据说明
 */
public class UploadOfflineDataActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_left;
	private TextView tv_title_name;
	
	private ImageView iv_right;
	private TextView tv_right;
	
	private Button bt_set;
	private TextView tv_set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_offline_data);

		// 标题
		initTitleBar();

		// 设置按钮
		bt_set = (Button) findViewById(R.id.bt_set);
		tv_set = (TextView) findViewById(R.id.tv_set);
		bt_set.setOnClickListener(this);
		tv_set.setOnClickListener(this);
		ViewStyleUtils.applyLoginButtonBackground(bt_set);
		ViewStyleUtils.applyAccentTextColor(tv_set);
	}

	/**
	 * 初始化标题
	 */
	private void initTitleBar() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);

		tv_title_name.setText(R.string.upload_data);

		// The back arrow shares the activity's onClick, which tells it apart by id.
		iv_left.setOnClickListener(this);
		
		// 去除右边，预留
		iv_right.setVisibility(View.GONE);
		ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_left) {
			finish();
		} else if (id == R.id.bt_set) {
			// 如果wifi已经打开且已经连接就进入wifi设置页面
			if (ConnectivityUtils.isWifiEnabled(this) && ConnectivityUtils.isWifiConnected(LienBaseApplication.getApplicationContext())) {
				startActivity(new Intent(this, WifiSetting1Activity.class));
				finish();
			} else if (!ConnectivityUtils.isWifiEnabled(this)) {
				showTipsDialog();
			} else {
				// 检测定位是否打开
				checkGPSState();
			}
		} else if (id == R.id.tv_set) {
			// The text link goes straight to the success screen without any WiFi check.
			startActivity(new Intent(this, WifiSettingSuccessActivity.class));
			finish();
		}
	}

}
