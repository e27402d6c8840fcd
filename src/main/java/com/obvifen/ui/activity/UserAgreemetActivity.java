/*
 * Shows one of two texts chosen by the flag extra and reports the user's choice back to the
 * caller. Flag 12 shows R.string.zhengce with R.string.user_xxxx and hides the button bar. Any
 * other value shows the agreement with agree and disagree buttons, which set RESULT_OK or
 * RESULT_CANCELED before finishing.
 */
package com.obvifen.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

public class UserAgreemetActivity extends BaseActivity{
	private ImageView iv_left;
	private TextView tv_title_name;

	private ImageView iv_right;
	private TextView tv_right;

	private Button bt_agree;
	private Button bt_disagree;
	private LinearLayout ll_bottom;
	private TextView tv_content;
	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		// Read before initTitleBar, which uses flag to pick the title and body text.
		flag = getIntent().getIntExtra("flag",0);

		initTitleBar();
		bt_disagree  = (Button) findViewById(R.id.bt_disagree);
		bt_agree = (Button) findViewById(R.id.bt_agree);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		if(flag == 12){
			// With the bar hidden, the screen closes only through the back arrow or system Back.
			// Neither sets a result here, so a caller waiting for a result sees RESULT_CANCELED.
			ll_bottom.setVisibility(View.GONE);
		}else{
			ll_bottom.setVisibility(View.VISIBLE);
		}
		bt_disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserAgreemetActivity.this.setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		bt_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserAgreemetActivity.this.setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * 初始化标题
	 */
	private void initTitleBar() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_content = (TextView) findViewById(R.id.tv_content);

		if(flag == 12){
			tv_title_name.setText(R.string.zhengce);
			tv_content.setText(R.string.user_xxxx);
		}else{
			tv_title_name.setText(R.string.agreement);
			tv_content.setText(R.string.agreement_content);
		}

		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving this way sets no result, so a caller sees RESULT_CANCELED, the same as
				// disagreeing.
				finish();
			}
		});

		// 去除右边，预留
		iv_right.setVisibility(View.GONE);
		ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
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
}
