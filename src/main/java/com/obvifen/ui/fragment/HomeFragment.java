/*
 * Home screen of the app: it hosts three measurement pages in a pager that can't be swiped, and
 * shows the bound device's connection and battery state and the user's profile. onCreate registers
 * the connection-state receiver and EventBus, onCreateView registers the network and device
 * receivers, and onResume refreshes the bind state, profile, tutorial banner and the server's
 * unfinished record. Alarm texts from lead-off, network, battery and connection events go to the
 * handler as delayed messages. The handler keeps them in alarmSet and decides whether the
 * scrolling alarm bar replaces the title bar. When the device reconnects and the server reports an
 * unfinished real-time or quick record, closeRecord uploads the rest of the local ECG file on a
 * worker thread and then closes the record on the server.
 */
package com.obvifen.ui.fragment;

import android.app.Activity;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.obvifen.R;
import com.obvifen.config.AppConfig;
import com.obvifen.event.BleCommandEvent;
import com.obvifen.event.CloseMeasureEvent;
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
import com.obvifen.service.FitPatchService;
import com.obvifen.service.ws.BasicService;
import com.obvifen.service.ws.EcgDataService;
import com.obvifen.ui.activity.BindDeviceActivity;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.activity.ShopActivity;
import com.obvifen.ui.activity.StepStoneActivity;
import com.obvifen.ui.activity.TutorialsImagesActivity;
import com.obvifen.ui.adapter.ViewPagerAdapter;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.component.ViewPagerFixed;
import com.obvifen.ui.dialog.PaceMakerDialog;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.FileUtil;
import com.obvifen.utils.FirmwareUpdateUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.PushDataTask;
import com.obvifen.utils.TimeUtils;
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
 * Receives clicks for every tappable view set up in initView, so onClick tells them apart by view
 * id. State is spread over public fields that other classes may read, such as isPowerLow,
 * offlineTestRunning and posItem.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "HomeFragment";
    /**
     * Host activity, cast from getActivity() in onResume. Its viewPager and navigation fields are
     * used by the runnables that jump back to the home tab, so those runnables rely on onResume
     * having run first.
     */
    public MainActivity activity;
    public ImageView iv_user_head;
    public TextView username, tv_ble_name, tv_ss, tv_ks, tv_lx, tv_warn, tv_activate, tv_autoscroll, tv_isbound, tv_buy;
    public RelativeLayout ll_device, rl_tutorials;
    public ImageView iv_power, iv_left, iv_warn, iv_pace, iv_choose_ble, iv_tutorials, iv_tutorials_delete;
    public RelativeLayout title_layout;
    public LinearLayout ll_fall_off, ll_measure_module, ll_disconnect;
    private Button bt_connect;
    public ViewPagerFixed vp;
    private BleConnectedStateReceiver receiver;

    /**
     * Message codes for handler. BEGIN adds an alarm text (msg.obj), END removes one, and TEST_END
     * clears them all. The same handler is given to the real-time page in initFragment.
     */
    public static final int UPDATE_EVENT_BEGIN = 100;
    public static final int UPDATE_EVENT_END = 101;
    public static final int TEST_END = 102;

    /**
     * Set by the battery broadcast when the level divided by 10 (integer division) is 0 or 1. For
     * example 15 / 10 = 1 makes it true and 25 / 10 = 2 makes it false. It decides whether the
     * low-power alarm is posted with BEGIN or END.
     */
    public boolean isPowerLow;

    private View mView;
    /**
     * Filled by getUnFinishRecord from the server response, and set to null when the response is
     * empty or the request fails. The connection receiver reads it to decide whether a leftover
     * type 1 or 2 record must be closed, and closeRecord reads its type.
     */
    public EcgDataModel unFinishEcgDataModel;

    private FragmentManager fragmentManager;
    private List<Fragment> fragmentList;
    private RealTimeTestFragment realTimeTestFragment;
    private QuicklyTestFragment quicklyTestFragment;
    private OfflineTestFragment offlineTestFragment;
    private ViewPagerAdapter viewPagerAdapter;

    private boolean isOpenPACE;
    public UserModel userModel;

    private NetChangedReceiver netChangeReciver;
    private FitPatchBroadcastReceiver fitPatchBroadcastReciver;

    public FitpatchModel fitpatchModel = null;
    /**
     * Mirrors the selected pager page (0 real-time, 1 quick, 2 offline). It is updated both by tab
     * clicks and by the page-change listener.
     */
    public int posItem = 0;
    /**
     * Last network class seen by NetChangedReceiver. A value of 0 posts the network alarm, and any
     * other value posts its removal.
     */
    public int netChanged = 0;

    public boolean isMeasuring = false;

    private boolean isVIP = false;
    /**
     * Page index restored by hideBindView when the pager becomes visible again, so the user
     * returns to the page last selected.
     */
    int curIndex = 0;

    /**
     * Keeps onCreate from registering the connection-state receiver twice. It is reset in
     * onDestroy when the receiver is unregistered.
     */
    private boolean isRegistered = false;
    /**
     * Becomes true only when a reconnected device reports work mode 2. It is cleared at the start
     * of every connection-state broadcast and by the dialog's close button.
     */
    public boolean offlineTestRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the guard because isRegistered is an instance field that onDestroy resets, so a
        // second onCreate on the same instance won't add a duplicate receiver.
        if (!isRegistered) {
            isRegistered = true;
            receiver = new BleConnectedStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sdk.bleDevice.connectedState");
            LienBaseApplication.getApplicationContext().registerReceiver(receiver, filter);
            Log.i(TAG, "Register Broadcast");
        }
        // 注册MessageBus
        EventBus.getDefault().register(this);
    }

    /**
     * The child fragment manager must be taken before initFragment builds the adapter, since the
     * pages are nested in this fragment. initView must run before initFragment because
     * initFragment sets the adapter on vp. The two receivers registered here are released and
     * nulled in onDestroyView, so each new view registers them once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentManager = getChildFragmentManager();
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        initFragment();

        // 网络监听广播
        IntentFilter filter = new IntentFilter();
        // Listening for CONNECTIVITY_ACTION drives the network-unstable alarm through
        // NetChangedReceiver.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netChangeReciver = new NetChangedReceiver();
        LienBaseApplication.getApplicationContext().registerReceiver(netChangeReciver, filter);

        // FitPatch 广播
        fitPatchBroadcastReciver = new FitPatchBroadcastReceiver();
        // The connectedState action is also handled by BleConnectedStateReceiver, so one broadcast
        // both refreshes this screen's views and starts the test-state query there.
        filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.sdk.bleDevice.connectedState");
        filter.addAction("com.sdk.bleDevice.battery");
        filter.addAction("com.sdk.ble.testState");

        LienBaseApplication.getApplicationContext().registerReceiver(fitPatchBroadcastReciver, filter);

        return mView;
    }

    /**
     * Finds the views, wires clicks to onClick and sets up the pager listener. The profile is
     * filled in later by bindViewData in onResume.
     */
    private void initView() {
        userModel = LienBaseApplication.getInstance().getUserModel();

        iv_user_head = (ImageView) mView.findViewById(R.id.iv_user_head);
        iv_warn = (ImageView) mView.findViewById(R.id.iv_warn);
        iv_power = (ImageView) mView.findViewById(R.id.iv_power);
        iv_pace = (ImageView) mView.findViewById(R.id.iv_pace);
        iv_left = (ImageView) mView.findViewById(R.id.iv_left);
        username = (TextView) mView.findViewById(R.id.username);
        tv_ble_name = (TextView) mView.findViewById(R.id.tv_ble_name);
        tv_ss = (TextView) mView.findViewById(R.id.tv_ss);
        tv_ks = (TextView) mView.findViewById(R.id.tv_ks);
        tv_lx = (TextView) mView.findViewById(R.id.tv_lx);
        ll_device = (RelativeLayout) mView.findViewById(R.id.ll_device);
        tv_activate = (TextView) mView.findViewById(R.id.tv_activate);
        ll_fall_off = (LinearLayout) mView.findViewById(R.id.ll_fall_off);
        iv_choose_ble = (ImageView) mView.findViewById(R.id.iv_choose_ble);
        tv_autoscroll = (TextView) mView.findViewById(R.id.tv_autoscroll);
        title_layout = (RelativeLayout) mView.findViewById(R.id.title_layout);
        ll_measure_module = (LinearLayout) mView.findViewById(R.id.ll_measure_module);
        ll_disconnect = (LinearLayout) mView.findViewById(R.id.ll_disconnect);
        tv_buy = (TextView) mView.findViewById(R.id.tv_buy);
        bt_connect = mView.findViewById(R.id.bt_connect);
        rl_tutorials = (RelativeLayout) mView.findViewById(R.id.rl_tutorials);
        iv_tutorials = (ImageView) mView.findViewById(R.id.iv_tutorials);
        iv_tutorials_delete = (ImageView) mView.findViewById(R.id.iv_tutorials_delete);

        tv_ss.setOnClickListener(this);
        tv_ks.setOnClickListener(this);
        tv_lx.setOnClickListener(this);
        ll_device.setOnClickListener(this);
        tv_activate.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        bt_connect.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        iv_tutorials.setOnClickListener(this);
        iv_tutorials_delete.setOnClickListener(this);
        vp = (ViewPagerFixed) mView.findViewById(R.id.vp_home);
        // Swiping is turned off, so the page changes only through tab clicks or code calling
        // setCurrentItem, such as toOffline and getUnFinishRecord.
        vp.setScrollable(false);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Catches page changes made by code (for example vp.setCurrentItem(2) in toOffline) so
            // the tab highlight, curIndex and posItem stay in step with the visible page.
            @Override
            public void onPageSelected(int i) {
                updateView(i);
                curIndex = i;
                posItem = i;
                Log.i(TAG, "当前页=" + i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The buy entry appears only when a shop URL has been stored. With an empty or null value
        // the view stays GONE, so the ShopActivity branch in onClick can't be reached.
        if (TextUtils.isEmpty(AppPrefs.getShopUrl())) {
            tv_buy.setVisibility(View.GONE);
        } else {
            tv_buy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示用户信息
     * 头像信息
     */

    private void bindViewData() {
        // The model is read again on every resume so that profile edits made elsewhere show up.
        // When no user is stored nothing is changed, and the views keep whatever they last showed.
        userModel = LienBaseApplication.getInstance().getUserModel();
        if (userModel != null) {
            // Falls back to the phone value when no full name is set. String.valueOf prints "null"
            // if phone is null.
            if (!TextUtils.isEmpty(userModel.fullName)) {
                username.setText(userModel.fullName);
            } else {
                username.setText(String.valueOf(userModel.phone));
            }
            if (!TextUtils.isEmpty(userModel.imagepath)) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.default_head_img)     //设置图片在下载期间显示的图片
                        .showImageForEmptyUri(R.mipmap.default_head_img) //设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(R.mipmap.default_head_img)       //设置图片加载/解码过程中错误时候显示的图片
                        .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
                        .cacheOnDisk(true)                          //设置下载的图片是否缓存在SD卡中
                        .displayer(new RoundedBitmapDisplayer(120))  //设置成圆角图片
                        .build();
                String imagepath = userModel.imagepath;
                Log.e("imageUrl====", imagepath);
                // The stored image path is relative: it is appended to BasicService.URL, and the
                // default head image covers loading, an empty URI and failure.
                ImageLoader.getInstance().displayImage(BasicService.URL + imagepath, iv_user_head, options);
            } else {
                iv_user_head.setImageResource(R.mipmap.default_head_img);
            }
            // isPaceMaker is a boxed Boolean, so a null value counts as off before it drives the
            // pace icon.
            isOpenPACE = userModel.isPaceMaker != null ? userModel.isPaceMaker : false;
            if (isOpenPACE) {
                iv_pace.setVisibility(View.VISIBLE);
            } else {
                iv_pace.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The list order fixes the page indices used everywhere else: 0 real-time, 1 quick, 2 offline.
     * Only the real-time page gets the handler, so it can post alarm messages into alarmSet.
     */
    private void initFragment() {
        fragmentList = new ArrayList<>();

        realTimeTestFragment = new RealTimeTestFragment();
        quicklyTestFragment = new QuicklyTestFragment();
        offlineTestFragment = new OfflineTestFragment();

        fragmentList.add(realTimeTestFragment);
        fragmentList.add(quicklyTestFragment);
        fragmentList.add(offlineTestFragment);

        viewPagerAdapter = new ViewPagerAdapter(fragmentManager, fragmentList);
        vp.setAdapter(viewPagerAdapter);
        realTimeTestFragment.setHandler(handler);
    }

    /**
     * Every click is ignored while the app is locked or a measurement is running, so the mode or
     * device can't change mid-test.
     */
    @Override
    public void onClick(View view) {
        if (LienBaseApplication.getInstance().isLock()) {
            return;
        }
        if (EcgMeasureManager.getInstance().isMeasuring()) {
            return;
        }
        int id = view.getId();
        // The three tabs switch pages only when AppConfig.testMode is 0; with any other value the
        // tabs do nothing.
        if (id == R.id.tv_ss) {
            if (AppConfig.testMode == 0) {
                vp.setCurrentItem(0);
                updateView(0);
                posItem = 0;
            }
        } else if (id == R.id.tv_ks) {
            if (AppConfig.testMode == 0) {
                vp.setCurrentItem(1);
                updateView(1);
                posItem = 1;
            }
        } else if (id == R.id.tv_lx) {
            if (AppConfig.testMode == 0) {
                vp.setCurrentItem(2);
                updateView(2);
                posItem = 2;
            }
        } else if (id == R.id.ll_device) {
            // With no saved device name the user is sent to binding. With a saved name, tapping
            // reconnects to the saved address only if not already connected.
            String savePackBle = AppPrefs.getBleName(LienBaseApplication.getApplicationContext());
            String address = AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext());
            if (TextUtils.isEmpty(savePackBle)) {
                startActivity(new Intent(getActivity(), BindDeviceActivity.class));
            } else {
                if (!BleManager.getInstance().isConnected()) {
                    Log.e(TAG, "连接设备--address=" + address);
                    BleManager.getInstance().connect(address);
                }
            }
        } else if (id == R.id.tv_activate) {
            startActivity(new Intent(getActivity(), StepStoneActivity.class));
        } else if (id == com.obvifen.R.id.tv_buy) {
            startActivity(new Intent(getContext(), ShopActivity.class));
        } else if (id == R.id.bt_connect) {
            startActivity(new Intent(getActivity(), BindDeviceActivity.class));
        } else if (id == R.id.iv_tutorials) {
            Intent i = new Intent(getActivity(), TutorialsImagesActivity.class);
            i.putExtra("type", 0);
            startActivity(i);
        } else if (id == R.id.iv_tutorials_delete) {
            // Setting the tutorials flag to false keeps the banner hidden on later onResume calls,
            // not only for this view.
            AppPrefs.setTutorialsShown(LienBaseApplication.getApplicationContext(), false);
            rl_tutorials.setVisibility(View.GONE);
        } else if (id == R.id.iv_left) {
            goBack();
        }
    }

    /**
     * Highlights one of the three tabs and resets the other two. Indices outside 0–2 change
     * nothing. The isAdded check is needed because getResources() throws once the fragment is
     * detached, and this can be reached from the handler or page listener after detach.
     */
    final void updateView(int index) {
        if (!isAdded()) {
            Log.e(TAG, "Fragment is not attached to Activity,can not update view");
            return;
        }
        if (index == 0) {
            tv_ss.setBackgroundResource(R.drawable.measure_module_select_bg);
            tv_ks.setBackgroundResource(0);
            tv_lx.setBackgroundResource(0);
            tv_ss.setTextColor(getResources().getColor(R.color.measure_module_text_color_select));
            tv_ks.setTextColor(getResources().getColor(R.color.measure_module_text_color_normal));
            tv_lx.setTextColor(getResources().getColor(R.color.measure_module_text_color_normal));
        } else if (index == 1) {
            tv_ss.setBackgroundResource(0);
            tv_ks.setBackgroundResource(R.drawable.measure_module_select_bg);
            tv_lx.setBackgroundResource(0);
            tv_ss.setTextColor(getResources().getColor(R.color.measure_module_text_color_normal));
            tv_ks.setTextColor(getResources().getColor(R.color.measure_module_text_color_select));
            tv_lx.setTextColor(getResources().getColor(R.color.measure_module_text_color_normal));
        } else if (index == 2) {
            tv_ss.setBackgroundResource(0);
            tv_ks.setBackgroundResource(0);
            tv_lx.setBackgroundResource(R.drawable.measure_module_select_bg);
            tv_ss.setTextColor(getResources().getColor(R.color.measure_module_text_color_normal));
            tv_ks.setTextColor(getResources().getColor(R.color.measure_module_text_color_normal));
            tv_lx.setTextColor(getResources().getColor(R.color.measure_module_text_color_select));
        }
    }

    /**
     * The bound address, not the live connection, decides between the bind prompt and the device
     * area. hideBindView then checks the live connection.
     */
    private void checkBleConnectState() {
        String bleBind = AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext());
        if (TextUtils.isEmpty(bleBind)) {
            showBindView();
        } else {
            hideBindView();
        }
    }

    /**
     * 显示绑定设备界面
     */
    private void showBindView() {
        // Hides the pager and mode tabs and shows only the connect prompt, whose bt_connect button
        // opens BindDeviceActivity.
        tv_ble_name.setText(R.string.no_device_connected);
        iv_choose_ble.setBackgroundResource(R.drawable.ic_blueteeth_off);
        iv_power.setVisibility(View.INVISIBLE);
        ll_device.setVisibility(View.INVISIBLE);
        ll_disconnect.setVisibility(View.VISIBLE);
        vp.setVisibility(View.GONE);
        ll_measure_module.setVisibility(View.GONE);
    }

    /**
     * 隐藏绑定设备界面
     */
    private void hideBindView() {
        // Restores the pager to curIndex. The mode tabs are shown only for VIP users, and without
        // them the user stays on whatever page curIndex held. The device area then follows the
        // current connection state.
        ll_disconnect.setVisibility(View.GONE);
        ll_device.setVisibility(View.VISIBLE);
        vp.setVisibility(View.VISIBLE);
        vp.setCurrentItem(curIndex);
        boolean isVip = AppPrefs.isVip(LienBaseApplication.getApplicationContext());
        Log.i(TAG, "hideBindView isVip=" + isVip);
        if (isVip) {
            ll_measure_module.setVisibility(View.VISIBLE);
            updateView(curIndex);
            posItem = curIndex;
        } else {
            ll_measure_module.setVisibility(View.GONE);
        }
        if (BleManager.getInstance().isConnected()) {
            //如果已连接
            showConnectedView();
        } else {
            showDisconnectedView();
        }
    }

    private void showConnectedView() {
        String savePackBleName = AppPrefs.getBleName(LienBaseApplication.getApplicationContext());
        String bindBleMac = AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext());
        // A serial number stored locally for this MAC is preferred as the label. The advertised
        // device name is used only when there is no local row or its serial is empty.
        DBFitPatch localData = FitpatchDaoOpe.queryByMac(bindBleMac);
        String serialNumber = "";
        if (localData != null) {
            serialNumber = localData.serialNumber;
        }
        tv_ble_name.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(serialNumber)) {
            tv_ble_name.setText(serialNumber);
        } else {
            tv_ble_name.setText(savePackBleName);
        }
        iv_choose_ble.setVisibility(View.VISIBLE);
        //显示绿色蓝牙图标
        iv_choose_ble.setBackgroundResource(R.drawable.ic_blueteeth);

        iv_power.setVisibility(View.VISIBLE);
        // Posts END for the connection-error text one second later. The BEGIN handler clears the
        // set for that text instead of adding it, so this removal finds nothing. Its effect is to
        // hide the alarm bar when no other alarm is held, or to refresh the bar's text otherwise.
        if (isAdded()) {
            Message message = handler.obtainMessage();
            message.what = UPDATE_EVENT_END;
            message.obj = LienBaseApplication.getApplicationContext().getString(R.string.ble_connect_error);
            handler.sendMessageDelayed(message, 1 * 1000);

        }
    }

    /**
     * Shows the disconnected icon and label and resets the MTU setting through
     * BleManager.setMtu(3).
     */
    private void showDisconnectedView() {
        iv_choose_ble.setVisibility(View.VISIBLE);
        iv_choose_ble.setBackgroundResource(R.drawable.ic_blueteeth_off);
        iv_power.setVisibility(View.INVISIBLE);

        tv_ble_name.setVisibility(View.VISIBLE);
        tv_ble_name.setText(R.string.no_device_connected);
        //蓝牙断线，完成MTU-修改
        Log.e(TAG, " mtu change HomeFragment showDisconnectedView");
        BleManager.getInstance().setMtu(3);
        // The connection-error alarm is raised only while a measurement runs. One second later the
        // handler clears every other alarm and shows this text alone.
        if (EcgMeasureManager.getInstance().isMeasuring()) {
            Message message = handler.obtainMessage();
            message.what = UPDATE_EVENT_BEGIN;
            message.obj = LienBaseApplication.getApplicationContext().getString(R.string.ble_connect_error);
            handler.sendMessageDelayed(message, 1 * 1000);
        }
    }

    /**
     * The activity must be assigned before getUnFinishRecord, whose callback uses
     * activity.viewPager. checkBleConnectState runs on every resume, so returning from
     * BindDeviceActivity shows the newly bound device.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        Log.d(TAG, "onResume----curIndex=" + curIndex);
        activity = (MainActivity) getActivity();

        checkBleConnectState();
        bindViewData();//显示用户信息
        FirmwareUpdateUtil.getInstance().checkUpdate();

        //检查是否有未结束的测量
        getUnFinishRecord();

        // The tutorials banner is shown while the stored flag is true. Tapping its delete icon
        // sets the flag to false, so it stays hidden from then on.
        if (AppPrefs.isTutorialsShown(LienBaseApplication.getApplicationContext())) {
            rl_tutorials.setVisibility(View.VISIBLE);
        } else {
            rl_tutorials.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    /**
     * The two view receivers are normally already released and nulled by onDestroyView, and the
     * null checks then skip them. Removing all handler messages drops delayed alarm updates that
     * would otherwise touch views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (netChangeReciver != null) {
            LienBaseApplication.getApplicationContext().unregisterReceiver(netChangeReciver);
        }
        if (fitPatchBroadcastReciver != null) {
            LienBaseApplication.getApplicationContext().unregisterReceiver(fitPatchBroadcastReciver);
        }
        // receiver itself is not nulled, so this branch runs whenever onCreate created it.
        if (receiver != null) {
            isRegistered = false;
            LienBaseApplication.getApplicationContext().unregisterReceiver(receiver);

        }
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases the receivers registered in onCreateView and nulls them, so a rebuilt view
     * registers fresh ones and onDestroy doesn't unregister them a second time.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (netChangeReciver != null) {
            LienBaseApplication.getApplicationContext().unregisterReceiver(netChangeReciver);
            netChangeReciver = null;
        }
        if (fitPatchBroadcastReciver != null) {
            LienBaseApplication.getApplicationContext().unregisterReceiver(fitPatchBroadcastReciver);
            fitPatchBroadcastReciver = null;
        }
    }

    /**
     * Raises the lead-off alarm only when the event reports lead-off, the text isn't already in
     * alarmSet and the real-time page's static is_lead_off flag is set. The set check avoids
     * queueing a duplicate BEGIN for every event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(LeadOffEvent event) {
        if (event.leadOff) {
            final String curEvent = getActivity().getResources().getString(R.string.daoliantuoluo);
            if (!alarmSet.contains(curEvent) && RealTimeTestFragment.is_lead_off) {
                Log.e("ecgTest", "导联脱落***开始");
                Message message = handler.obtainMessage();
                message.what = UPDATE_EVENT_BEGIN;
                message.obj = getActivity().getResources().getString(R.string.daoliantuoluo);
                handler.sendMessageDelayed(message, 1 * 1000);
            }
        }
    }

    /**
     * Display form of alarmSet, rebuilt by each BEGIN and END and reused by showAlarm.
     */
    String alarmStr = "";
    /**
     * Holds the currently raised alarm texts. Being a set, the same text posted twice is kept
     * once, and its iteration order, not arrival order, decides the display order.
     */
    HashSet<String> alarmSet = new HashSet<>();
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the fragment. Every alarm change goes through it as a message delayed by one second.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_EVENT_BEGIN:
                    String curEvent = (String) msg.obj;
                    // The connection-error text replaces all other alarms: the set is cleared, the
                    // text is shown and the method returns before adding it. This means it never
                    // sits in alarmSet.
                    if (LienBaseApplication.getApplicationContext().getString(R.string.ble_connect_error).equals(curEvent)) {
                        Log.e("Alarm", "add event 蓝牙连接异常");
                        //蓝牙连接异常时清空其他报警
                        alarmSet.clear();
                        alarmStr = "";
                        tv_autoscroll.setText(LienBaseApplication.getApplicationContext().getString(R.string.ble_connect_error));
                        if (ll_fall_off.getVisibility() == View.GONE) {
                            ll_fall_off.setVisibility(View.VISIBLE);
                            title_layout.setVisibility(View.GONE);
                        }
                        return;
                    }
                    // add returns false for a duplicate, but the text is still rebuilt and shown
                    // again.
                    boolean isAdd = alarmSet.add(curEvent);
                    Log.e("Alarm", "add event " + curEvent + " is " + isAdd + " to alarmSet,alarmSet size is " + alarmSet.size());
                    // Builds the text from the set's toString. For the set {A, B}, "[A, B]"
                    // becomes "A, B" after the brackets are removed, then "A  B" after the comma
                    // becomes a space, leaving two spaces between alarms.
                    alarmStr = alarmSet.toString();
                    alarmStr = alarmStr.replace("[", "");
                    alarmStr = alarmStr.replace("]", "");
                    alarmStr = alarmStr.replace(",", " ");
                    Log.i("Alarm", "Show the alarm event=" + alarmStr);

                    boolean testing = EcgMeasureManager.getInstance().isMeasuring();
                    long testTime = EcgMeasureManager.getInstance().getTestTime();
                    // getTestTime is read again for flag rather than reusing testTime. The alarm
                    // bar is shown only while measuring and past 8; earlier alarms are stored and
                    // shown later by showAlarm.
                    boolean flag = EcgMeasureManager.getInstance().getTestTime() > 8;
                    Log.i("Alarm","testing" + testing);
                    Log.i("Alarm","testTime" + testTime);
                    Log.i("Alarm","flag" + flag);

                    tv_autoscroll.setText(alarmStr);
                    if(testing && flag){
                        Log.i("Alarm", "show alarm");
                        title_layout.setVisibility(View.GONE);
                        ll_fall_off.setVisibility(View.VISIBLE);
                    } else {
                        Log.i("Alarm", "Hide alarm");
                        ll_fall_off.setVisibility(View.GONE);
                        title_layout.setVisibility(View.VISIBLE);
                    }
                    break;
                // Removing a text that isn't held (remove returns false) still runs the empty-set
                // check. This is how END for the connection error or network alarm hides the bar
                // once nothing is left.
                case UPDATE_EVENT_END:
                    String endEvent = (String) msg.obj;
                    boolean remove = alarmSet.remove(endEvent);
                    Log.e("Alarm", "Remove event " + endEvent + " " + remove);
                    // With nothing left, the title bar comes back. Otherwise the remaining alarms
                    // are shown in the same "[", "]" and "," stripped form as BEGIN.
                    if (alarmSet.size() == 0) {
                        Log.e("Alarm", "Receive end, alarmSet is empty,Hide event view,alarmSet size=" + alarmSet.size());
                        iv_warn.setBackgroundResource(R.drawable.ic_homepage_notice_red);
                        ll_fall_off.setVisibility(View.GONE);
                        title_layout.setVisibility(View.VISIBLE);
                    } else {
                        alarmStr = alarmSet.toString();
                        alarmStr = alarmStr.replace("[", "");
                        alarmStr = alarmStr.replace("]", "");
                        alarmStr = alarmStr.replace(",", " ");
                        Log.i("Alarm", "Update the alarm text:" + alarmStr);
                        tv_autoscroll.setText(alarmStr);
                    }
                    break;
                // Clears every held alarm, so alarms from a finished test don't reappear in the
                // next one through showAlarm.
                case TEST_END:
                    //测量结束，重置报警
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
     * Shows the stored alarms once the measurement has run long enough (the real-time page calls
     * it while the ECG cost time is above 8 s); alarms that came earlier were stored but hidden.
     */
    public void showAlarm() {
        // The text is the alarmStr built by the last BEGIN or END message, so an alarm added while
        // the bar was hidden shows here without another message.
        if (alarmSet != null && alarmSet.size() > 0) {
            title_layout.setVisibility(View.GONE);
            ll_fall_off.setVisibility(View.VISIBLE);
            tv_autoscroll.setText(alarmStr);
        }
    }

    /**
     * Registered for the app-lifetime connection broadcast. Only a "Flag" value of 1 while
     * BleManager reports connected goes on to query the device's test state; the device's reply
     * decides between closing a leftover record and prompting about an offline test.
     */
    public class BleConnectedStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared on every broadcast, including disconnects, so the flag holds only while the
            // latest connection has reported work mode 2.
            offlineTestRunning = false;
            // 蓝牙连接状态变化
            if ("com.sdk.bleDevice.connectedState".equals(intent.getAction())) {
                int connectedState = intent.getIntExtra("Flag", 0);
                Log.d(TAG, "Device is connected ,Flag=" + connectedState);
                if (BleManager.getInstance().isConnected()) {
                    if (connectedState == 1) {//连接成功
                        //已连接，查询测试状态
                        EcgMeasureManager.getInstance().queryTestState(new EcgMeasureManager.TestStateCallback() {
                            @Override
                            public void onResult(int state) {
                                // State 0 with no local measurement running leads to the
                                // unfinished-record check. Any other state, when not measuring,
                                // asks for the work mode instead.
                                if (state == 0) {
                                    if (!EcgMeasureManager.getInstance().isMeasuring()) {
                                        if (unFinishEcgDataModel != null) {
                                            // Only real-time (1) and quick (2) records are closed
                                            // here. Offline records (type 3) are handled by
                                            // getUnFinishRecord, which moves to the offline page.
                                            if (unFinishEcgDataModel.type == 1 || unFinishEcgDataModel.type == 2) {
                                                //如果上一次未结束的数据类型为实时测试或快速测试
                                                boolean localEcgFileExist = FileUtil.ecgFileExists(unFinishEcgDataModel.id);
                                                Log.d(TAG, "localEcgFileExist " + localEcgFileExist);
                                                long sendPackLastTime = AppPrefs.getSendPackTime();//上一次发送总包的时间
                                                Log.d(TAG, "sendPackLastTime= " + sendPackLastTime);
                                                long now = System.currentTimeMillis();
                                                long duration = now - sendPackLastTime;
                                                //是否在半个小时内
                                                boolean isInTime = duration < 1800 * 1000;
                                                Log.d(TAG, "duration= " + duration + ",right=" + isInTime);

                                                // When the local file exists and the last packet is
                                                // within the window, the outcome is only logged.
                                                // closeRecord below runs for type 1 and 2 records
                                                // either way.
                                                if (localEcgFileExist && isInTime) {//有最近未上传结束的数据
                                                    Log.d(TAG, "Show dialog to continue test");
                                                    LogUtil.saveLog(HomeFragment.class, null, "showContinueTestDialog", "");
                                                    LogUtil.saveLog(HomeFragment.class, String.valueOf(unFinishEcgDataModel.id), "ECG Record End", "Close unFinish test " + String.valueOf(
                                                            unFinishEcgDataModel.id));
                                                }
                                                closeRecord(unFinishEcgDataModel.id);
                                            }
                                        }
                                    }
                                } else {
                                    if (!EcgMeasureManager.getInstance().isMeasuring()) {
                                        //查询当前测试类型
                                        EcgMeasureManager.getInstance().queryWorkMode(new EcgMeasureManager.WorkModeCallback() {
                                            @Override
                                            public void onResult(int mode) {
                                                Log.d(TAG, "Read work mode " + mode);
                                                // Mode 2 marks a test the device is running offline.
                                                // The dialog then offers to close Bluetooth through
                                                // queryDeviceState; no other mode does anything.
                                                if (mode == 2) {
                                                    offlineTestRunning = true;
                                                    //离线测试
                                                    Log.d(TAG, "showOfflineTestingDialog");
                                                    LogUtil.saveLog(HomeFragment.class, null, "showOfflineTestingDialog", "");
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
    }

    /**
     * Maps the network type to netChanged and then posts the network-unstable alarm's BEGIN or
     * END. A type outside 0–4 leaves netChanged as it was, so the previous state decides which one
     * is posted.
     */
    private class NetChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 0:无网络 1:wifi 2/3/4:移动网络
            int netWorkState = NetworkUtils.getNetworkType();
            switch (netWorkState) {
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
            // Guarded by isAdded because getString needs an attached fragment and the receiver may
            // still fire before onDestroyView unregisters it.
            if (isAdded()) {
                if (netChanged == 0) {
                    //无网络，显示警告
                    Log.i(TAG, "网络未连接");
                    Message message = handler.obtainMessage();
                    message.what = UPDATE_EVENT_BEGIN;
                    message.obj = getString(R.string.alarm_network_unstable);
                    handler.sendMessageDelayed(message, 1 * 1000);
                } else {
                    //隐藏网络警告
                    Log.i(TAG, "网络已连接");
                    Message message = handler.obtainMessage();
                    message.what = UPDATE_EVENT_END;
                    message.obj = getString(R.string.alarm_network_unstable);
                    handler.sendMessageDelayed(message, 1 * 1000);
                }
            }
        }
    }


    /**
     * Handles battery level, connection state and phone Bluetooth state. Only battery and
     * connection change the UI; the adapter state cases just log.
     */
    public class FitPatchBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.sdk.bleDevice.battery":
                    //电量有变化
                    int batVal = intent.getIntExtra("com.sdk.controller.EXTRA_DATA", LienBaseApplication.getInstance().getBattery());
                    LienBaseApplication.getInstance().setBattery(batVal);
                    // Returns before the level switch and before any low-power message, so the
                    // power icon stays hidden and no alarm is raised or cleared.
                    if (batVal == -10) {
                        //-10 代表未连接，重置为初始界面
                        if (BleManager.getInstance().isConnected()) {
                            iv_choose_ble.setBackgroundResource(R.drawable.ic_blueteeth);
                        } else {
                            iv_choose_ble.setBackgroundResource(R.drawable.ic_blueteeth_off);
                        }
                        iv_power.setVisibility(View.INVISIBLE);//隐藏电量

                        isPowerLow = false;
                        return;
                    }
                    iv_power.setVisibility(View.VISIBLE);//显示电量
                    // Integer division groups the level into tens. For example 15 gives 1 (lowest
                    // icon, low power), 55 gives 5 and 100 gives 10 (full icon). -11 to -19 give
                    // -1, which hides the icon. Values above 109 match no case and leave the icon
                    // and isPowerLow unchanged.
                    switch (batVal / 10) {
                        case -1:
                            iv_power.setVisibility(View.INVISIBLE);
                            isPowerLow = false;
                            break;
                        case 0:
                        case 1:
                            iv_power.setBackgroundResource(R.drawable.ic_ble_power0);
                            isPowerLow = true;
                            break;
                        case 2:
                        case 3:
                            iv_power.setBackgroundResource(R.drawable.ic_ble_power1);
                            isPowerLow = false;
                            break;
                        case 4:
                        case 5:
                            iv_power.setBackgroundResource(R.drawable.ic_ble_power11);
                            isPowerLow = false;
                            break;
                        case 6:
                        case 7:
                            iv_power.setBackgroundResource(R.drawable.ic_ble_power111);
                            isPowerLow = false;
                            break;
                        case 8:
                        case 9:
                        case 10:
                            iv_power.setBackgroundResource(R.drawable.ic_ble_power1111);
                            isPowerLow = false;
                            break;
                    }
                    // The low-power text is posted as BEGIN or END on every battery update, so
                    // recovering above 19 removes the alarm one second later.
                    if (isAdded()) {
                        final String powerTip = getString(R.string.power_low_please_charge);
                        Message message = handler.obtainMessage();
                        message.obj = powerTip;
                        if (isPowerLow) {
                            message.what = UPDATE_EVENT_BEGIN;
                        } else {
                            message.what = UPDATE_EVENT_END;
                        }
                        handler.sendMessageDelayed(message, 1 * 1000);
                    }
                    break;
                // A connection change redraws the device area through checkBleConnectState and
                // hideBindView, which shows the connected or disconnected view.
                case "com.sdk.bleDevice.connectedState":
                    //蓝牙连接状态变化
                    checkBleConnectState();
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    //手机蓝牙状态
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.d(TAG, "STATE_TURNING_ON 手机蓝牙正在开启");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.d(TAG, "STATE_ON 手机蓝牙开启");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.d(TAG, "STATE_TURNING_OFF 手机蓝牙正在关闭");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            Log.d("BleManager", "STATE_OFF 手机蓝牙关闭");
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * 是否有未上传结束的数据
     */
    private void getUnFinishRecord() {
        // Asks the server for a record that is still open. An empty response clears
        // unFinishEcgDataModel, and a failure clears it too, so a stale record is never acted on.
        EcgDataService ecgDataService = new EcgDataService(LienBaseApplication.getApplicationContext());
        ecgDataService.getUnfinishRecord(new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                Log.i(TAG, "Get unFinish record success");
                // result.value must be non-null here, since toString is called on it before
                // convertTo.
                if (!TextUtils.isEmpty(result.value.toString())) {
                    unFinishEcgDataModel = result.convertTo(EcgDataModel.class);
                    Log.d(TAG, "UnFinish record  " + unFinishEcgDataModel.toString());
                    //离线实时心率数据
                    if (unFinishEcgDataModel.type == 3 && null != unFinishEcgDataModel.offlineType) {
                        long startTime = TimeUtils.parseMillis(unFinishEcgDataModel.timebegin);
                        //离线测试时长类型，单位小时
                        int typ = unFinishEcgDataModel.offlineType;
                        Log.d(TAG, "检查测试状态 type=" + typ);
                        long typeTime = 0L;
                        // offlineType is a duration in hours. Any value other than 12, 24 or 32
                        // leaves typeTime at 0, so the check below is false. For 12, typeTime = 12
                        // * 3600 * 1000 = 43,200,000 ms.
                        switch (typ) {
                            case 32://32 hours
                                typeTime = 32 * 3600 * 1000L;
                                break;
                            case 12:
                                typeTime = 12 * 3600 * 1000L;
                                break;
                            case 24:
                                typeTime = 24 * 3600 * 1000L;
                                break;
                        }
                        long curTime = new Date().getTime();

                        // True while the test's window hasn't passed. For example, started 10
                        // hours ago with type 12 gives 36,000,000 < 43,200,000, so the app moves
                        // to the home tab and the offline page (index 2).
                        boolean again = curTime - startTime < typeTime;
                        Log.d(TAG, "curTime=" + curTime + ",startTime=" + startTime + ",typeTime=" + typeTime + ",again=" + again);
                        if (again) {
                            // The callback may arrive off the main thread, and nothing is done
                            // when the fragment is no longer attached. The activity field is the
                            // one set in onResume.
                            final Activity hostActivity = getActivity();
                            // hostActivity is checked for null, but the runnable itself uses the
                            // activity field set in onResume.
                            if (hostActivity != null) {
                                hostActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.viewPager.setCurrentItem(0);
                                        activity.navigation.setSelectedItemId(R.id.navigation_home);
                                        vp.setCurrentItem(2);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "Don't have anny running test  ");
                    unFinishEcgDataModel = null;
                }
            }

            @Override
            public void onFailure(String message, Throwable e) {
                // Clearing the model on failure keeps the connection receiver from closing a
                // record based on an older response.
                unFinishEcgDataModel = null;
                Log.e(TAG, "Get unFinish record fail");
            }
        });
    }

    /**
     * Command 10 is the only command acted on here; any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventMain(BleCommandEvent event) {
        switch (event.command) {
            case 10://进入离线模式
                toOffline();
                break;
        }
    }

    /**
     * Selects the home tab in the activity and then page 2 (offline) of this pager. It uses the
     * activity field, so it relies on onResume having run.
     */
    private void toOffline() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.viewPager.setCurrentItem(0);
                activity.navigation.setSelectedItemId(R.id.navigation_home);
                vp.setCurrentItem(2);
            }
        });
    }

    /**
     * Offers to end or continue the unfinished test. Finish closes the record through closeRecord.
     * Continue returns to the home tab, selects page 0 and posts ContinueTestEvent(1) for the
     * real-time page.
     */
    private void showContinueTestDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.exit_dialog, null);
                final PaceMakerDialog dialog = new PaceMakerDialog(getActivity(), view);
                TextView finish = (TextView) view.findViewById(R.id.bt_finish);
                TextView cancel = (TextView) view.findViewById(R.id.bt_continue);
                TextView tvTitle = (TextView) view.findViewById(R.id.remind_content_msg);
                tvTitle.setText(R.string.dialog_continue_test_content);

                // Reads unFinishEcgDataModel when tapped, so it must still be set then. Clearing
                // it in between makes the id lookup throw.
                finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.saveLog(HomeFragment.class, String.valueOf(unFinishEcgDataModel.id), "ECG Record End", "Close unFinish test " + String.valueOf(
                                unFinishEcgDataModel.id));
                        closeRecord(unFinishEcgDataModel.id);
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.viewPager.setCurrentItem(0);
                                activity.navigation.setSelectedItemId(R.id.navigation_home);
                                vp.setCurrentItem(0);
                            }
                        });
                        EventBus.getDefault().post(new ContinueTestEvent(1));//跳转至实时心率
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setCancelable(false);
            }
        });
    }

    /**
     * Only the continue button, relabelled, is shown; it just dismisses the notice.
     */
    private void showExceptionEnd() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.exit_dialog, null);
                final PaceMakerDialog dialog = new PaceMakerDialog(getActivity(), view);
                TextView finish = (TextView) view.findViewById(R.id.bt_finish);
                TextView cancel = (TextView) view.findViewById(R.id.bt_continue);
                TextView tvTitle = (TextView) view.findViewById(R.id.remind_content_msg);
                tvTitle.setText(R.string.dialog_exception_end_content);
                cancel.setText(R.string.I_know);
                finish.setVisibility(View.GONE);

                cancel.setOnClickListener(new View.OnClickListener() {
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
     * Shown when a reconnected device reports work mode 2. Cancel only dismisses; the other button
     * clears offlineTestRunning and sends queryDeviceState to the device.
     */
    public void showOfflineTestingDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.exit_dialog, null);
                final PaceMakerDialog dialog = new PaceMakerDialog(getActivity(), view);
                TextView cancel = (TextView) view.findViewById(R.id.bt_finish);
                TextView closeBle = (TextView) view.findViewById(R.id.bt_continue);
                TextView tvTitle = (TextView) view.findViewById(R.id.remind_content_msg);
                tvTitle.setText(R.string.dialog_close_offline_content);
                cancel.setText(R.string.cancel);
                closeBle.setText(R.string.close_ble);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                closeBle.setOnClickListener(new View.OnClickListener() {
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


    /**
     * 结束测试， 判断是否可以使用本地上传
     */
    public void closeRecord(final int ecgId) {
        // Unlocks the app and resets the last-packet time to -1 before closing, so the 30-minute
        // check in the connection receiver gives false until new packets are sent.
        LienBaseApplication.getInstance().setLock(false);
        //重置上次发包时间
        AppPrefs.setSendPackTime(-1L);
        final EcgDataModel model = new EcgDataModel();
        model.id = ecgId;
        model.closeType = 2;
        // unFinishEcgDataModel must be non-null, since its type picks the branch. Only types 1 and
        // 2 upload, on a new thread because uploadEcgData reads the whole file and the local
        // database. Any other type does nothing here.
        switch (unFinishEcgDataModel.type) {
            case 1://实时测量
            case 2://快速测量
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        uploadEcgData(ecgId);
                    }
                }.start();
                break;
        }
    }

    /**
     * 上传数据文件
     */
    final void uploadEcgData(final long ecgId) {
        // Needs both the local file and its EcgRecord. If either is missing, the record is closed
        // on the server without an upload.
        byte[] bytes = FileUtil.readFileToBytes(ecgId);
        final EcgRecord record = EcgRecordOp.queryEcgRecord(ecgId);
        if (null != bytes && null != record) {
            int bytesSize = bytes.length;

            //获取该文件上传的位移
            long startOffset = record.position;
            //根据位移，文件大小计算需要传输的文件大小
            if (startOffset < bytesSize) {
                // record.position is how many bytes the server already has. For a 5,000-byte file
                // with position 3,200, the remaining 1,800 bytes are read from offset 3,200 and
                // sent with that offset.
                byte[] ecgBytes = FileUtil.readEcgBytes(ecgId, startOffset, bytesSize - (int) startOffset);
                //上传剩余数据
                Log.d(TAG, ecgId + " 上传数据 " + ecgBytes.length);
                PushDataTask task = new PushDataTask(getContext());
                // Every outcome ends with closeServerEcgMeasure. Success and timeout close with
                // status 2 and failure with status 11, so the server record is closed even when
                // the upload doesn't finish.
                task.upload(ecgId, ecgBytes, startOffset).setListener(new PushDataTask.UploadListener() {
                    @Override
                    public void onSuccess(long id) {//数据上传成功， 结束录制
                        Log.e(TAG, "上传数据成功，结束上次测量" + record.getEcgId());
                        LogUtil.saveLog(HomeFragment.class, String.valueOf(ecgId), "ECG Record End", "上传数据成功，结束上次测量 ,startOffset=" + record.position);
                        // The local record is deleted only after a successful upload, so a failed
                        // or timed-out upload keeps its position.
                        EcgRecordOp.deleteByRecordId(ecgId);
                        closeServerEcgMeasure(ecgId, (short) 2, 2);
                    }

                    @Override
                    public void onFail(long id) {
                        Log.e(TAG, "上传数据失败，结束测量" + record.getEcgId());
                        LogUtil.saveLog(HomeFragment.class, String.valueOf(ecgId), "ECG Record End", "上传数据失败，结束上次测量,startOffset=" + record.position);
                        closeServerEcgMeasure(ecgId, (short) 11, 2);
                    }

                    @Override
                    public void onTimeOut(long id) {
                        Log.e(TAG, "上传数据超时，结束测量" + record.getEcgId());
                        LogUtil.saveLog(HomeFragment.class, String.valueOf(ecgId), "ECG Record End", "上传数据超时，结束上次测量,startOffset=" + record.position);
                        closeServerEcgMeasure(ecgId, (short) 2, 2);
                    }
                });
            } else {

                Log.d(TAG, ecgId + " 数据上传完整，结束测量");
                // position is at or past the file size, so everything was sent and the record is
                // closed as complete.
                closeServerEcgMeasure(ecgId, (short) 2, 2);
            }
        } else {
            Log.d(TAG, ecgId + " 本地EcgRecord为null，结束测量");
            closeServerEcgMeasure(ecgId, (short) 2, 2);
        }
    }

    /**
     * ecgId  测量ID
     * status    2 表示上传了 完整的文件
     */
    final void closeServerEcgMeasure(final long ecgId, short status, int closeType) {
        // closeType is passed through into the model, and status decides whether the upload end
        // time is set. Both end times come from the current clock formatted by TimeUtils.
        EcgDataModel model = new EcgDataModel();
        model.id = (int) ecgId;
        model.closeType = closeType;
        model.status = status;
        model.timeend = TimeUtils.formatFullDateTime(new Date().getTime());
        // Only status 2 stamps timeuploadend, so a close with status 11 leaves it unset.
        if (status == 2) {
            model.timeuploadend = TimeUtils.formatFullDateTime(new Date().getTime());
        }
        Log.i(TAG, "closeLastRecord " + model.toString());
        EcgDataService ecgDataService = new EcgDataService(LienBaseApplication.getApplicationContext());
        ecgDataService.closeEcgMeasure(model, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                Log.d(TAG, "结束测量成功，ecgId =" + ecgId);
                Toast.makeText(LienBaseApplication.getApplicationContext(), R.string.end_test_success, Toast.LENGTH_SHORT).show();
                LogUtil.saveLog(getClass(), String.valueOf(ecgId), "ECG Record Begin", "close last record ecgId=" + ecgId + " success");
                EcgRecord ecgRecord = EcgRecordOp.queryEcgRecord(ecgId);
                // When a local record still exists, it is rewritten as closed with the same
                // position. After a successful upload it was already deleted, and this step is
                // skipped if the lookup returns null.
                if (ecgRecord != null) {
                    EcgRecord slaveEcgRecord = new EcgRecord();
                    slaveEcgRecord.ecgId = String.valueOf(ecgId);
                    slaveEcgRecord.position = ecgRecord.position;
                    slaveEcgRecord.isClose = true;
                    EcgRecordOp.updateEcgRecord(slaveEcgRecord);
                }
            }

            @Override
            public void onFailure(String message, Throwable e) {
                // The app is unlocked on failure too, so a failed close doesn't leave the UI
                // ignoring clicks.
                LienBaseApplication.getInstance().setLock(false);
                LogUtil.saveLog(EcgMeasure.class, String.valueOf(ecgId), "ECG Record Begin", "close record ecgId=" + ecgId + " fail");
                //结束测量失败
                Log.e(TAG, "结束测量失败，ecgId =" + ecgId);
                Toast.makeText(LienBaseApplication.getApplicationContext(), R.string.end_test_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * During a measurement of test type 1 the user must confirm through the dialog. Otherwise the
     * app exits at once.
     */
    private void goBack() {
        if (EcgMeasureManager.getInstance().isMeasuring() && EcgMeasureManager.getInstance().measure.getTestType() == 1) {
            showExitDialog();
        } else {
            exitBy2Click();
        }

    }

    private void showExitDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.exit_dialog, null);
        final PaceMakerDialog dialog = new PaceMakerDialog(getActivity(), view);
        TextView finish = (TextView) view.findViewById(R.id.bt_finish);
        TextView cancel = (TextView) view.findViewById(R.id.bt_continue);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Click finish measure");
                // Ending is not done here: a CloseMeasureEvent with the running test type is
                // posted for whichever subscriber stops that measurement.
                EventBus.getDefault().post(new CloseMeasureEvent(EcgMeasureManager.getInstance().measure.getTestType()));
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCancelable(false);
    }

    //退出
    private void exitBy2Click() {
        // Resets the stored measuring state before stopping FitPatchService and finishing the
        // activity, so the next launch starts with no active measurement (model 0).
        LogUtil.saveLog(HomeFragment.this.getClass(), null, "PressKeyBack", "exit app");
        AppPrefs.setShowFlag(true, getActivity());
        AppPrefs.setMeasureActive(false);
        AppPrefs.setMeasureModel(0);
        Intent intent = new Intent(getActivity(), FitPatchService.class);
        getActivity().stopService(intent);
        getActivity().finish();
    }
}
