/*
 * Drives the home screen of a wearable measurement flow: a title bar, a device status row, a
 * warning banner and a non-swipeable pager of three child test fragments with a tab strip.
 * Broadcasts about device connection, battery, the Bluetooth adapter and the network, plus
 * EventBus events, post messages to one main-thread handler. The handler keeps a set of active
 * warning texts and shows them in the scrolling banner. Each resume re-reads the saved device, the
 * user profile and any unfinished server record, and may jump straight to the offline tab. Closing
 * an unfinished record uploads the unsent tail of the local data file, then reports the end of the
 * measurement to the server.
 */
package com.norvotix.sdk.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.norvotix.sdk.eventbus.NorvoTixBackStatus;
import com.norvotix.sdk.ui.activity.NorvoTixLienBindBleDeviceActivity;
import com.norvotix.sdk.ui.activity.NorvoTixLienMainActivity;
import com.obvifen.R;
import com.obvifen.config.AppConfig;
import com.obvifen.event.BleCommandEvent;
import com.obvifen.event.ContinueTestEvent;
import com.obvifen.event.LeadOffEvent;
import com.obvifen.localdb.action.EcgRecordOp;
import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.localdb.model.EcgRecord;
import com.obvifen.model.EcgDataModel;
import com.obvifen.model.FitpatchModel;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.ble.BleManager;
import com.obvifen.sdk.ecg.EcgMeasure;
import com.obvifen.sdk.ecg.EcgMeasureManager;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.BasicService;
import com.obvifen.service.ws.EcgDataService;
import com.obvifen.ui.activity.ShopActivity;
import com.obvifen.ui.activity.StepStoneActivity;
import com.obvifen.ui.activity.TutorialsImagesActivity;
import com.obvifen.ui.adapter.ViewPagerAdapter;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.component.ViewPagerFixed;
import com.obvifen.ui.dialog.PaceMakerDialog;
import com.obvifen.ui.fragment.HomeFragment;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.FileUtil;
import com.obvifen.utils.FirmwareUpdateUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.PushDataTask;
import com.obvifen.utils.TimeUtils;
import com.obvifen.utils.ViewStyleUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click listener for its own tabs and buttons. View fields are filled in
 * onCreateView and read later by receivers, handler messages and async callbacks, so those paths
 * assume the view already exists.
 */
public class NorvoTixHomeFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "HomeFragment";
    /**
     * Handler message codes. BEGIN adds a text to the alarm set, except the connection-error text,
     * which clears the set and shows the banner. END removes a text and hides the banner once the
     * set is empty. TEST_END clears everything. Senders in this class post BEGIN and END with a
     * one-second delay.
     */
    public static final int UPDATE_EVENT_BEGIN = 100;
    public static final int UPDATE_EVENT_END = 101;
    public static final int TEST_END = 102;
    private ViewPagerAdapter viewPagerAdapter;
    private List<Fragment> fragmentList;

    public UserModel userModel;
    public ImageView iv_user_head, iv_warn, iv_power, iv_pace;
    public RelativeLayout ll_device;
    public LinearLayout ll_fall_off;
    public ImageView iv_choose_ble;
    public TextView username, tv_ble_name, tv_autoscroll, tv_ss, tv_ks, tv_lx;
    public ViewPagerFixed vp;
    public LinearLayout ll_disconnect, ll_measure_module;

    public FitpatchModel fitpatchModel = null;
    /**
     * posItem and curIndex both track the selected inner page. Tab clicks set posItem directly and
     * reach curIndex through onPageSelected when the page actually changes. hideBindView restores
     * the pager to curIndex.
     */
    public int posItem = 0;
    /**
     * Holds 1 for Wi-Fi, 2 for the mobile network types and 0 for no network, as mapped in
     * NetChangedReceiver.
     */
    public int netChanged = 0;
    public boolean isMeasuring = false;

    private FitPatchBroadcastReceiver fitPatchBroadcastReciver;
    private NetChangedReceiver netChangeReciver;
    private boolean isVIP = false;

    //首页title部分
    private ImageView iv_left, iv_right;
    private TextView tv_right, tv_title_name;

    int curIndex = 0;
    public boolean isPowerLow;

    private Button bt_connect;
    public TextView tv_buy;
    public TextView tv_warn;
    public TextView tv_isbound;

    private View mView;
    /**
     * Guards the connection-state receiver so that onCreate registers it only once per instance.
     * onDestroy resets it when unregistering.
     */
    private boolean isRegistered = false;
    private BleConnectedStateReceiver receiver;

    private FragmentManager fragmentManager;
    private NorvoTixRealTimeTestFragment realTimeTestFragment; //实时测量
    private NorvoTixQuicklyTestFragment quicklyTestFragment;  //快捷测量
    private NorvoTixOfflineTestFragment offlineTestFragment;  //离线测量
    private boolean isOpenPACE;
    public NorvoTixLienMainActivity activity;
    public EcgDataModel unFinishEcgDataModel;
    public boolean offlineTestRunning = false;  //离线测量中

    /**
     * alarmSet holds the distinct warning texts that are active now, and alarmStr is that set
     * rendered as one line for the banner. Because it is a HashSet, repeated BEGIN messages for
     * the same text change nothing. Its iteration order, and so the order of texts in the banner,
     * is not fixed.
     */
    String alarmStr = "";
    HashSet<String> alarmSet = new HashSet<String>();

    //引导图
    public RelativeLayout rl_tutorials;
    public ImageView iv_tutorials,iv_tutorials_delete;
    public RelativeLayout title_layout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This receiver is registered in onCreate rather than onCreateView, so it stays live while
        // the view is destroyed and recreated; only onDestroy unregisters it. The EventBus
        // registration below pairs with the unregister in onDestroy. The subscriber methods use
        // view fields, which exist only after onCreateView.
        if (!isRegistered) {
            isRegistered = true;
            receiver = new BleConnectedStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sdk.bleDevice.connectedState");
            LienBaseApplication.getApplicationContext().registerReceiver(receiver, filter);
            Log.i(TAG, "Register Broadcast");
        }
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The child fragment manager scopes the three test fragments to this fragment. initView
        // must run before initFragment, because initFragment sets the adapter on vp, which
        // initView looks up.
        fragmentManager = getChildFragmentManager();
        mView = inflater.inflate(R.layout.fragment_kangaroo_health_home, container, false);
        initView();
        initFragment();
        initTitleBar();

        //网络状态
        IntentFilter intent = new IntentFilter();
        // The network and device receivers belong to the view's lifetime. onDestroyView
        // unregisters them and sets them to null, so the null checks in onDestroy skip them, and a
        // later onCreateView registers fresh instances.
        intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netChangeReciver = new NetChangedReceiver();
        LienBaseApplication.getApplicationContext().registerReceiver(netChangeReciver, intent);

        //FitPatch
        fitPatchBroadcastReciver = new FitPatchBroadcastReceiver();
        // The connectedState action is also handled by BleConnectedStateReceiver. This receiver
        // only redraws the device row and layout, while the other one queries the device's test
        // state.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.sdk.bleDevice.connectedState");
        filter.addAction("com.sdk.bleDevice.battery");
        filter.addAction("com.sdk.ble.testState");            //测试状态广播
        LienBaseApplication.getApplicationContext().registerReceiver(fitPatchBroadcastReciver, filter);
        return mView;
    }

    private void initTitleBar() {
        iv_left = mView.findViewById(R.id.iv_left);
        tv_title_name = mView.findViewById(R.id.tv_title_name);
        iv_right = mView.findViewById(R.id.iv_right);
        tv_right = mView.findViewById(R.id.tv_right);

        tv_title_name.setText(R.string.norvotix_main_title);
        // The back arrow runs goBack, which either asks the host to confirm or finishes the host
        // activity.
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        iv_right.setVisibility(View.GONE);

        ViewStyleUtils.applyTitleStyle(mView.findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }

    private void initView() {
        userModel = LienBaseApplication.getInstance().getUserModel();
        iv_user_head = mView.findViewById(R.id.iv_user_head);
        iv_warn = mView.findViewById(R.id.iv_warn);
        iv_power = mView.findViewById(R.id.iv_power);
        iv_pace = mView.findViewById(R.id.iv_pace);
        username = mView.findViewById(R.id.username);
        tv_ble_name = mView.findViewById(R.id.tv_ble_name);
        tv_ss = mView.findViewById(R.id.tv_ss);
        tv_ks = mView.findViewById(R.id.tv_ks);
        tv_lx = mView.findViewById(R.id.tv_lx);
        ll_device = mView.findViewById(R.id.ll_device);
        ll_fall_off = mView.findViewById(R.id.ll_fall_off);
        iv_choose_ble = mView.findViewById(R.id.iv_choose_ble);
        tv_autoscroll = mView.findViewById(R.id.tv_autoscroll);
        title_layout = mView.findViewById(R.id.title_layout);

        ll_measure_module = mView.findViewById(R.id.ll_measure_module);
        ll_disconnect = mView.findViewById(R.id.ll_disconnect);
        tv_buy = mView.findViewById(R.id.tv_buy);
        bt_connect = mView.findViewById(R.id.bt_connect);

        //引导图
        rl_tutorials = mView.findViewById(R.id.rl_tutorials);
        iv_tutorials = mView.findViewById(R.id.iv_tutorials);
        iv_tutorials_delete = mView.findViewById(R.id.iv_tutorials_delete);

        tv_ss.setOnClickListener(this);
        tv_ks.setOnClickListener(this);
        tv_lx.setOnClickListener(this);
        ll_device.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        bt_connect.setOnClickListener(this);

        iv_tutorials.setOnClickListener(this);
        iv_tutorials_delete.setOnClickListener(this);

        vp = mView.findViewById(R.id.vp_home);
        // With swiping turned off, pages change only through setCurrentItem calls. These come from
        // tab clicks, hideBindView, toOffline, the unfinished-record check and the continue
        // dialog. Each change of page still reaches onPageSelected, which restyles the tabs.
        vp.setScrollable(false);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pos) {
                updateView(pos);
                curIndex = pos;
                posItem = pos;
                Log.i(TAG, "当前页=" + pos);
            }

            @Override
            public void onPageScrollStateChanged(int percent) {

            }
        });

        // The shop link is shown only when a shop URL is stored. The check runs once per view
        // creation, not on each resume.
        if (TextUtils.isEmpty(AppPrefs.getShopUrl())) {
            tv_buy.setVisibility(View.GONE);
        } else {
            tv_buy.setVisibility(View.VISIBLE);
        }
    }

    private void bindViewData() {
        // Re-reads the user on every resume. The display name falls back to the phone number when
        // fullName is empty. The image path is appended to the service base URL; the default head
        // image is shown while loading, on failure and for an empty URI, rounded with radius 120.
        // A null isPaceMaker counts as false and hides the pacemaker icon.
        userModel = LienBaseApplication.getInstance().getUserModel();
        if (userModel != null) {
            if (!TextUtils.isEmpty(userModel.fullName)) {
                username.setText(userModel.fullName);
            } else {
                username.setText(String.valueOf(userModel.phone));
            }
            if (!TextUtils.isEmpty(userModel.imagepath)) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.default_head_img)
                        .showImageForEmptyUri(R.mipmap.default_head_img)
                        .showImageOnFail(R.mipmap.default_head_img)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .displayer(new RoundedBitmapDisplayer(120))
                        .build();
                String imageUrl = userModel.imagepath;
                Log.e("imageUrl====", imageUrl);
                ImageLoader.getInstance().displayImage(BasicService.URL + imageUrl, iv_user_head, options);
            } else {
                iv_user_head.setImageResource(R.mipmap.default_head_img);
            }
            isOpenPACE = userModel.isPaceMaker != null ? userModel.isPaceMaker : false;
            if (isOpenPACE) {
                iv_pace.setVisibility(View.VISIBLE);
            } else {
                iv_pace.setVisibility(View.GONE);
            }
        }
    }

    private void initFragment() {
        // List order fixes page indexes 0, 1 and 2, which onClick, updateView, toOffline and the
        // continue dialog all rely on. Only the first fragment receives this fragment's handler,
        // so it can post alarm messages into the same alarm set.
        fragmentList = new ArrayList<>();
        realTimeTestFragment = new NorvoTixRealTimeTestFragment();
        quicklyTestFragment = new NorvoTixQuicklyTestFragment();
        offlineTestFragment = new NorvoTixOfflineTestFragment();
        fragmentList.add(realTimeTestFragment);
        fragmentList.add(quicklyTestFragment);
        fragmentList.add(offlineTestFragment);
        viewPagerAdapter = new ViewPagerAdapter(fragmentManager, fragmentList);
        vp.setAdapter(viewPagerAdapter);
        realTimeTestFragment.setHandler(handler);
    }

    @Override
    public void onClick(View v) {
        // While the application lock is held or a measurement is running, every click is ignored,
        // including the device row, the shop link and the tutorial buttons. The three tab buttons
        // also require AppConfig.measureLock to be 0.
        if (LienBaseApplication.getInstance().isLock()){
            return;
        }

        if (EcgMeasureManager.getInstance().isMeasuring()){   //正在测量禁止切换
            return;
        }

        int i = v.getId();
        if (i == R.id.tv_ss) {
            if (AppConfig.measureLock != 0) {
                return;
            }
            vp.setCurrentItem(0);
            updateView(0);
            posItem = 0;
        } else if (i == R.id.tv_ks) {
            if (AppConfig.measureLock != 0) {
                return;
            }
            vp.setCurrentItem(1);
            updateView(1);
            posItem = 1;
        } else if (i == R.id.tv_lx) {
            if (AppConfig.measureLock != 0) {
                return;
            }
            vp.setCurrentItem(2);
            updateView(2);
            posItem = 2;
        } else if (i == R.id.ll_device) {
            // With no saved device name, this opens the binding screen with type 10. Otherwise it
            // reconnects to the saved address only when BleManager reports no connection; if the
            // device is already connected, the click does nothing.
            String bleName = AppPrefs.getBleName(LienBaseApplication.getApplicationContext());
            String bleAddress = AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext());
            if (TextUtils.isEmpty(bleName)) { //跳转到连接蓝牙页面
                Intent intent = new Intent(getActivity(), NorvoTixLienBindBleDeviceActivity.class);
                intent.putExtra("type", 10);
                startActivity(intent);
            } else {
                if (!BleManager.getInstance().isConnected()) {
                    Log.e(TAG, "连接设备--address=" + bleAddress);
                    BleManager.getInstance().connect(bleAddress);
                }
            }
        } else if (i == R.id.tv_activate) {
            startActivity(new Intent(getActivity(), StepStoneActivity.class));
        } else if (i == R.id.tv_buy) {
            startActivity(new Intent(getContext(), ShopActivity.class));
        } else if (i == R.id.bt_connect) {  //显示没有连接的情况
            Intent intent = new Intent(getActivity(), NorvoTixLienBindBleDeviceActivity.class);
            intent.putExtra("type", 10);
            startActivity(intent);
        }else if (i==R.id.iv_tutorials){  //跳转引导页
            Intent intent = new Intent(getActivity(), TutorialsImagesActivity.class);
            intent.putExtra("type",0);
            startActivity(intent);
        }else if (i==R.id.iv_tutorials_delete){
            // Closing the guide writes false to the preference. onResume shows the guide only
            // while the stored value is true.
            AppPrefs.setTutorialsShown(LienBaseApplication.getApplicationContext(),false);
            rl_tutorials.setVisibility(View.GONE);
        }
    }

    final void updateView(int i) {
        // Returns early when the fragment is not attached. Only indexes 0, 1 and 2 are handled:
        // the chosen tab gets the selected background and the other two are cleared. Any other
        // index leaves all three unchanged.
        if (!isAdded()) {
            Log.e(TAG, "Fragment is not attached to Activity,can not update view");
            return;
        }
        if (i == 0) {
            tv_ss.setBackgroundResource(R.drawable.norvotix_measure_module_select_bg);
            tv_ks.setBackground(null);
            tv_lx.setBackground(null);
        } else if (i == 1) {
            tv_ss.setBackground(null);
            tv_ks.setBackgroundResource(R.drawable.norvotix_measure_module_select_bg);
            tv_lx.setBackground(null);
        } else if (i == 2) {
            tv_ss.setBackground(null);
            tv_ks.setBackground(null);
            tv_lx.setBackgroundResource(R.drawable.norvotix_measure_module_select_bg);
        }
    }


    //检查蓝牙连接状态
    private void checkBleConnectState() {
        // The saved address decides the layout. An empty address shows the bind prompt in place of
        // the pager and tabs. Otherwise hideBindView restores them and then picks the connected or
        // disconnected status from BleManager.
        String bleAddress = AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext());
        if (TextUtils.isEmpty(bleAddress)) {
            showBindView();
        } else {
            hideBindView();
        }
    }

    private void showBindView() {
        // Hides the device row, the pager and the tab strip, and shows the connect prompt whose
        // button opens the binding screen.
        tv_ble_name.setText(R.string.no_device_connected);
        iv_choose_ble.setBackgroundResource(R.drawable.ic_blueteeth_off);
        iv_power.setVisibility(View.INVISIBLE);  //电量不显示
        ll_device.setVisibility(View.INVISIBLE);
        ll_disconnect.setVisibility(View.VISIBLE);
        vp.setVisibility(View.GONE);
        ll_measure_module.setVisibility(View.GONE);
    }

    private void hideBindView() {
        ll_disconnect.setVisibility(View.GONE);
        ll_device.setVisibility(View.VISIBLE);
        vp.setVisibility(View.VISIBLE);
        // Restores the last selected page. The tab strip appears only when the VIP flag, read from
        // preferences each time, is true, so other users see the page at curIndex with no tabs.
        vp.setCurrentItem(curIndex);
        boolean isVip = AppPrefs.isVip(LienBaseApplication.getApplicationContext());
        Log.i(TAG, "hideBindView isVip=" + isVip);
        if (isVip) {
            ll_measure_module.setVisibility(View.VISIBLE);
            /**测量功能底部选项*/
            updateView(curIndex);
        } else {
            ll_measure_module.setVisibility(View.GONE);
        }
        if (BleManager.getInstance().isConnected()) {
            showConnectedView();
        } else {
            showDisconnectedView();
        }
    }

    private void showConnectedView() {
        String bleName = AppPrefs.getBleName(LienBaseApplication.getApplicationContext());
        String bleAddress = AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext());
        // Prefers the serial number stored for this MAC in the local FitPatch table. A missing row
        // or an empty serial falls back to the saved Bluetooth name.
        DBFitPatch fitPatch = FitpatchDaoOpe.queryByMac(bleAddress);
        String serialNumber = "";
        if (fitPatch != null) {
           serialNumber = fitPatch.serialNumber;
        }
        tv_ble_name.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(serialNumber)){
            tv_ble_name.setText(serialNumber);
        }else{
            tv_ble_name.setText(bleName);
        }
        iv_choose_ble.setVisibility(View.VISIBLE);
        iv_choose_ble.setBackgroundResource(R.drawable.ic_blueteeth);
        iv_power.setVisibility(View.VISIBLE);
        // The delayed END asks the handler to drop the connection-error text. The BEGIN path for
        // that text clears the set without adding it, so the removal usually finds nothing, and
        // the banner hides only when no other alarm is in the set at delivery time.
        if (isAdded()){
            Message message = handler.obtainMessage();
            message.what = UPDATE_EVENT_END;
            message.obj = LienBaseApplication.getApplicationContext().getString(R.string.ble_connect_error);
            handler.sendMessageDelayed(message, 1000);
        }
    }

    private void showDisconnectedView() {
        iv_choose_ble.setVisibility(View.VISIBLE);
        iv_choose_ble.setBackgroundResource(R.drawable.ic_blueteeth_off);
        iv_power.setVisibility(View.INVISIBLE);  //电量不显示
        tv_ble_name.setVisibility(View.VISIBLE);
        tv_ble_name.setText(R.string.no_device_connected);

        Log.e(TAG," mtu change HomeFragment showDisconnectedView");
        BleManager.getInstance().setMtu(3);

        // The connection-error banner is requested only while a measurement runs. A disconnect
        // while idle just updates the status row.
        if (EcgMeasureManager.getInstance().isMeasuring()){  //蓝牙断开提示
            Message message = handler.obtainMessage();
            message.what = UPDATE_EVENT_BEGIN;
            message.obj = LienBaseApplication.getApplicationContext().getString(R.string.ble_connect_error);
            handler.sendMessageDelayed(message, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        Log.d(TAG, "onResume----curIndex=" + curIndex);
        // The host must be NorvoTixLienMainActivity, otherwise this cast throws. Several
        // methods use this field for the outer pager and to exit.
        activity = (NorvoTixLienMainActivity) getActivity();
        // The bind view reads the saved device first, then the user data refresh, the firmware
        // check and the unfinished-record request follow. The tutorial overlay follows the stored
        // flag on every resume.
        checkBleConnectState();
        bindViewData();
        FirmwareUpdateUtil.getInstance().checkUpdate();
        getUnFinishRecord();
        rl_tutorials.setVisibility(AppPrefs.isTutorialsShown(LienBaseApplication.getApplicationContext()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }


    /**
     * Unregisters the connection-state receiver and EventBus. It also drops pending handler
     * messages, so delayed alarm updates do not run after destruction. The two view-scoped
     * receivers are normally already null here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != netChangeReciver) {
            LienBaseApplication.getApplicationContext().unregisterReceiver(netChangeReciver);
        }
        if (null != fitPatchBroadcastReciver) {
            LienBaseApplication.getApplicationContext().unregisterReceiver(fitPatchBroadcastReciver);
        }
        if (null != receiver) {
            isRegistered = false;
            LienBaseApplication.getApplicationContext().unregisterReceiver(receiver);
        }
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != netChangeReciver) {
            LienBaseApplication.getApplicationContext().unregisterReceiver(netChangeReciver);
            netChangeReciver = null;
        }
        if (null != fitPatchBroadcastReciver) {
            LienBaseApplication.getApplicationContext().unregisterReceiver(fitPatchBroadcastReciver);
            fitPatchBroadcastReciver = null;
        }
    }

    /**
     * Only a lead-off start is handled. The alarm is posted only when its text is not yet in the
     * set and NorvoTixRealTimeTestFragment.is_lead_off is still set when the event arrives. No END
     * for this text is posted anywhere in this class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(LeadOffEvent event) {
        if (event.leadOff) {
            String leadOffError = getActivity().getResources().getString(R.string.daoliantuoluo);
            if (!alarmSet.contains(leadOffError) && NorvoTixRealTimeTestFragment.is_lead_off) {
                Log.e("ecgTest", "导联脱落***开始");
                Message message = handler.obtainMessage();
                message.what = UPDATE_EVENT_BEGIN;
                message.obj = getActivity().getResources().getString(R.string.daoliantuoluo);
                handler.sendMessageDelayed(message, 1000);
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the fragment. The alarm-banner updates in this class go through it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_EVENT_BEGIN:
                    String event = (String) msg.obj;
                    // The connection-error text replaces all other alarms. It clears the set and
                    // alarmStr, shows its own text, and shows the banner regardless of measurement
                    // state. It then returns without adding the text to the set.
                    if (LienBaseApplication.getApplicationContext().getString(R.string.ble_connect_error).equals(event)) {  //蓝牙连接错误
                        Log.e("Alarm", "add event 蓝牙连接异常");
                        alarmSet.clear();
                        alarmStr = "";
                        tv_autoscroll.setText(LienBaseApplication.getApplicationContext().getString(R.string.ble_connect_error));
                        if (ll_fall_off.getVisibility() == View.GONE) {
                            ll_fall_off.setVisibility(View.VISIBLE);
                            title_layout.setVisibility(View.GONE);
                        }
                        return;
                    }
                    // The log line performs the add itself, so a duplicate text leaves the set
                    // unchanged. Worked example: a set of A and B prints as [A, B]; removing the
                    // brackets and turning the comma into a space gives A, then two spaces, then
                    // B.
                    Log.e("Alarm", "add event " + event + " is " + alarmSet.add(event) + " to alarmSet,alarmSet size is " + alarmSet.size());
                    alarmStr = alarmSet.toString();
                    alarmStr = alarmStr.replace("[", "");
                    alarmStr = alarmStr.replace("]", "");
                    alarmStr = alarmStr.replace(",", " ");
                    Log.i("Alarm", "Show the alarm event=" + alarmStr);
                    // The banner shows only when a measurement is running and its test time is
                    // above 8. Otherwise the text is still updated but the title bar shows
                    // instead, so alarms raised at idle or early in a test stay hidden until a
                    // later message or a showAlarm call.
                    boolean testing = EcgMeasureManager.getInstance().isMeasuring();    //外设是否在测量
                    long testTime = EcgMeasureManager.getInstance().getTestTime();      //已经测量的时间
                    boolean flag = EcgMeasureManager.getInstance().getTestTime() > 8; //测量时间大于8秒

                    Log.i("Alarm", "testing" + testing);
                    Log.i("Alarm", "testTime" + testTime);
                    Log.i("Alarm", "flag" + flag);
                    tv_autoscroll.setText(alarmStr);

                    if (testing && flag) {  //显示告警
                        Log.i("Alarm", "show alarm");
                        title_layout.setVisibility(View.GONE);
                        ll_fall_off.setVisibility(View.VISIBLE);
                    } else {  //隐藏告警
                        Log.i("Alarm", "Hide alarm");
                        ll_fall_off.setVisibility(View.GONE);
                        title_layout.setVisibility(View.VISIBLE);
                    }
                    break;
                case UPDATE_EVENT_END:
                    String event1 = (String) msg.obj;
                    Log.e("Alarm", "Remove event " + event1 + " " + alarmSet.remove(event1));
                    // Removing an absent text still reaches this check. When the set ends up
                    // empty, the banner hides, the title returns and the warn icon is set.
                    if (alarmSet.size() == 0) {
                        Log.e("Alarm", "Receive end, alarmSet is empty,Hide event view,alarmSet size=" + alarmSet.size());
                        iv_warn.setBackgroundResource(R.drawable.ic_homepage_notice_red);
                        ll_fall_off.setVisibility(View.GONE);
                        title_layout.setVisibility(View.VISIBLE);
                        return;
                    }
                    alarmStr = alarmSet.toString();
                    alarmStr = alarmStr.replace("[", "");
                    alarmStr = alarmStr.replace("]", "");
                    alarmStr = alarmStr.replace(",", " ");
                    Log.i("Alarm", "Update the alarm text:" + alarmStr);
                    tv_autoscroll.setText(alarmStr);
                    break;
                case TEST_END:
                    // Clears all alarms at once, whatever texts were pending, and restores the
                    // title bar.
                    alarmSet.clear();
                    alarmStr = "";
                    Log.i("Alarm", "Test finish reset alarm alarmStr=" + alarmStr + ",alarmSet=" + alarmSet);
                    ll_fall_off.setVisibility(View.GONE);
                    title_layout.setVisibility(View.VISIBLE);
                    break;

            }
        }

    };

    /**
     * Re-shows the banner with the last rendered text without checking measurement state. With an
     * empty set it does nothing.
     */
    public void showAlarm() {
        if (alarmSet != null && alarmSet.size() > 0) {
            title_layout.setVisibility(View.GONE);
            ll_fall_off.setVisibility(View.VISIBLE);
            tv_autoscroll.setText(alarmStr);
        }
    }

    private void getUnFinishRecord() {
        // The pending-offline flag is cleared before each request and set again only when an
        // unfinished offline record is still inside its window. An empty response body or a failed
        // request sets unFinishEcgDataModel to null; closeRecord and the connection-state receiver
        // both read that field.
        AppConfig.offlineTabPending = false;
        EcgDataService service = new EcgDataService(LienBaseApplication.getApplicationContext());
        service.getUnfinishRecord(new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result rs) {
                Log.i(TAG, "Get unFinish record success");
                if (!TextUtils.isEmpty(rs.value.toString())) {
                    unFinishEcgDataModel = (EcgDataModel) rs.convertTo(EcgDataModel.class);
                    Log.d(TAG, "UnFinish record  " + unFinishEcgDataModel.toString());
                    //判断当前时间-测量开始时间 < 类型-正在测试中的记录

                    if (unFinishEcgDataModel.type == 3 && unFinishEcgDataModel.offlineType != null) {
                        long startTime = TimeUtils.parseMillis(unFinishEcgDataModel.timebegin);
                        int offlineType = unFinishEcgDataModel.offlineType;
                        // Only type 3 records with a non-null offlineType reach this window check.
                        // The window length comes from offlineType in hours: 24 gives
                        // 24*60*60*1000 = 86,400,000 ms, and the product stays within int range
                        // even for 32. Any other offlineType leaves typeTime at 0, so again is
                        // false for any start in the past. Worked example: a type 12 record
                        // started 10 hours ago gives 36,000,000 < 43,200,000, so the offline tab
                        // opens.
                        long typeTime = 0;
                        Log.d(TAG, "检查测试状态 type=" + offlineType);
                        switch (offlineType) {
                            case 12:
                                typeTime = 12 * 60 * 60 * 1000;
                                break;
                            case 24:
                                typeTime = 24 * 60 * 60 * 1000;
                                break;
                            case 32:
                                typeTime = 32 * 60 * 60 * 1000;
                                break;
                            default:
                                break;
                        }

                        long curTime = new Date().getTime();
                        boolean again = curTime - startTime < typeTime;

                        Log.d(TAG, "curTime=" + curTime + ",startTime=" + startTime + ",typeTime=" + typeTime + ",again=" + again);
                        final FragmentActivity hostActivity = getActivity();
                        if (again && hostActivity != null) {
                            // The success callback may run off the main thread, so the pager
                            // changes are posted to the UI thread. Nothing is posted once the
                            // fragment has no activity.
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Selects page 0 of the host's outer pager, then the third
                                    // page of this fragment's pager. Both pagers use the activity
                                    // field set in onResume.
                                    AppConfig.offlineTabPending = true;
                                    activity.viewPager.setCurrentItem(0);
                                    vp.setCurrentItem(2);
                                }
                            });
                        }
                    }
                } else {
                    Log.d(TAG, "Don't have anny running test  ");
                    unFinishEcgDataModel = null;
                }
            }

            @Override
            public void onFailure(String error, Throwable exception) {
                unFinishEcgDataModel = null;
                Log.e(TAG, "Get unFinish record fail");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(BleCommandEvent event) {
        // Command 10 is the only value handled here. It opens the offline page the same way the
        // unfinished-record check does.
        int command = event.command;
        if (command == 10) {
            toOffline();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(NorvoTixBackStatus event) {
        // Type 1 hides the back arrow but keeps its space, and type 0 shows it again. Any other
        // type leaves the arrow as it is.
        int type = event.type;
        if (type == 1) {
            iv_left.setVisibility(View.INVISIBLE);
        } else if (type == 0) {
            iv_left.setVisibility(View.VISIBLE);
        }
    }

    private void toOffline() {
        // Posts through getActivity, so it needs an attached host. It also uses the activity field
        // assigned in onResume.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.viewPager.setCurrentItem(0);
                vp.setCurrentItem(2);
            }
        });
    }

    /**
     * Finish closes the unfinished record, so unFinishEcgDataModel must be non-null at the time of
     * the click. Continue returns both pagers to page 0 and posts ContinueTestEvent(1) for other
     * subscribers. The dialog is made non-cancelable, so only its buttons close it.
     */
    private void showContinueTestDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View layout = LayoutInflater.from(getActivity())
                        .inflate(R.layout.exit_dialog, null);
                final PaceMakerDialog dialog = new PaceMakerDialog(getActivity(), layout);
                TextView bt_finish = layout.findViewById(R.id.bt_finish);
                TextView bt_continue = layout.findViewById(R.id.bt_continue);
                TextView tvContent = layout.findViewById(R.id.remind_content_msg);
                tvContent.setText(R.string.dialog_continue_test_content);

                bt_finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.saveLog(NorvoTixHomeFragment.class, String.valueOf(unFinishEcgDataModel.id), "ECG Record End", "Close unFinish test " + String.valueOf(unFinishEcgDataModel.id));
                        closeRecord(unFinishEcgDataModel.id);
                        dialog.dismiss();
                    }
                });
                bt_continue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.viewPager.setCurrentItem(0);
                                vp.setCurrentItem(0);
                            }
                        });
                        EventBus.getDefault().post(new ContinueTestEvent(1));
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setCancelable(false);
            }
        });
    }

    /**
     * Reuses the exit dialog layout with a single acknowledge button. The finish button is hidden,
     * and the remaining button only dismisses.
     */
    private void showExceptionEnd() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View layout = LayoutInflater.from(getActivity())
                        .inflate(R.layout.exit_dialog, null);
                final PaceMakerDialog dialog = new PaceMakerDialog(getActivity(), layout);
                TextView bt_finish = layout.findViewById(R.id.bt_finish);
                TextView bt_continue = layout.findViewById(R.id.bt_continue);
                TextView tvContent = layout.findViewById(R.id.remind_content_msg);
                tvContent.setText(R.string.dialog_exception_end_content);
                bt_continue.setText(R.string.I_know);
                bt_finish.setVisibility(View.GONE);
                bt_continue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setCancelable(false);
            }
        });
    }

    /**
     * Cancel only dismisses the dialog. The close button clears offlineTestRunning, then asks the
     * device for its state through BleManager.
     */
    public void showOfflineTestingDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View layout = LayoutInflater.from(getActivity())
                        .inflate(R.layout.exit_dialog, null);
                final PaceMakerDialog dialog = new PaceMakerDialog(getActivity(), layout);
                TextView bt_finish = layout.findViewById(R.id.bt_finish);
                TextView bt_continue = layout.findViewById(R.id.bt_continue);
                TextView tvContent = layout.findViewById(R.id.remind_content_msg);
                tvContent.setText(R.string.dialog_close_offline_content);

                bt_finish.setText(R.string.cancel);
                bt_continue.setText(R.string.close_ble);
                bt_finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                bt_continue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        offlineTestRunning = false;
                        BleManager.getInstance().queryDeviceState();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setCancelable(false);
            }
        });
    }

    public void closeRecord(final int ecgId) {
        // Releases the application lock and resets the stored last-packet time to -1 first.
        // Afterwards, the connection receiver's 30-minute check computes a duration far above its
        // limit. Only type 1 and type 2 records go on to upload; the upload begins with
        // synchronous file and database reads, so it runs on a new thread. Reads
        // unFinishEcgDataModel, which must be non-null.
        LienBaseApplication.getInstance().setLock(false);
        AppPrefs.setSendPackTime(-1L);
        EcgDataModel model = new EcgDataModel();
        model.id = ecgId;
        model.closeType = 2;
        if ((unFinishEcgDataModel.type == 1) || (unFinishEcgDataModel.type == 2)) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    uploadEcgData(ecgId);
                }
            }.start();
        }
    }

    final void uploadEcgData(final long ecgId) {
        // The local record's position counts the bytes already sent, so only the tail is uploaded.
        // Worked example: a 5,000-byte file with position 3,000 sends 2,000 bytes from offset
        // 3,000. A missing file or record, or a position at or past the end, closes the server
        // record at once with status 2.
        byte[] localEcgFile = FileUtil.readFileToBytes(ecgId);
        final EcgRecord record = EcgRecordOp.queryEcgRecord(ecgId);
        if (localEcgFile == null || record == null) {
            Log.d(TAG, ecgId + " 本地EcgRecord为null，结束测量");
            closeServerEcgMeasure(ecgId, (short) 2, 2);
            return;
        }
        int fileSize = localEcgFile.length;
        long startOffset = record.position;
        if (startOffset >= fileSize) {
            Log.d(TAG, ecgId + " 数据上传完整，结束测量");
            closeServerEcgMeasure(ecgId, (short) 2, 2);
            return;
        }
        int length = fileSize - (int) startOffset;
        byte[] bytes = FileUtil.readEcgBytes(ecgId, startOffset, length);
        Log.d(TAG, ecgId + " 上传数据 " + bytes.length);

        // Success deletes the local record and then closes with status 2. Failure closes with
        // status 11 and keeps the local record. Timeout closes with status 2 but also keeps the
        // local record.
        PushDataTask task = new PushDataTask(getContext()).upload(ecgId, bytes, startOffset);
        task.setListener(new PushDataTask.UploadListener() {
            @Override
            public void onSuccess(long id) {
                Log.e(TAG, "上传数据成功，结束上次测量" + record.getEcgId());
                LogUtil.saveLog(NorvoTixHomeFragment.class, String.valueOf(ecgId), "ECG Record End", "上传数据成功，结束上次测量 ,startOffset=" + record.position);
                EcgRecordOp.deleteByRecordId(ecgId);
                closeServerEcgMeasure(ecgId, (short) 2, 2);
            }

            @Override
            public void onFail(long id) {
                Log.e(TAG, "上传数据失败，结束测量" + record.getEcgId());
                LogUtil.saveLog(NorvoTixHomeFragment.class, String.valueOf(ecgId), "ECG Record End", "上传数据失败，结束上次测量,startOffset=" + record.position);
                closeServerEcgMeasure(ecgId, (short) 11, 2);
            }

            @Override
            public void onTimeOut(long id) {
                Log.e(TAG, "上传数据超时，结束测量" + record.getEcgId());
                LogUtil.saveLog(NorvoTixHomeFragment.class, String.valueOf(ecgId), "ECG Record End", "上传数据超时，结束上次测量,startOffset=" + record.position);
                closeServerEcgMeasure(ecgId, (short) 2, 2);
            }
        });
    }

    final void closeServerEcgMeasure(final long ecgId, short status, final int closeType) {
        // The end time is taken from the current clock. The upload end time is set only for status
        // 2, so a status 11 close carries none. The request goes out with the given close type;
        // all callers in this class pass 2.
        EcgDataModel model = new EcgDataModel();
        model.id = (int) ecgId;
        model.closeType = closeType;
        model.status = status;
        model.timeend = TimeUtils.formatFullDateTime(new Date().getTime());
        if (status == 2) {
            model.timeuploadend = TimeUtils.formatFullDateTime(new Date().getTime());
        }
        Log.i(TAG, "closeLastRecord " + model.toString());
        EcgDataService ecgMeasureService = new EcgDataService(LienBaseApplication.getApplicationContext());
        ecgMeasureService.closeEcgMeasure(model, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                Log.d(TAG, "结束测量成功，ecgId =" + ecgId);
                // The callback may fire after the fragment has been detached, so the Toast is
                // built with the application context.
                Toast.makeText(LienBaseApplication.getApplicationContext(), R.string.end_test_success, Toast.LENGTH_SHORT).show();
                LogUtil.saveLog(getClass(), String.valueOf(ecgId), "ECG Record Begin", "close last record ecgId=" + ecgId + " success");

                // After a successful close, any local record still present is overwritten by a new
                // object with the same ecgId and position, marked closed. Other fields of the old
                // record are not copied.
                EcgRecord record = EcgRecordOp.queryEcgRecord(ecgId);
                if (null != record) {
                    EcgRecord closedRecord = new EcgRecord();
                    closedRecord.ecgId = String.valueOf(ecgId);
                    closedRecord.position = record.position;
                    closedRecord.isClose = true;
                    EcgRecordOp.updateEcgRecord(closedRecord);
                }
            }

            @Override
            public void onFailure(String error, Throwable exception) {
                LienBaseApplication.getInstance().setLock(false);
                LogUtil.saveLog(EcgMeasure.class, String.valueOf(ecgId), "ECG Record Begin", "close record ecgId=" + ecgId + " fail");
                Log.e(TAG, "结束测量失败，ecgId =" + ecgId);
                Toast.makeText(LienBaseApplication.getApplicationContext(), R.string.end_test_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    final void goBack() {
        // A running measurement of test type 1 or 2 asks the host to confirm through its exit
        // dialog. Any other state, including a running measurement of another type, finishes the
        // host at once.
        LogUtil.saveLog(getClass(), null, "PressKeyBack", "click");
        /**是否正在测量心电 或者 保存数据*/
        if (EcgMeasureManager.getInstance().isMeasuring()) {
            if (EcgMeasureManager.getInstance().measure.getTestType() == 1 || EcgMeasureManager.getInstance().measure.getTestType() == 2) {
                activity.showExitDialog();
                return;
            }
        }
        activity.finish();
    }

    /**
     * Every broadcast clears offlineTestRunning first, whatever its action. Further work happens
     * only when BleManager reports a connection and the Flag extra is 1; the device's test state
     * is then queried through a callback.
     */
    public class BleConnectedStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            offlineTestRunning = false;
            if ("com.sdk.bleDevice.connectedState".equals(intent.getAction())) {
                int flag = intent.getIntExtra("Flag", 0);
                Log.d(TAG, "Device is connected ,Flag=" + flag);
                if ((BleManager.getInstance().isConnected() && flag == 1))
                {
                    EcgMeasureManager.getInstance().queryTestState(new EcgMeasureManager.TestStateCallback() {
                        @Override
                        public void onResult(int state) {
                            // With state 0 and no local measurement running, an unfinished type 1
                            // or 2 record is closed. Before that, it checks for a local data file
                            // and a last packet less than 30 minutes old (1,800,000 ms). That
                            // result only decides what is logged; the record is closed either way.
                            if (state == 0) {  //测量完结
                                if (!EcgMeasureManager.getInstance().isMeasuring() && unFinishEcgDataModel != null) {
                                    if ((unFinishEcgDataModel.type == 1) || (unFinishEcgDataModel.type == 2)) {
                                        boolean localEcgFileExist = FileUtil.ecgFileExists(unFinishEcgDataModel.id);
                                        Log.d(TAG, "localEcgFileExist " + localEcgFileExist);
                                        long sendPackLastTime = AppPrefs.getSendPackTime();//数据最后一包接收时间
                                        Log.d(TAG, "sendPackLastTime= " + sendPackLastTime);
                                        long duration = System.currentTimeMillis() - sendPackLastTime;
                                        boolean right = duration < 1 * 30 * 60 * 1000;
                                        Log.d(TAG, "duration= " + duration + ",right=" + right);
                                        if (localEcgFileExist && right) {
                                            Log.d(TAG, "Show dialog to continue test");
                                            LogUtil.saveLog(NorvoTixHomeFragment.class, null, "showContinueTestDialog", "");
                                            LogUtil.saveLog(HomeFragment.class, String.valueOf(unFinishEcgDataModel.id), "ECG Record End", "Close unFinish test " + String.valueOf(unFinishEcgDataModel.id));
                                        }
                                        closeRecord(unFinishEcgDataModel.id);
                                    }
                                }
                            } else {  //测量未完结
                                // A non-zero state while nothing is measured locally triggers a
                                // work-mode query. Mode 2 marks an offline test as running and
                                // shows the dialog that offers to close it; other modes do
                                // nothing.
                                if (!EcgMeasureManager.getInstance().isMeasuring()) {
                                    // 设备已经进入离线 弹框提示是否退出离线
                                    EcgMeasureManager.getInstance().queryWorkMode(new EcgMeasureManager.WorkModeCallback() {
                                        @Override
                                        public void onResult(int workModel) {
                                            Log.d(TAG, "Read work mode " + workModel);
                                            if (workModel == 2) {
                                                offlineTestRunning = true;
                                                Log.d(TAG, "showOfflineTestingDialog");
                                                LogUtil.saveLog(NorvoTixHomeFragment.class, null, "showOfflineTestingDialog", "");
                                                showOfflineTestingDialog();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles battery level, device connection and phone Bluetooth adapter broadcasts. A battery
     * broadcast without the extra falls back to the last stored level, and the level is stored
     * before the icons are updated.
     */
    public class FitPatchBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("device1", "Receive action =" + action);
            switch (action) {
                case "com.sdk.bleDevice.battery":
                    int battery = intent.getIntExtra("com.sdk.controller.EXTRA_DATA", LienBaseApplication.getInstance().getBattery());
                    /** 电量 **/
                    LienBaseApplication.getInstance().setBattery(battery);
                    Log.e("device1", "Reciver电量---" + battery);
                    // The value -10 is handled before the bucket switch. The Bluetooth icon
                    // follows the connection, the level icon hides, and the method returns, so no
                    // low-power message is posted.
                    if (battery == -10) { //充电
                        if (BleManager.getInstance().isConnected()) {
                            iv_choose_ble.setBackgroundResource(R.drawable.ic_blueteeth);
                        } else {
                            iv_choose_ble.setBackgroundResource(R.drawable.ic_blueteeth_off);
                        }
                        iv_power.setVisibility(View.INVISIBLE);  //电量不显示
                        isPowerLow = false;
                         return;
                    }
                    iv_power.setVisibility(View.VISIBLE);
                    // Integer division picks the bucket. For example, 57/10 = 5 uses
                    // ic_ble_power11, 100 gives 10, and 15 gives 1, which sets isPowerLow. Java
                    // truncates toward zero, so -15 gives -1 and -5 gives 0. Values with no
                    // matching case keep the previous icon and the previous isPowerLow.
                    switch (battery / 10) {
                        case -1:  //电量正在测量
                            iv_power.setVisibility(View.INVISIBLE);  //电量不显示
                            isPowerLow = false;
                            break;
                        case 10:
                            iv_power.setBackgroundResource(R.drawable.ic_ble_power1111);
                            isPowerLow = false;
                            break;
                        case 9:
                        case 8:
                            iv_power.setBackgroundResource(R.drawable.ic_ble_power1111);
                            isPowerLow = false;
                            break;
                        case 7:
                        case 6:
                            iv_power.setBackgroundResource(R.drawable.ic_ble_power111);
                            isPowerLow = false;
                            break;
                        case 5:
                        case 4:
                            iv_power.setBackgroundResource(R.drawable.ic_ble_power11);
                            isPowerLow = false;
                            break;
                        case 3:
                        case 2:
                            iv_power.setBackgroundResource(R.drawable.ic_ble_power1);
                            isPowerLow = false;
                            break;
                        case 1:
                        case 0:
                            iv_power.setBackgroundResource(R.drawable.ic_ble_power0);
                            isPowerLow = true;
                            break;
                    }
                    // A low level adds the low-power text and any other level removes it. The
                    // message is built only while attached, because getString needs the host
                    // context.
                    if (isAdded()) {
                        String message1 = getString(R.string.power_low_please_charge);
                        /**电量低*/
                        Message message = handler.obtainMessage();
                        message.obj = message1;
                        if (isPowerLow) {
                            message.what = UPDATE_EVENT_BEGIN;
                        } else {
                            message.what = UPDATE_EVENT_END;
                        }
                        handler.sendMessageDelayed(message, 1000);
                    }
                    break;
                case "com.sdk.bleDevice.connectedState":
                    // Redraws the bind, connected or disconnected layout from the saved address
                    // and the current connection.
                    checkBleConnectState();
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Adapter state changes are only logged here. No view or alarm changes follow
                    // from them.
                    int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (extra) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.d("BleManager", "STATE_OFF 手机蓝牙关闭");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.d(TAG, "STATE_ON 手机蓝牙开启");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.d(TAG, "STATE_TURNING_ON 手机蓝牙正在开启");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.d(TAG, "STATE_TURNING_OFF 手机蓝牙正在关闭");
                            break;
                    }
                    break;

            }
        }
    }

    /**
     * Registered for connectivity changes; each broadcast re-reads the network type instead of
     * using the intent's extras.
     */
    private class NetChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps type 1 to 1, types 2 to 4 to 2, and 0 to 0. Any other type leaves netChanged
            // unchanged, and the alarm step below still uses that earlier value.
            switch (NetworkUtils.getNetworkType()) {
                case 1:
                    netChanged = 1;
                    System.out.println("---WIFI");
                    break;
                case 2:
                case 3:
                case 4:
                    netChanged = 2;
                    System.out.println("---2 3 4G");
                    break;
                case 0:
                    netChanged = 0;
                    System.out.println("---没有网络");
                    break;
            }
            if (isAdded()) {
                // No network adds the unstable-network text, and any connection removes it, each
                // after one second like the other alarm senders. Removal goes through
                // UPDATE_EVENT_END, so the banner hides only if no other alarm remains.
                if (netChanged == 0) {
                    Log.i(TAG, "网络未连接");
                    Message message = handler.obtainMessage();
                    message.what = UPDATE_EVENT_BEGIN;
                    message.obj = getString(R.string.alarm_network_unstable);
                    handler.sendMessageDelayed(message, 1000);

                } else {
                    Log.i(TAG, "网络已连接");
                    //恢复
                    Message message = handler.obtainMessage();
                    message.what = UPDATE_EVENT_END;
                    message.obj = getString(R.string.alarm_network_unstable);
                    handler.sendMessageDelayed(message, 1000);
                }
            }
        }

    }

}
