/*
 * Lets the user pick smoking, drinking and exercise frequency, each shown as tick images inside
 * tappable rows. onCreate binds the title bar and rows, and only then calls init to seed the
 * choices from the launching Intent. Each tap calls one of the selector methods, which set
 * smokeFlag, drinkFlag, sportKey and sportValue and swap the ticks. Saving does one of two things,
 * depending on userFlag: it sends those fields to the server through UserService and returns them
 * after success, or it returns them straight to the caller. Both paths use the same four result
 * extras.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 个人设置修改生活习惯页面
 */
public class UserLifeStyleActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "UserLifeStyleActivity";
	private ImageView iv_left, iv_right;
	private TextView tv_title_name;
	private TextView tv_right;
	private FrameLayout smokeTrueLayout;
	private FrameLayout smokeFalseLayout;
	private FrameLayout drinkTrueLayout;
	private FrameLayout drinkFalseLayout;
	private FrameLayout sport1Layout;
	private FrameLayout sport2Layout;
	private FrameLayout sport3Layout;
	private ImageView smokeTrueImg;
	private ImageView smokeFalseImg;
	private ImageView drinkTrueImg;
	private ImageView drinkFalseImg;
	private ImageView sport1Img;
	private ImageView sport2Img;
	private ImageView sport3Img;
	
	boolean smokeFlag;//是否吸烟
	boolean drinkFlag;//是否喝酒
	String sportValue;//运动频度
	/**
	 * Key sent to the server and returned as sport_key, while sportValue holds the displayed
	 * label. sport1, sport2 and sport3 always set the two together, so they stay in step.
	 */
	String sportKey;

	/**
	 * Only the exact string "1" routes saving to the server; null or any other value hands the
	 * choices back to the caller instead.
	 */
	String userFlag;   //是新用户还是旧用户
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_life_style_layout);
		//初始化标题栏
		initTitleBar();
		
		smokeTrueLayout = (FrameLayout) findViewById(R.id.smoke_true_layout);
		smokeFalseLayout = (FrameLayout) findViewById(R.id.smoke_false_layout);
		drinkTrueLayout = (FrameLayout) findViewById(R.id.drink_true_layout);
		drinkFalseLayout = (FrameLayout) findViewById(R.id.drink_false_layout);
		sport1Layout = (FrameLayout) findViewById(R.id.sport1_layout);
		sport2Layout = (FrameLayout) findViewById(R.id.sport2_layout);
		sport3Layout = (FrameLayout) findViewById(R.id.sport3_layout);
		smokeTrueImg = (ImageView) findViewById(R.id.smoke_true_img);
		smokeFalseImg = (ImageView) findViewById(R.id.smoke_false_img);
		drinkTrueImg = (ImageView) findViewById(R.id.drink_true_img);
		drinkFalseImg = (ImageView) findViewById(R.id.drink_false_img);
		sport1Img = (ImageView) findViewById(R.id.sport1_img);
		sport2Img = (ImageView) findViewById(R.id.sport2_img);
		sport3Img = (ImageView) findViewById(R.id.sport3_img);

		smokeTrueLayout.setOnClickListener(this);
		smokeFalseLayout.setOnClickListener(this);
		drinkTrueLayout.setOnClickListener(this);
		drinkFalseLayout.setOnClickListener(this);
		sport1Layout.setOnClickListener(this);
		sport2Layout.setOnClickListener(this);
		sport3Layout.setOnClickListener(this);
		
		// Must run after the views are bound, because the selector methods it calls change the
		// tick images.
		init();
	}
	
	private void init(){
		Intent intent = getIntent();
		// A missing extra defaults to not smoking and not drinking, so one tick in each of these
		// groups is always set on entry.
		boolean smoke = intent.getBooleanExtra("smoke", false);//是否吸烟
		boolean drink = intent.getBooleanExtra("drink", false);//是否喝酒
		String sport = intent.getStringExtra("sport");//运动频度

		userFlag = intent.getStringExtra("userFlag");

		if (smoke) { // 是否吸烟
			smokeTrue();
		} else {
			smokeFalse();
		}

		if (drink) { // 是否喝酒
			drinkTrue();
		} else {
			drinkFalse();
		}

		// 没有运动频度时默认为不运动
		if (!TextUtils.isEmpty(sport)) {
			// The incoming text is matched against the same string resources the selector methods
			// store as sportValue, so a label this screen returned earlier maps back to its
			// option. A non-empty value that matches none of them calls no selector. That leaves
			// sportKey and sportValue null and no sport tick shown.
			if (getString(R.string.living_habit_sport_twice).equals(sport)) {
				sport1();
			} else if (getString(R.string.living_habit_sport_one).equals(sport)) {
				sport2();
			} else if (getString(R.string.living_habit_sport_none).equals(sport)) {
				sport3();
			}
		} else {
			sport3();
		}

	}
	
	//初始化标题栏
	private void initTitleBar(){
		iv_left=(ImageView) findViewById(R.id.iv_left);
		tv_title_name=(TextView) findViewById(R.id.tv_title_name);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_title_name.setText(R.string.modify_living_habit);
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
		} else if (id == R.id.tv_right) {
			// Only "1" triggers the server update; a null or other userFlag returns the current
			// choices as a result without a request.
			if ("1".equals(userFlag)) { // 是旧用户的话拿生活习惯更新
				updateAccount();
			} else { // 是刚注册完的用户在上一个页面保存生活习惯
				Intent intent = new Intent();
				intent.putExtra("smoke", smokeFlag);
				intent.putExtra("drink", drinkFlag);
				intent.putExtra("sport", sportValue);
				intent.putExtra("sport_key", sportKey);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if (id == R.id.smoke_true_layout) {
			smokeTrue();
		} else if (id == R.id.smoke_false_layout) {
			smokeFalse();
		} else if (id == R.id.drink_true_layout) {
			drinkTrue();
		} else if (id == R.id.drink_false_layout) {
			drinkFalse();
		} else if (id == R.id.sport1_layout) {
			sport1();
		} else if (id == R.id.sport2_layout) {
			sport2();
		} else if (id == R.id.sport3_layout) {
			sport3();
		}
	}

	/**
	 * 吸烟
	 */
	private void smokeTrue(){
		// Each selector sets its flag and swaps the pair of ticks, so tapping an option that is
		// already chosen changes nothing.
		smokeFlag = true;
		smokeTrueImg.setVisibility(View.VISIBLE);
		smokeFalseImg.setVisibility(View.GONE);
	}
	
	/**
	 * 不吸烟
	 */
	private void smokeFalse(){
		smokeFlag = false;
		smokeFalseImg.setVisibility(View.VISIBLE);
		smokeTrueImg.setVisibility(View.GONE);
	}
	
	/**
	 * 喝酒
	 */
	private void drinkTrue(){
		drinkFlag = true;
		drinkTrueImg.setVisibility(View.VISIBLE);
		drinkFalseImg.setVisibility(View.GONE);
	}
	
	/**
	 * 不喝酒
	 */
	private void drinkFalse(){
		drinkFlag = false;
		drinkFalseImg.setVisibility(View.VISIBLE);
		drinkTrueImg.setVisibility(View.GONE);
	}
	
	/**
	 * 运动每周2次以上
	 */
	private void sport1(){
		// sportKey is what updateAccount sends to the server; sportValue is the localized label
		// passed back so the caller and init can compare it with resources.
		sportKey = "sports-regularl";
		sportValue = getString(R.string.living_habit_sport_twice);
		sport1Img.setVisibility(View.VISIBLE);
		sport2Img.setVisibility(View.GONE);
		sport3Img.setVisibility(View.GONE);
	}
	
	/**
	 * 运动每周1次以下
	 */
	private void sport2(){
		sportKey = "sports-occasionally";
		sportValue = getString(R.string.living_habit_sport_one);
		sport2Img.setVisibility(View.VISIBLE);
		sport1Img.setVisibility(View.GONE);
		sport3Img.setVisibility(View.GONE);
	}
	
	/**
	 * 不运动
	 */
	private void sport3(){
		sportKey = "sports-never";
		sportValue = getString(R.string.living_habit_sport_none);
		sport3Img.setVisibility(View.VISIBLE);
		sport2Img.setVisibility(View.GONE);
		sport1Img.setVisibility(View.GONE);
	}

	/**
	 * 更新生活习惯
	 */
	private void updateAccount(){
		// A new UserService is created for each save. The callback finishes the activity only on
		// success, so after a failure the user stays here with the same selections and can save
		// again.
		UserService  mUserService = new UserService(this);
		mUserService.updateLife(smokeFlag, drinkFlag, sportKey, new ResponseCallback<AsynClient.Result>() {

			@Override
			public void onSuccess(AsynClient.Result result) {
				Log.d(TAG, "更新生活习惯成功");
				Toast.makeText(UserLifeStyleActivity.this,
						R.string.user_living_habit_update_success,
						Toast.LENGTH_SHORT).show();
				// Same extras as the new-user path in onClick, so the caller can read both results
				// the same way.
				Intent intent = new Intent();
				intent.putExtra("smoke", smokeFlag);
				intent.putExtra("drink", drinkFlag);
				intent.putExtra("sport", sportValue);
				intent.putExtra("sport_key", sportKey);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFailure(String errMsg, Throwable error) {
				LogUtil.saveLog(UserLifeStyleActivity.class, null, "updateLife", "fail because of:" + errMsg);
				Log.d(TAG, "更新生活习惯失败");
				ToastUtils2.showToast(UserLifeStyleActivity.this, errMsg + ",修改失败");
			}
			
		});
	}
}
