/*
 * Loads the account's alarm settings from a web service, shows them as a switch list, and posts
 * the edited settings back when the user leaves. onCreate calls getAlarmSetting, whose success
 * callback fills isOff and the heart rate limits, stores the model and the same isOff array on
 * LienBaseApplication, then calls initAlarmSettingView to build the list over that array. The
 * title back icon and the back key both call setAlarmSettingInfo, which maps isOff into the shared
 * model and sends it, finishing either way. AppPrefs.isVip picks between two list layouts with
 * different index mappings, which the read and write paths must keep in step.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.R;
import com.obvifen.model.AlarmSettingModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.AlarmSettingService;
import com.obvifen.ui.adapter.AlarmAdapter;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.LoadingDialog;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

public class AlarmSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "AlarmSettingActivity";
	private ImageView iv_left;
	private TextView tv_title_name;
	private ImageView iv_right;
	private TextView tv_right;
	/**
	 * Limits are held as strings because they travel as intent extras; setAlarmSettingInfo and
	 * onActivityResult parse them with Integer.valueOf, which throws on non-numeric text.
	 */
	String heartRateLimitMax = "100";
	String heartRateLimitMin = "60";
	/**
	 * Request codes for the limit editor, matched again in onActivityResult.
	 */
	private static final int HEART_RATE_MAX = 21;
	private static final int HEART_RATE_MIN = 22;
	private AlarmAdapter alarmAdapter;
	// Switch states of the alarm list; VIP accounts have 23 entries, others 7
	boolean[] isOff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting_layout);
		initTitleBar();
		getAlarmSetting();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "=====onResume=====");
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
	 * The right icon is hidden, so only the left icon gets a click listener here.
	 */
	private void initTitleBar() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_title_name.setText(R.string.set_warning);
		iv_left.setOnClickListener(this);
		iv_right.setVisibility(View.GONE);
		ViewStyleUtils
				.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left,
						tv_title_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// Leaving through the title icon saves first; the activity closes inside
			// setAlarmSettingInfo.
			setAlarmSettingInfo();
			break;
		case R.id.iv_right:

			break;
		case R.id.tv_right:

			break;
		default:
			break;
		}
	}

	/**
	 * Without a network it only toasts and returns, leaving isOff null, so a later back press
	 * closes the screen without saving.
	 */
	final void getAlarmSetting() {

		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(this, getString(R.string.neterror_check_appversion_fail),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The loading dialog stays up until one of the two callbacks hides it.
		LoadingDialog.createLoadingDialog(this,
				getString(R.string.data_logining));
		AlarmSettingService service = new AlarmSettingService(this);
		service.getAlarmSetting(new ResponseCallback<AsynClient.Result>() {

			@Override
			public void onSuccess(AsynClient.Result result) {
				LoadingDialog.hideLoadingDialog();
				Log.d(TAG, "预警设置信息获取成功");
				AlarmSettingModel model;
				// VIP accounts get 23 switches; the order here must match the mapping in
				// setAlarmSettingInfo.
				if (AppPrefs.isVip(AlarmSettingActivity.this)) {
					isOff = new boolean[23];
					// An empty response and a null one (the text "null") both take the defaults.
					if (TextUtils.isEmpty(String.valueOf(result.value)) || "null".equals(String.valueOf(result.value))) {
						// Defaults turn on the first two switches; indexes 3 to 22 stay false as
						// new boolean arrays start all false.
						isOff[0] = true;
						isOff[1] = true;
						isOff[2] = false;
						model = new AlarmSettingModel();
						model.asys = true;
						model.vfvta = true;
						model.tacVoice = false;
						model.heartRateLimitMax = 100;
						model.heartRateLimitMin = 60;
					} else {
						model = (AlarmSettingModel) result.convertTo(AlarmSettingModel.class);
						// The first two switches are always shown on, whatever the model's asys
						// and vfvta hold.
						isOff[0] = true;
						isOff[1] = true;
						isOff[2] = model.tac;
						isOff[3] = model.brd;
						isOff[4] = model.vta;
						isOff[5] = model.vbrd;
						isOff[6] = model.nsvt;
						isOff[7] = model.vrt;
						isOff[8] = model.run;
						// cpt can be null and then counts as off.
						isOff[9] = model.cpt != null ? model.cpt : false;
						isOff[10] = model.mti;
						isOff[11] = model.bgm;
						isOff[12] = model.tgm;
						isOff[13] = model.vpb;
						isOff[14] = model.ireg;
						isOff[15] = model.af;
						isOff[16] = model.pas;
						isOff[17] = model.mis;
						isOff[18] = model.pns;
						isOff[19] = model.pnp;
						isOff[20] = model.pnc;
						isOff[21] = model.stealert;
						isOff[22] = model.stdalert;
					}
				} else {
					// Other accounts get seven switches in the order tac, brd, ireg, af, vpb, pas,
					// mis, so the same setting sits at a different index than in the VIP list.
					isOff = new boolean[7];
					if (TextUtils.isEmpty(String.valueOf(result.value)) || "null".equals(String.valueOf(result.value))) {
						isOff[0] = false;
						isOff[1] = false;
						isOff[2] = false;
						isOff[3] = false;
						isOff[4] = false;
						isOff[5] = false;
						isOff[6] = false;
						model = new AlarmSettingModel();
						model.heartRateLimitMax = 100;
						model.heartRateLimitMin = 60;
					} else {
						model = (AlarmSettingModel) result.convertTo(AlarmSettingModel.class);
						isOff[0] = model.tac;
						isOff[1] = model.brd;
						isOff[2] = model.ireg;
						isOff[3] = model.af;
						isOff[4] = model.vpb;
						isOff[5] = model.pas;
						isOff[6] = model.mis;
					}
				}

				// The limits are copied both into the string fields for this screen and onto the
				// application object for use elsewhere.
				heartRateLimitMax = String.valueOf(model.heartRateLimitMax);
				heartRateLimitMin = String.valueOf(model.heartRateLimitMin);
				LienBaseApplication.getInstance().setHeartRateMax(
						model.heartRateLimitMax);
				LienBaseApplication.getInstance().setHeartRateMin(
						model.heartRateLimitMin);
				LienBaseApplication.getInstance().setAlarmSettingModel(model);
				// The application keeps a reference to this same array, not a copy.
				LienBaseApplication.getInstance().setAlarmState(isOff);
				Log.d(TAG, "get heartRateLimitMax ====== " + heartRateLimitMax);
				Log.d(TAG, "get heartRateLimitMin ====== " + heartRateLimitMin);
				initAlarmSettingView();
			}

			@Override
			public void onFailure(String msg, Throwable error) {
				LogUtil.saveLog(AlarmSettingActivity.class, null, "getAlarmSetting", "fail because of:" + msg);
				Log.d(TAG, "预警设置信息获取失败");
				LoadingDialog.hideLoadingDialog();
				ToastUtils2.showToast(AlarmSettingActivity.this, msg);
			}

		});

	}

	/**
	 * Empty limits fall back to 100 and 60 before the list is built.
	 */
	final void initAlarmSettingView() {

		if (TextUtils.isEmpty(heartRateLimitMax))
			heartRateLimitMax = "100";
		if (TextUtils.isEmpty(heartRateLimitMin))
			heartRateLimitMin = "60";
		ListView list = (ListView) findViewById(R.id.alarm_list);
		// The adapter is given the isOff array itself, so setAlarmSettingInfo later reads whatever
		// state that array holds.
		alarmAdapter = new AlarmAdapter(AlarmSettingActivity.this, isOff);
		list.setAdapter(alarmAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				if (AppPrefs.isVip(AlarmSettingActivity.this)) {
					// The limit editor opens only for a switch that is on; VIP positions 2 and 3
					// and non-VIP positions 0 and 1 are both the tac and brd entries. For example,
					// a non-VIP tap on position 0 with isOff[0] true starts the editor with
					// request code 21.
					if (position == 2 && isOff[2]) {
						Intent intent = new Intent(AlarmSettingActivity.this,
								HeartRateLimitMaxActivity.class);
						// The extra named HeartRateLimitMax or HeartRateLimitMin tells the editor
						// which bound is being edited; both current bounds are always sent.
						intent.putExtra("HeartRateLimitMax", "HeartRateLimitMax");
						intent.putExtra("maxValue", heartRateLimitMax);
						intent.putExtra("minValue", heartRateLimitMin);
						startActivityForResult(intent, HEART_RATE_MAX);
					}
					if (position == 3 && isOff[3]) {
						Intent intent = new Intent(AlarmSettingActivity.this,
								HeartRateLimitMaxActivity.class);

						intent.putExtra("HeartRateLimitMin", "HeartRateLimitMin");
						intent.putExtra("minValue", heartRateLimitMin);
						intent.putExtra("maxValue", heartRateLimitMax);
						startActivityForResult(intent, HEART_RATE_MIN);
					}
				} else {
					if (position == 0 && isOff[0]) {
						Intent intent = new Intent(AlarmSettingActivity.this,
								HeartRateLimitMaxActivity.class);
						intent.putExtra("HeartRateLimitMax", "HeartRateLimitMax");
						intent.putExtra("maxValue", heartRateLimitMax);
						intent.putExtra("minValue", heartRateLimitMin);
						startActivityForResult(intent, HEART_RATE_MAX);

					}
					if (position == 1 && isOff[1]) {
						Intent intent = new Intent(AlarmSettingActivity.this,
								HeartRateLimitMaxActivity.class);

						intent.putExtra("HeartRateLimitMin", "HeartRateLimitMin");
						intent.putExtra("minValue", heartRateLimitMin);
						intent.putExtra("maxValue", heartRateLimitMax);
						startActivityForResult(intent, HEART_RATE_MIN);
					}
				}
			}
		});
	}

	/**
	 * Mutates in place the model stored on the application by the last successful fetch, then
	 * uploads it.
	 */
	private void setAlarmSettingInfo() {

		AlarmSettingService service = new AlarmSettingService(this);
		AlarmSettingModel alarmSettingModel = LienBaseApplication
				.getInstance().getAlarmSettingModel();

		// isOff is set only in a successful fetch, so a null array means there is nothing to save
		// and the screen simply closes.
		if (isOff == null) {
			finish();
			return;
		}

		if (AppPrefs.isVip(AlarmSettingActivity.this)) {
			alarmSettingModel.asys = isOff[0];
			alarmSettingModel.vfvta = isOff[1];
			alarmSettingModel.tac = isOff[2];
			alarmSettingModel.brd = isOff[3];
			alarmSettingModel.vta = isOff[4];
			alarmSettingModel.vbrd = isOff[5];
			alarmSettingModel.nsvt = isOff[6];
			alarmSettingModel.vrt = isOff[7];
			alarmSettingModel.run = isOff[8];
			alarmSettingModel.cpt = isOff[9];
			alarmSettingModel.mti = isOff[10];
			alarmSettingModel.bgm = isOff[11];
			alarmSettingModel.tgm = isOff[12];
			alarmSettingModel.vpb = isOff[13];
			alarmSettingModel.ireg = isOff[14];
			alarmSettingModel.af = isOff[15];
			alarmSettingModel.pas = isOff[16];
			alarmSettingModel.mis = isOff[17];
			alarmSettingModel.pns = isOff[18];
			alarmSettingModel.pnp = isOff[19];
			alarmSettingModel.pnc = isOff[20];
			alarmSettingModel.stealert = isOff[21];
			alarmSettingModel.stdalert = isOff[22];
			// Settings with no switch on this screen are sent as false on every save.
			alarmSettingModel.etac = false;
			alarmSettingModel.ebrd = false;
			alarmSettingModel.svta = false;
			alarmSettingModel.svcpt = false;
			alarmSettingModel.svbgm = false;
			alarmSettingModel.svtgm = false;
			alarmSettingModel.svpb = false;
			alarmSettingModel.pvcs = false;
			alarmSettingModel.potront = false;
		} else {
			alarmSettingModel.tac = isOff[0];
			alarmSettingModel.brd = isOff[1];
			alarmSettingModel.ireg = isOff[2];
			alarmSettingModel.af = isOff[3];
			// For non-VIP accounts every setting outside its seven switches is sent as false,
			// overwriting whatever the server held for them.
			alarmSettingModel.asys = false;
			alarmSettingModel.vfvta = false;
			alarmSettingModel.vta = false;
			alarmSettingModel.vbrd = false;
			alarmSettingModel.nsvt = false;
			alarmSettingModel.vrt = false;
			alarmSettingModel.run = false;
			alarmSettingModel.cpt = false;
			alarmSettingModel.mti = false;
			alarmSettingModel.bgm = false;
			alarmSettingModel.tgm = false;
			alarmSettingModel.vpb = isOff[4];
			alarmSettingModel.pas = isOff[5];
			alarmSettingModel.mis = isOff[6];
			alarmSettingModel.pns = false;
			alarmSettingModel.pnp = false;
			alarmSettingModel.pnc = false;
			alarmSettingModel.stealert = false;
			alarmSettingModel.stdalert = false;
			alarmSettingModel.etac = false;
			alarmSettingModel.ebrd = false;
			alarmSettingModel.svta = false;
			alarmSettingModel.svcpt = false;
			alarmSettingModel.svbgm = false;
			alarmSettingModel.svtgm = false;
			alarmSettingModel.svpb = false;
			alarmSettingModel.pvcs = false;
			alarmSettingModel.potront = false;
		}

		alarmSettingModel.heartRateLimitMax = Integer
				.valueOf(heartRateLimitMax);
		alarmSettingModel.heartRateLimitMin = Integer
				.valueOf(heartRateLimitMin);
		// On success the settings are fetched again to refresh the application copy and the screen
		// closes; on failure it toasts and still closes, so the edits are not kept.
		service.updateAlarmSetting(alarmSettingModel,
				new ResponseCallback<AsynClient.Result>() {

					@Override
					public void onSuccess(AsynClient.Result result) {
						Log.d(TAG, "设置心电预警成功");
						getAlarmSetting();
						finish();
					}

					@Override
					public void onFailure(String msg, Throwable error) {
						LogUtil.saveLog(AlarmSettingActivity.class, null, "updateAlarmSetting", "fail because of:" + msg);
						Log.d(TAG, "设置心电预警失败");
						ToastUtils2.showToast(AlarmSettingActivity.this, msg);
						finish();
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor leaves both limits unchanged.
		if (resultCode == RESULT_CANCELED) {
			Log.d(TAG, "RESULT_CANCELED==========");
		} else {
			switch (requestCode) {
			case HEART_RATE_MAX:
				if (resultCode == RESULT_OK) {
					// The returned string replaces the field used for the next save, and the list
					// is redrawn to show it.
					heartRateLimitMax = data.getStringExtra("HeartRateLimitMax");
					LienBaseApplication.getInstance().setHeartRateMax(
							Integer.valueOf(heartRateLimitMax));
					alarmAdapter.notifyDataSetChanged();
					Log.d("Max=======", heartRateLimitMax);
				}
				break;
			case HEART_RATE_MIN:
				if (resultCode == RESULT_OK) {
					heartRateLimitMin = data.getStringExtra("HeartRateLimitMin");
					LienBaseApplication.getInstance().setHeartRateMin(
							Integer.valueOf(heartRateLimitMin));
					alarmAdapter.notifyDataSetChanged();
					Log.d("Min=========", heartRateLimitMin);
				}
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first back event saves and consumes the key, so closing happens through
			// setAlarmSettingInfo; repeated events fall through to the default handling.
			if (event.getRepeatCount() == 0) {
				setAlarmSettingInfo();
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
