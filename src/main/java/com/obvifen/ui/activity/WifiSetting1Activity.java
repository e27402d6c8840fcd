/*
 * Runs the charging stand's Wi-Fi setup screen and decides whether to send the user down the
 * old-stand or the new-stand path. On creation it sets the stand version status, either to 2
 * directly or from a server reply, asks for Bluetooth and location access, and builds the BLE and
 * Wi-Fi scanners. The old path (status 1) just opens WifiSetting2Activity. The new path (status 2)
 * scans, polls once a second until AppConfig reports a device, then connects over BLE and sends an
 * init handshake before opening WifiSetting3Activity. All BLE and network callbacks report back by
 * posting codes to mHandler, which drives every screen change.
 */
package com.obvifen.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.norvotix.sdk.constants.NorvoTixConstant;
import com.obvifen.R;
import com.obvifen.config.AppConfig;
import com.obvifen.event.BluetoothStateEvent;
import com.obvifen.event.PageEvent;
import com.obvifen.ble.BleCommand;
import com.obvifen.ble.BleManager;
import com.obvifen.ble.BleResponse;
import com.obvifen.ble.BleResponseCallback;
import com.obvifen.scan.BleScanner;
import com.obvifen.scan.WifiScanner;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.GetRechargeStandVersionService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.EcgUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Setup screen that reacts to taps, BLE callbacks and EventBus events, mostly through mHandler
 * message codes.
 */
public class WifiSetting1Activity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_left;
	private ImageView iv_right;
	private TextView tv_title_name;
	private TextView tv_right;
	private Button newWifiSet, oldWifiSet;
	TextView tv_step1, tv_step2;
	public RelativeLayout rl_tutorials;
	Context mContext;
	ArrayList<String> nameList = new ArrayList<String>();
	/**
	 * Set to true once BleManager reports a successful connect.
	 */
	boolean isConnect;// 蓝牙连接状态
	WifiScanner getWIFIListInfoThread;// 定义获取WIFI列表信息线程对象
	BleScanner scanDestinationBleThread;// 定义获取蓝牙信息线程对象
	/**
	 * Counts reply packets of the Wi-Fi list command and resets to 0 once the count reaches the
	 * reply's pack length.
	 */
	int packNum = 0;// 包序号
	boolean flag = true;
	/**
	 * Message codes for mHandler; onDestroy removes every one of them.
	 */
	public final int CONNECT_SUCCESS = 1;
	public final int CONNECT_FAIL = 2;
	public final int INIT_SUCCESS = 3;
	public final int INIT_FAIL = 4;
	public final int GET_WIFI_LIST_SUCCESS = 5;
	public final int GET_WIFI_LIST_FAIL = 6;
	public final int GET_BLE_INFO = 7;
	public final int GET_WIFI_INFO = 8;
	public final int GET_WIFI_BLE_INFO = 9;
	boolean isReturn;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main looper; toasts and startActivity calls in it therefore run on the UI thread even
	 * when a BLE callback posted the message.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case CONNECT_SUCCESS:
				// Waits 1 s after connecting before sending the handshake, then arms a 10 s
				// INIT_FAIL timeout that only counts while mIsJustWrite is still true.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// 连接成功后开始调用初始化接口
						init();
						mIsJustWrite = true;
						mHandler.sendEmptyMessageDelayed(INIT_FAIL, 10000);
					}
				}, 1000);

				break;
			case CONNECT_FAIL:

				endLoad();
				// Error code 1 is shown as "no device found"; any other code is shown as a generic
				// connection failure.
				int error = msg.getData().getInt("error");
				if (error == 1) {
					Toast.makeText(WifiSetting1Activity.this, "未扫描到设备，请检查设备是否开启",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(WifiSetting1Activity.this, "设备连接失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case INIT_FAIL:
				// A handshake success sets mIsJustWrite to false, and so does onStop, so a timeout
				// that fires after either one does nothing.
				if (mIsJustWrite) {
					endLoad();
					BleManager.getInstance().disconnect();
					Toast.makeText(WifiSetting1Activity.this, "握手失败",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case INIT_SUCCESS:
				endLoad();
				Intent intent = new Intent(WifiSetting1Activity.this,
						WifiSetting3Activity.class);
				intent.putExtra("new_wifi_set", 1);
				startActivity(intent);// 跳转新WiFi模块设置界面
				break;
			case GET_BLE_INFO:
				// 开始获取周围蓝牙信息
				new Thread(scanDestinationBleThread).start();

				break;
			case GET_WIFI_INFO:
				// 开始获取WiFi列表信息
				new Thread(getWIFIListInfoThread).start();

				break;
			// 是否可以获取到蓝牙和wifi信息,若可以,开始配置
			case GET_WIFI_BLE_INFO:
				// If either AppConfig flag is set, configuration starts and both scanners stop;
				// otherwise this re-posts itself every second. Trace: it is handled with mNum 1
				// through 9, each time re-posting and incrementing, and the tenth handling (mNum
				// 10) gives up and resets mNum to 1, so about 9 s of waiting.
				if (AppConfig.oldVersionEnabled || AppConfig.newVersionEnabled) {
					startConfigWIFI();
					scanDestinationBleThread.stopScan();// 停止获取周边设备列表信息
					getWIFIListInfoThread.stop();// 停止获取WiFi列表信息

				} else {
					if (mNum < mMaxNum) {
						mHandler.sendEmptyMessageDelayed(GET_WIFI_BLE_INFO, 1000);
						mNum++;
					} else {
						mNum = 1;
						endLoad();
						ToastUtils2.showToast(mContext, "未扫描到设备，请检查设备是否开启");
						scanDestinationBleThread.stopScan();// 停止获取周边设备列表信息
						getWIFIListInfoThread.stop();// 停止获取WiFi列表信息
					}
				}
				break;
			case GET_WIFI_LIST_SUCCESS:
				endLoad();
				Toast.makeText(WifiSetting1Activity.this, "获取wifi列表成功",
						Toast.LENGTH_SHORT).show();

				Intent intent1 = new Intent(WifiSetting1Activity.this,
						WifiSetting3Activity.class);
				intent1.putExtra("new_wifi_set", 1);
				intent1.putStringArrayListExtra("nameList", nameList);
				startActivity(intent1);
				break;
			case GET_WIFI_LIST_FAIL:
				endLoad();
				Toast.makeText(WifiSetting1Activity.this, "获取wifi列表失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Request code for the system Bluetooth-enable dialog started in checkBleIsOpen.
	 */
	private final int REQUEST_ENBLE_BT = 1;
	int mNum = 1;
	private final int mMaxNum = 10;

	boolean mIsClickNext = false;// 是否点击了下一步
	/**
	 * 1 for the old stand and 2 for the new one; the Bluetooth disconnect handler compares it with
	 * RECHARGE_STAND_NEW_TYPE.
	 */
	private int mNewType = 0;// 该设备是新版本OR旧版本

	/**
	 * True while a handshake timeout is allowed to report failure.
	 */
	boolean mIsJustWrite = true;
	/**
	 * Collects Wi-Fi list packets across callbacks until all have arrived; it is reset after each
	 * full list is parsed.
	 */
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	final String TAG = WifiSetting1Activity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_setting1_layout);
		// Views must be looked up first, because initDevice calls getRechargeStandVersion, which
		// writes tv_step1, tv_step2 and the buttons right away.
		initTitleBar();
		mContext = WifiSetting1Activity.this;
		initDevice();
	}

	private void initDevice() {
		getRechargeStandVersion();
		checkBleIsOpen();
		registerPermission();
		// 定义获取WIFI列表信息线程对象
		getWIFIListInfoThread = new WifiScanner(mContext);
		// 定义线程对象
		scanDestinationBleThread = new BleScanner();

	}

	private void initTitleBar() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);

		tv_title_name.setText(R.string.fitpatch_charging_stand_wifi_setting);

		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		iv_right.setVisibility(View.GONE);
		// The title bar's right text serves as the "next step" button; updateView later shows or
		// hides it by stand version.
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(R.string.next_step);
		tv_right.setOnClickListener(this);
		tv_step1 = (TextView) findViewById(R.id.tv_step1);
		tv_step2 = (TextView) findViewById(R.id.tv_step2);
		newWifiSet = (Button) findViewById(R.id.new_wifi_set);
		oldWifiSet = (Button) findViewById(R.id.old_wifi_set);
		newWifiSet.setOnClickListener(this);
		oldWifiSet.setOnClickListener(this);
		rl_tutorials = (RelativeLayout) findViewById(R.id.rl_tutorials);
		iv_tutorials = (ImageView) findViewById(R.id.iv_tutorials);
		iv_tutorials_delete = (ImageView) findViewById(R.id.iv_tutorials_delete);
		iv_tutorials.setOnClickListener(this);
		iv_tutorials_delete.setOnClickListener(this);
		View layoutTitle = findViewById(R.id.fg_title_layout);
		ViewStyleUtils.applyTitleStyleDual(layoutTitle, iv_left, tv_title_name,
				tv_right);
	}

	private void startLoading() {
		SYSDiaLogUtils.showProgressDialog(this,
				SYSDiaLogUtils.SYSDiaLogType.IosType, "加载中...", false,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						Toast.makeText(WifiSetting1Activity.this, "点击消失",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Called on every end path (success, failure, timeout, give-up) so the progress dialog from
	 * startLoading is dismissed.
	 */
	final void endLoad() {
		SYSDiaLogUtils.dismissProgress();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving by the back key also drops any BLE link; returning false lets default key
		// handling go on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.saveLog(getClass(), null, "PressKeyBack", "click");
			finish();
			if (BleManager.getInstance() != null) {
				BleManager.getInstance().disconnect();
			}
		}
		return false;
	}

	public ImageView iv_tutorials;
	public ImageView iv_tutorials_delete;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			if (BleManager.getInstance() != null) {
				BleManager.getInstance().disconnect();
			}
			break;
		case R.id.tv_right:
			// If the version request has already finished, continue at once; otherwise set
			// mIsClickNext so the request's success callback calls toNextPage.
			startLoading();
			// 判断服务器是否请求成功
			if (mRequestRechargeStandVersionStatus) {
				toNextPage();
			} else {// 若未请求成功,再次请求
				mIsClickNext = true;
				getRechargeStandVersion();
			}
			break;
		case R.id.new_wifi_set:
			// Only the new path shows the loading dialog here; goOldVersion dismisses the dialog
			// and opens its screen straight away.
			mNewType = 2;
			startLoading();
			goNewVersion();
			break;
		case R.id.old_wifi_set:
			mNewType = 1;
			goOldVersion();
			break;
		case R.id.iv_tutorials:
			Intent intent = new Intent(this, TutorialsImagesActivity.class);
			// Any non-zero version status gets the new-stand tutorial; 0 and 1 get the old one.
			intent.putExtra("type",
					mRechargeStandVersionStatus != 0 ? RECHARGE_STAND_NEW_TYPE
							: RECHARGE_STAND_OLD_TYPE);
			startActivity(intent);
			break;
		case R.id.iv_tutorials_delete:
			AppPrefs.setTutorialsShown(LienBaseApplication.getApplicationContext(), false);
			rl_tutorials.setVisibility(View.GONE);
			break;
		}
	}

	final void startConfigWIFI() {
		// Acts only when at most one of the two flags is set; if both are true, neither path is
		// started.
		if (!AppConfig.newVersionEnabled || !AppConfig.oldVersionEnabled) {
			if (AppConfig.oldVersionEnabled) {// 老设备
				goOldVersion();
			} else if (AppConfig.newVersionEnabled) {// 新设备

				goNewVersion();
			}
		}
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

	private void scanAndConnect() {
		Log.e(TAG, "scanAndConnect  ");
		// Both callbacks only post to mHandler, so the UI work stays on the main thread whatever
		// thread BleManager calls back on.
		BleManager.getInstance().connect(new BleManager.ConnectCallback() {
			@Override
			public void success() {
				Log.e(TAG, "scanAndConnect  success");
				isConnect = true;
				// 开始发送连接成功消息给MainThread
				mHandler.sendEmptyMessage(CONNECT_SUCCESS);
			}

			@Override
			public void fail(int error) {
				Log.e(TAG, "scanAndConnect  fail");
				// 连接失败
				Message msg = new Message();
				msg.what = CONNECT_FAIL;
				Bundle data = new Bundle();
				data.putInt("error", error);
				msg.setData(data);
				// 开始发送消息给MainThread
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * The two halves of the init handshake: write confirmation and device response.
	 */
	boolean mJustSend = false;
	boolean mJustWrite = false;

	/**
	 * Success needs both the write callback and the response callback, in either order. Whichever
	 * arrives first sets its flag and re-arms the 10 s timeout; the second sees both flags, clears
	 * mIsJustWrite so any timeout does nothing, sends INIT_SUCCESS and clears both flags for the
	 * next attempt. Example: write succeeds, then mJustWrite=true and mJustSend=false, so the
	 * timeout is armed; the response then makes both true, and the handshake succeeds.
	 */
	final void init() {

		mIsJustWrite = true;
		Log.e(TAG, "init   ");
		final BleCommand cmd = new BleCommand();
		cmd.buildInitCommand();
		BleManager.getInstance().sendCommand(cmd, new BleManager.BleManagerCallback() {

			@Override
			public void success() {
				Log.e(TAG, "write data success");
				mJustWrite = true;
				if (mJustWrite && mJustSend) {
					mIsJustWrite = false;
					mHandler.sendEmptyMessage(INIT_SUCCESS);
					mJustSend = false;
					mJustWrite = false;
				} else {
					mIsJustWrite = true;
					mHandler.sendEmptyMessageDelayed(INIT_FAIL, 10000);
				}
			}

			@Override
			public void fail() {
				Log.e(TAG, "write data fail");
				mIsJustWrite = true;
				mHandler.sendEmptyMessage(INIT_FAIL);
			}
		}, new BleResponseCallback() {

			@Override
			public void success(BleResponse receiveData) {
				Log.e(TAG, "init   success");
				mJustSend = true;
				if (mJustWrite && mJustSend) {
					mIsJustWrite = false;
					mHandler.sendEmptyMessage(INIT_SUCCESS);
					mJustSend = false;
					mJustWrite = false;
				} else {
					mIsJustWrite = true;
					mHandler.sendEmptyMessageDelayed(INIT_FAIL, 10000);
				}
				Log.e("wifi init--", "success");
			}

			@Override
			public void fail(BleResponse receiveData) {
				Log.e(TAG, "init   fail");
				mIsJustWrite = true;
				mHandler.sendEmptyMessage(INIT_FAIL);
				Log.e("wifi init--", "fail");
			}
		});
	}

	// 获取WIFI列表
	private void getWifiList() {
		// Reports failure after 5 s unless at least one reply packet has set isReturn.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isReturn) {
					Log.e("wifi  ", "获取WiFi列表 超时------");
					mHandler.sendEmptyMessage(GET_WIFI_LIST_FAIL);
				}
			}
		}, 5000);

		final BleCommand cmd = new BleCommand();
		cmd.buildWifiListCommand();
		BleManager.getInstance().sendCommand(cmd, null,
				new BleResponseCallback() {

					@Override
					public void success(BleResponse receiveData) {
						isReturn = true;
						byte[] bodyByte = receiveData.getData();
						bos.write(bodyByte, 0, bodyByte.length);

						// 获取bos中的数据
						final byte[] mData = bos.toByteArray();
						packNum++;// 记录现包序号
						Log.e("wifi wifiCmd--", "packNum==" + packNum
								+ "---receiveData.getDatapackLen()=="
								+ (int) receiveData.getPackLen());
						// 获取到所有的包数据
						if (packNum >= receiveData.getPackLen()) {
							packNum = 0;
							// 分包,去除0(截取到数组正确有效的值)
							int chipDataIndex = 0;// 记录读取的位置
							flag = false;
							List<byte[]> chipDatas = new ArrayList<byte[]>();
							// Splits the joined bytes at each zero byte into separate names; for
							// "ab\0c\0" this gives "ab" and "c", and any bytes after the last zero
							// are dropped.
							for (int i = 0; i < mData.length; i++) {
								if (mData[i] == 0) {
									byte[] chipData = new byte[i
											- chipDataIndex];
									System.arraycopy(mData, chipDataIndex,
											chipData, 0, chipData.length);
									chipDatas.add(chipData);// 存储到集合List中
									chipDataIndex = i + 1;
									EcgUtil.bytesToHex(chipData);
								}
							}

							nameList.clear();
							for (byte[] bytes : chipDatas) {
								BleManager.getInstance().handleNameBytes(bytes);
								String string = new String(bytes);
								boolean is_add = true;
								// A name is skipped only when it equals an earlier entry and is a
								// single space; other repeated names are added again.
								for (String string2 : nameList) {
									if (string2.equals(string)
											&& " ".equals(string)) {
										is_add = false;
										break;
									}
								}
								if (is_add) {
									nameList.add(string);
								}
							}
							// Clears the buffer so the next list request starts from empty data.
							bos.reset();
							Log.e("wifi wifiCmd--",
									"success--"
											+ java.util.Arrays.toString(nameList
													.toArray()));
							// The list is handed to WifiSetting3Activity through the
							// GET_WIFI_LIST_SUCCESS case.
							mHandler.sendEmptyMessage(GET_WIFI_LIST_SUCCESS);// 向主界面发送消息列表获取完毕的消息
						}
					}

					@Override
					public void fail(BleResponse receiveData) {
						mHandler.sendEmptyMessage(GET_WIFI_LIST_FAIL);
						Log.e("wifi wifiCmd--", "fail");
					}
				});
	}

	boolean mRequestRechargeStandVersionStatus = false;
	int mRechargeStandVersionStatus = 0;// 充电桩版本状态

	/**
	 * When LIEN_SELF_DEMO is false no request is made: status is fixed at 2 (new stand) and marked
	 * as fetched, so a next tap goes straight to toNextPage.
	 */
	private void getRechargeStandVersion() {
		if (!NorvoTixConstant.LIEN_SELF_DEMO) {
			mRequestRechargeStandVersionStatus = true;
			mRechargeStandVersionStatus = 2;
			tv_step1.setVisibility(View.GONE);
			tv_step2.setText(R.string.wifi_setting2_1);
			updateView(mRechargeStandVersionStatus);
			return;
		}
		if (!NetworkUtils.isConnected()) {// 判断网络是否连接
			ToastUtils2.showToast(mContext,
					getString(R.string.neterror_check_appversion_fail));
			finish();
		}
		GetRechargeStandVersionService service = new GetRechargeStandVersionService(
				mContext);
		service.getRechargeStandVersion(AppPrefs.getAccountId(mContext),
				new ResponseCallback<AsynClient.Result>() {

					@Override
					public void onSuccess(AsynClient.Result result) {
						mRequestRechargeStandVersionStatus = true;
						Log.e(TAG,
								"get recharge stand version success data : "
										+ result.value.toString());
						// An empty value leaves status 0; otherwise the text is parsed as an int,
						// and 2 hides step 1 and uses the shorter step 2 text.
						if (TextUtils.isEmpty(result.value.toString())) {// 若未获取到圆盘版本信息
							mRechargeStandVersionStatus = 0;
						} else {// 若获取到了圆盘版本信息
							mRechargeStandVersionStatus = Integer
									.parseInt(result.value.toString());
							if (mRechargeStandVersionStatus == 2) {
								tv_step1.setVisibility(View.GONE);
								tv_step2.setText(R.string.wifi_setting2_1);
							} else {
								tv_step1.setVisibility(View.VISIBLE);
								tv_step2.setText(R.string.wifi_setting2);
							}
							Log.e(TAG,
									"get recharge stand version success data : "
											+ mRechargeStandVersionStatus);
							// Continues a next-step tap that came before this reply.
							if (mIsClickNext) {
								toNextPage();
								mIsClickNext = false;
							}
						}
						updateView(mRechargeStandVersionStatus);
					}

					@Override
					public void onFailure(String msg, Throwable e) {
						// Failure still marks the request as done, with status 0, which updateView
						// turns into the two manual choice buttons.
						mRequestRechargeStandVersionStatus = true;
						mRechargeStandVersionStatus = 0;
						if (mIsClickNext) {
							endLoad();
							mIsClickNext = false;
						}
						Log.e(TAG, "get recharge stand version failure value : "
								+ msg + "\n e : " + e.getMessage().toString());
						updateView(mRechargeStandVersionStatus);
					}
				});
	}

	/**
	 * 更新界面相关布局显示
	 * 
	 * @param redirectType
	 */
	final void updateView(int redirectType) {
		// Status above 0 shows only the next-step button, and status 0 shows only the manual
		// old/new buttons; the tutorial banner is hidden only for the old stand (1).
		if (redirectType > REDIRECT_TO_DEFALT) {
			tv_right.setVisibility(View.VISIBLE);
			newWifiSet.setVisibility(View.INVISIBLE);
			oldWifiSet.setVisibility(View.INVISIBLE);
		} else {
			tv_right.setVisibility(View.INVISIBLE);
			newWifiSet.setVisibility(View.VISIBLE);
			oldWifiSet.setVisibility(View.VISIBLE);
		}
		if (redirectType == RECHARGE_STAND_OLD_TYPE) {// 老版本圆盘
			rl_tutorials.setVisibility(View.GONE);
		} else {
			rl_tutorials.setVisibility(View.VISIBLE);
		}
	}

	final void toNextPage() {
		// 去相应参见教程及相应旧版或新版界面
		int mRechargeStandVersionStatus = this.mRechargeStandVersionStatus;
		// A status of 0 or any other value matches neither branch and starts nothing.
		if (mRechargeStandVersionStatus == RECHARGE_STAND_OLD_TYPE) {// 老版本圆盘
			mNewType = 1;
			goOldVersion();
		} else if (mRechargeStandVersionStatus == RECHARGE_STAND_NEW_TYPE) {// 新版本圆盘
			mNewType = 2;
			// Starts the BLE and Wi-Fi scans first, then the poll that waits for their result.
			mHandler.sendEmptyMessage(GET_BLE_INFO);
			mHandler.sendEmptyMessage(GET_WIFI_INFO);
			mHandler.sendEmptyMessage(GET_WIFI_BLE_INFO);
		}
	}

	/**
	 * 检查蓝牙是否开启
	 * <p>
	 * 若未开启,则 会将该Activity作为处理启动蓝牙任务的标示,即:requestCode REQUEST_ENBLE_BT(1)
	 * </p>
	 */
	private void checkBleIsOpen() {
		// Opens the system prompt with request code REQUEST_ENBLE_BT when the adapter is off.
		if (!BleManager.getInstance().isBluetoothEnabled()) {
			startActivityForResult(
					new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
					REQUEST_ENBLE_BT);
		}
	}

	/**
	 * 注册蓝牙相关权限
	 */
	private void registerPermission() {
		// Runtime permissions exist from API 23; on those versions BLE scans need location
		// permission to return results.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
						PERMISSION_REQUEST_COARSE_LOCATION);
			}
		}
	}

	private static final int PERMISSION_REQUEST_COARSE_LOCATION = 100;

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 前往旧版本
	 */
	private void goOldVersion() {
		endLoad();
		startActivity(new Intent(this, WifiSetting2Activity.class));
	}

	/**
	 * 新版本
	 */
	private void goNewVersion() {
		final BleManager bleManager = BleManager.getInstance();
		// An existing link skips scanning and goes straight to the handshake; otherwise it scans
		// and connects if Bluetooth is on, and stops loading with a prompt if it is off.
		if (bleManager.connected) {// 蓝牙处于连接状态,走连接流程
			// 调用初始化接口
			init();
		} else if (bleManager.isBluetoothEnabled()) {// 蓝牙可用,走扫描连接流程
			scanAndConnect();
		} else {// 蓝牙不可用,直接提示
			endLoad();
			Toast.makeText(WifiSetting1Activity.this, "请打开手机蓝牙",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 接受到{@link BluetoothStateEvent}。
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEventMain(BluetoothStateEvent event) {
		// State 1 is handled as a disconnect; the loading dialog is closed and the connected flag
		// cleared only on the new-stand path.
		if (event.state == 1) {
			if (mNewType == RECHARGE_STAND_NEW_TYPE) {
				endLoad();
				BleManager.getInstance().connected = false;
			}
			ToastUtils2.showToast(this, "蓝牙已断开");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing it here makes any pending INIT_FAIL timeout do nothing while the screen is
		// stopped.
		mIsJustWrite = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared AppConfig scan results so the next setup screen polls from empty, then
		// removes pending messages so none arrive after destruction.
		AppConfig.oldVersionEnabled = AppConfig.newVersionEnabled = false;
		AppConfig.deviceNames = new ArrayList<String>();
		
		mHandler.removeMessages(CONNECT_SUCCESS);
		mHandler.removeMessages(CONNECT_FAIL);
		mHandler.removeMessages(INIT_SUCCESS);
		mHandler.removeMessages(INIT_FAIL);
		mHandler.removeMessages(GET_WIFI_LIST_SUCCESS);
		mHandler.removeMessages(GET_WIFI_LIST_FAIL);
		mHandler.removeMessages(GET_BLE_INFO);
		mHandler.removeMessages(GET_WIFI_INFO);
		mHandler.removeMessages(GET_WIFI_BLE_INFO);
	}
	
	/**
	 * 接受到{@link PageEvent}。
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEventMain(PageEvent event) {
		Log.i(this.getClass().getSimpleName(), "PageEvent " + event.type);
		// Page event types 1 and 3 close this screen.
		if (event.type == 3 || event.type == 1) {
			finish();
		}
	}
	/**
	 * [新]圆盘充电桩
	 */
	private final int RECHARGE_STAND_NEW_TYPE = 2;
	/**
	 * [旧]圆盘充电桩
	 */
	private final int RECHARGE_STAND_OLD_TYPE = 1;
	/**
	 * 默认跳转(未获取到版本信息)
	 */
	private final int REDIRECT_TO_DEFALT = 0;
}
