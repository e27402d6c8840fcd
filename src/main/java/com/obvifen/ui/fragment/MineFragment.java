/*
 * Builds the "mine" page: the user's profile, service expiry and VIP state, the bound patch name,
 * and a menu of settings rows. Each onResume refreshes the user, from the server when the network
 * is up or else from the application-wide cached model, and initUserInfo then pushes that model
 * into the views and AppPrefs. The userModel field is shared state: it is written by onResume and
 * getUser, and read by initUserInfo, checkVIPExpire, the expiry-tip listener and several click
 * targets. initView must assign the view fields before initEvent or initUserInfo touch them.
 * getServiceCards runs alongside and only decides whether the share row is visible.
 */
package com.obvifen.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obvifen.R;
import com.obvifen.config.AppConfig;
import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.model.ServiceCardModel;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.AsynClient.Result;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.BasicService;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.activity.ActivateResultActivity;
import com.obvifen.ui.activity.AboutOurActivity;
import com.obvifen.ui.activity.AlarmSettingActivity;
import com.obvifen.ui.activity.BindDeviceActivity;
import com.obvifen.ui.activity.BleUploadActivity;
import com.obvifen.ui.activity.FeedBackActivity;
import com.obvifen.ui.activity.LoginActivity;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.activity.ShareServiceActivity;
import com.obvifen.ui.activity.ShopActivity;
import com.obvifen.ui.activity.TutorialsActivity;
import com.obvifen.ui.activity.UserMessageActivity;
import com.obvifen.ui.activity.WifiSetting1Activity;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.CommonDialog;
import com.obvifen.ui.dialog.LoadingDialog;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.FileUtil;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.ToastUtils2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One listener for every menu row registered in initEvent; onClick picks the action by view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = "MineFragment";
    private View mView;

    private LinearLayout ll_tutorial;
    private LinearLayout ll_wifi_setting;
    private LinearLayout ll_feedback;
    private LinearLayout ll_about_us;
    private LinearLayout user_msg_layout, ll_warning,ll_clear,ll_mall,doctor_layout, ll_fitPatchBind, ll_ble_upload;
    private Button logoutBtn;
    private TextView expiration_time_msg, tv_expire_tip, tv_name, bleName;
    private ImageView iv_head, vip_img, iv_left;
    /**
     * Stays null until onResume supplies it, so initUserInfo and checkVIPExpire may only run after
     * that.
     */
    UserModel userModel;
    // 用户相关信息
    String hospitalName;
    String hospitalId;
    String doctorName;
    String doctorId;

    /**
     * Set from the host activity on each onResume; the cast requires the host to be a
     * MainActivity, and the expiry-tip click calls dialogs on it.
     */
    MainActivity mainActivity;
    private View wifi_setting_line;
    LinearLayout ll_share_service;

    /**
     * Rebuilt on each successful card response; only its size is used here, to show or hide the
     * share row.
     */
    List<ServiceCardModel> cards = new ArrayList<>();

    /**
     * Takes no arguments because all data is loaded later in onResume.
     */
    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Passing false lets the fragment machinery attach the view; the container only supplies
        // layout params.
        mView = inflater.inflate(R.layout.fragment_mine, container, false);

        ll_fitPatchBind = mView.findViewById(R.id.ll_fitpatch_bind);

        ll_wifi_setting = mView.findViewById(R.id.ll_wifi_setting);
        ll_warning = mView.findViewById(R.id.ll_warning);
        ll_clear = mView.findViewById(R.id.ll_clear);
        ll_mall = mView.findViewById(R.id.ll_mall);
        doctor_layout = mView.findViewById(R.id.doctor_layout);
        ll_tutorial = mView.findViewById(R.id.ll_tutorial);
        ll_feedback = mView.findViewById(R.id.ll_feedback);
        ll_about_us = mView.findViewById(R.id.ll_about_us);
        logoutBtn = mView.findViewById(R.id.logout_btn);
        expiration_time_msg = mView.findViewById(R.id.expiration_time_msg);
        iv_head = mView.findViewById(R.id.iv_head);
        tv_name = mView.findViewById(R.id.username_msg);
        user_msg_layout = mView.findViewById(R.id.user_msg_layout);
        vip_img = mView.findViewById(R.id.vip_img);
        wifi_setting_line = mView.findViewById(R.id.wifi_setting_line);
        ll_share_service = mView.findViewById(R.id.ll_share_service);
        bleName = mView.findViewById(R.id.tv_fitpatch_name);
        tv_expire_tip = (TextView) mView.findViewById(R.id.tv_expire_tip);

        iv_left = mView.findViewById(R.id.iv_left);
        // The back arrow finishes the whole host activity rather than popping this fragment.
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });


        // Decided once when the view is built, so a shop URL saved later only takes effect after
        // the view is recreated.
        if (TextUtils.isEmpty(AppPrefs.getShopUrl())) {
            ll_mall.setVisibility(View.GONE);
        }else {
            ll_mall.setVisibility(View.VISIBLE);
        }


        ll_ble_upload = mView.findViewById(R.id.ll_ble_upload);


        return mView;
    }

    @Override
    public void initEvent() {
        ll_fitPatchBind.setOnClickListener(this);
        ll_wifi_setting.setOnClickListener(this);
        ll_warning.setOnClickListener(this);
        ll_clear.setOnClickListener(this);
        ll_mall.setOnClickListener(this);
        ll_tutorial.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_about_us.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        user_msg_layout.setOnClickListener(this);
        ll_share_service.setOnClickListener(this);

        ll_ble_upload.setOnClickListener(this);

    }


    /**
     * Needs a non-null userModel and inflated views; it writes the VIP and agent-code preferences
     * as well as updating the UI.
     */
    final void initUserInfo(){
        String userName;
        // An empty full name falls back to the phone number, converted with String.valueOf.
        if (!TextUtils.isEmpty(userModel.fullName)) {
            userName = userModel.fullName;
            tv_name.setText(userName);
        } else {
            userName = String.valueOf(userModel.phone);
            tv_name.setText(userName);
        }

        // The agent code is saved only when present, so a null value never overwrites one stored
        // earlier.
        if(userModel.agentCode != null) {
            AppPrefs.setAgentCode(LienBaseApplication.getApplicationContext(), userModel.agentCode);
        }
        // 加载头像等信息
        if (!TextUtils.isEmpty(userModel.imagepath)) {
            // Memory and disk caching stop the avatar from being downloaded again on every resume;
            // the displayer rounds the corners with a 120-pixel radius.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(120))
                    .build();
            String imageUrl = userModel.imagepath;
            Log.e("imageUrl====",imageUrl);
            // imagepath is concatenated directly onto BasicService.URL, so it must be a path
            // relative to that base.
            ImageLoader.getInstance().displayImage(BasicService.URL + imageUrl, iv_head, options);

        }

        if (userModel.expirationTime != null) {
            // The expiry string is expected as "yyyy-MM-dd HH:mm:ss"; the part before the first
            // space, the date, is what appears after the service_period label.
            String[] expirationTimeArr = userModel.expirationTime.split(" ");
            // 到期时间
            String expiration_time_str = expirationTimeArr[0];
            expiration_time_msg.setText(LienBaseApplication.getApplicationContext().getResources().getString(R.string.service_period)+expiration_time_str);

            // The pattern must match the server string exactly; parse reads it in the device's
            // default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            Date serverDate = null;
            try {
                serverDate = sdf.parse(userModel.expirationTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Any account with an expiry value, past or future, gets the Wi-Fi row and its
            // divider; only accounts with no expiry lose them (see the else branch).
            ll_wifi_setting.setVisibility(View.VISIBLE);
            wifi_setting_line.setVisibility(View.VISIBLE);
            // 到期时间 > 当前时间 == VIP
            Log.i(TAG, "serverDate=" + serverDate+",curDate="+curDate);
            // VIP means the expiry is strictly after now; an expiry equal to the current
            // millisecond counts as expired.
            if (serverDate.getTime() > curDate.getTime()) {
                vip_img.setVisibility(View.VISIBLE);
                expiration_time_msg.setVisibility(View.VISIBLE);
                // The doctor row is hidden in all three branches, so the hospital and doctor
                // values gathered below are stored in fields but not shown on this screen.
                doctor_layout.setVisibility(View.GONE);
                
                // VIP用户
                if(userModel.organization != null) {
                    hospitalName = userModel.organization.name;
                    hospitalId = userModel.organization.id;
                }
                if(userModel.organizationUser != null) {
                    // The names are joined with no separator; for example, firstName "Ana" and
                    // lastName "Li" give "AnaLi".
                    doctorName = userModel.organizationUser.firstName + userModel.organizationUser.lastName;
                    doctorId = userModel.organizationUser.id;
                }
                // The VIP flag is rewritten on every call so that other screens read the latest
                // state; getUser has already written it from the same comparison.
                AppPrefs.setVip(LienBaseApplication.getApplicationContext(),true);
            } else {
                // 普通用户
                Log.i(TAG, "非VIP用户");
                vip_img.setVisibility(View.GONE);
                expiration_time_msg.setVisibility(View.VISIBLE);
                doctor_layout.setVisibility(View.GONE);
                
                AppPrefs.setVip(LienBaseApplication.getApplicationContext(),false);
            }
        } else {
            // 普通用户
            vip_img.setVisibility(View.GONE);
            // With no expiry at all, the expiry text, the Wi-Fi row and its divider are all
            // hidden.
            expiration_time_msg.setVisibility(View.GONE);
            ll_wifi_setting.setVisibility(View.GONE);
            wifi_setting_line.setVisibility(View.GONE);
            doctor_layout.setVisibility(View.GONE);

            AppPrefs.setVip(LienBaseApplication.getApplicationContext(),false);
        }
        // 设置已绑定fitpatch名称
        DBFitPatch fitPatch = FitpatchDaoOpe.queryByMac(AppPrefs.getBleAddress(LienBaseApplication.getApplicationContext()));
        // Prefers the serial number recorded for the saved BLE MAC; when there is no record or the
        // serial is empty, it shows the saved BLE name.
        String serialNumber = "";
        if(fitPatch != null && !TextUtils.isEmpty(fitPatch.serialNumber)) {
            serialNumber = fitPatch.serialNumber;
            bleName.setText(serialNumber);
        }else {
            serialNumber = AppPrefs.getBleName(getContext());
            bleName.setText(serialNumber);
        }
        
        
        // Runs last and parses the expiry again, because the tip needs a day count rather than a
        // simple before-or-after test.
        checkVIPExpire();

        // Re-attached on each initUserInfo call; because it reads the userModel field at click
        // time, it always uses the most recently loaded user.
        tv_expire_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no expiry, the user is treated as expired and shown the expired dialog.
                if(userModel.expirationTime == null) {
                    mainActivity.showExpireDialog();
                }else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    Date serverDate = null;
                    try {
                        serverDate = sdf.parse(userModel.expirationTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The millisecond gap is converted to fractional days and then rounded up. For
                    // example, an expiry 36 hours ahead gives 1.5, which rounds to 2 and opens
                    // showExpiringDialog(2). A gap of -0.5 days rounds up to 0 and falls to the
                    // expired dialog.
                    float diffDay = (serverDate.getTime() - curDate.getTime()) * 1.0F /1000/3600/24;
                    int roundDay = (int) Math.ceil(diffDay);
                    Log.i(TAG, "计算剩余时间 " + diffDay + "天，服务到期剩余 " + roundDay + " 天");
                    if(roundDay > 0) {
                        mainActivity.showExpiringDialog(roundDay);
                    }else{
                        mainActivity.showExpireDialog();
                    }
                }
            }
        });
    }

    /**
     * 检测服务是否到期
     */
    private void checkVIPExpire() {
            // A null expiry hides the tip entirely; a string that cannot be parsed is caught below
            // and leaves the tip's earlier visibility and text as they were.
            if (userModel.expirationTime == null) {
                tv_expire_tip.setVisibility(View.GONE);
            }else {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    Date serverDate = sdf.parse(userModel.expirationTime);

                    float diffDay = (serverDate.getTime() - curDate.getTime()) * 1.0F /1000/3600/24;
                    // Rounding up makes any partial remaining day count as a full day; for
                    // example, 0.3 days left gives 1 and shows the countdown.
                    int roundDay = (int) Math.ceil(diffDay);
                    Log.i(TAG, "计算剩余时间 " + diffDay + "天，服务到期剩余 " + roundDay + " 天");
                    // Three bands: more than 15 days hides the tip, 1 to 15 shows vip_expiring
                    // formatted with the count (10 days gives 10), and 0 or less shows vip_expire
                    // (-3 days included).
                    if(roundDay > 15){
                        tv_expire_tip.setVisibility(View.GONE);
                    }else if(roundDay > 0 && roundDay <= 15) {
                        tv_expire_tip.setVisibility(View.VISIBLE);
                        tv_expire_tip.setText(getString(R.string.vip_expiring, roundDay));
                    } else {
                        tv_expire_tip.setVisibility(View.VISIBLE);
                        tv_expire_tip.setText(R.string.vip_expire);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

    }

    /**
     * Ids that match no branch do nothing. The share, feedback, alarm, shop and tutorial rows
     * check connectivity first and show a toast instead of opening offline.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        int id = v.getId();
        if (id == R.id.ll_share_service) {
            // 在线加载
            if (NetworkUtils.isNetworkAvailable()) {
                intent = new Intent(getActivity(),ShareServiceActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.neterror_check_appversion_fail), Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.user_msg_layout) {
            intent = new Intent(getActivity(),UserMessageActivity.class);

            // Putting the model in the intent requires UserModel to be Serializable or Parcelable;
            // the extra key here is "userModel", while the feedback branch uses "UserModel".
            intent.putExtra("userModel",userModel);
            intent.putExtra("userFlag","1");
            startActivity(intent);
        } else if (id == R.id.ll_fitpatch_bind) {
            // The binding screen opens only when bindMode is 0; in any other mode this row does
            // nothing.
            if(AppConfig.bindMode == 0) {
                intent = new Intent(getActivity(), BindDeviceActivity.class);
                startActivity(intent);
            }

        } else if (id == R.id.ll_wifi_setting) {
            intent = new Intent(getActivity(), WifiSetting1Activity.class);
            startActivity(intent);

        } else if (id == R.id.ll_feedback) {
            // 在线加载
            if (NetworkUtils.isNetworkAvailable()) {
                intent = new Intent(getActivity(), FeedBackActivity.class);
                // The key is "UserModel" with a capital U, so the receiving activity must read it
                // under that exact key.
                intent.putExtra("UserModel",userModel);
                startActivity(intent);
            } else {
                ToastUtils2.showToast(getContext(), getString(R.string.net_connect_error));
            }

        } else if (id == R.id.ll_about_us) {
            intent = new Intent(getActivity(), AboutOurActivity.class);
            startActivity(intent);
        } else if (id == R.id.ll_warning) {
            // 在线加载
            if (NetworkUtils.isNetworkAvailable()) {
                intent = new Intent(getActivity(), AlarmSettingActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.neterror_check_appversion_fail), Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.ll_clear) {
            // Clearing runs on a worker thread; after deletion it sleeps a fixed 3 seconds, so the
            // loading dialog stays up for the deletion time plus 3 seconds.
            LoadingDialog.createLoadingDialog(getContext(), getString(R.string.clear_cache_ing));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtil.deleteExpiredFiles();
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LoadingDialog.hideLoadingDialog();
                    // The fragment may detach during the wait, so the activity is captured once
                    // and checked for null before the toast is posted to the UI thread.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.showToast(activity,activity.getString(R.string.clear_cache_finished));
                        }
                    });
                }
            }).start();


        } else if (id == R.id.ll_mall) {
            // 在线加载
            if (NetworkUtils.isNetworkAvailable()) {
                gotoShop();
            } else {
                Toast.makeText(getActivity(), getString(R.string.neterror_check_appversion_fail), Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.ll_tutorial) {
            // 在线加载
            if (NetworkUtils.isNetworkAvailable()) {
                startActivity(new Intent(getContext(), TutorialsActivity.class));
            } else {
                Toast.makeText(getActivity(), getString(R.string.neterror_check_appversion_fail), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.logout_btn) {
            // Nothing is cleared until the user confirms in the dialog.
            newDialog();
            
            
        } else if (id == R.id.ll_ble_upload) {
            Intent intent_ble_upload = new Intent(getContext(), BleUploadActivity.class);
            startActivity(intent_ble_upload);
        }
    }


    //退出提示dialog
    public void newDialog() {
        // Confirm clears the logged-in flag, opens login and finishes the host so that Back cannot
        // return here; Cancel only closes the dialog.
        final CommonDialog dialog = new CommonDialog(getActivity(),
                getString(R.string.remind),
                getString(R.string.sure_exit),
                getString(R.string.exit),
                getString(R.string.cancel));
        dialog.show();
        dialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                dialog.dismiss();
                // Only the logged-in flag is changed here; the other stored preferences keep their
                // values.
                AppPrefs.setLoggedIn(false,getContext());
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();

            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics agent records time spent on this page.
        MobclickAgent.onPageStart(this.getClass().getName());
        // Reassigned on every resume so the expiry-tip listener uses the current host activity.
        mainActivity = (MainActivity) getActivity();
        // Online, getUser fetches the user and calls initUserInfo on success. Offline, the cached
        // application model is used, and the UI update is skipped if nothing has been cached yet.
        if (NetworkUtils.isNetworkAvailable()) {
            getUser();
        }else {
            userModel = LienBaseApplication.getInstance().mUserModel;
            if(userModel != null) {
                initUserInfo();
            }
        }
        // Requested whether or not the network is up; a failure is only logged and leaves the
        // share row as it was.
        getServiceCards();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    private void gotoShop(){
        Intent intent = new Intent(getContext(), ShopActivity.class);
        startActivity(intent);
    }
    

    // 获取服务卡列表
    private void getServiceCards() {
        UserService userService = new UserService(LienBaseApplication.getApplicationContext());
        userService.getUserAuthCodeList(new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(Result result) {
                Log.d(TAG,"getUserAuthCodeList success");
                // The response value must be a JSON array; Gson maps each element to one
                // ServiceCardModel.
                String value = result.value.toString();
                JsonParser parse =new JsonParser();  //创建json解析器
                JsonArray json = parse.parse(value).getAsJsonArray();  //解析为JsonArray
                Gson gson = new Gson();
                // Cleared before refilling so that repeated resumes do not add duplicate cards.
                cards.clear();
                for (JsonElement element : json) {
                    ServiceCardModel card = gson.fromJson(element,ServiceCardModel.class);
                    cards.add(card);
                }
                Log.d(TAG,"UserAuthCodeList size "+cards.size());

                // An empty array hides the share row; one or more cards shows it.
                if(cards != null && cards.size() > 0){
                    ll_share_service.setVisibility(View.VISIBLE);
                }else {
                    ll_share_service.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(String error, Throwable e) {
                Log.e(TAG,"getUserAuthCodeList fail "+e.getMessage());
            }
        });
    }

    private void getUser() {
        UserService userService = new UserService(LienBaseApplication.getApplicationContext());
        userService.getUserByAccountId(new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(Result result) {
                // The model is also stored application-wide so that the offline path in onResume
                // can reuse it later.
                userModel = (UserModel) result.convertTo(UserModel.class);
                LienBaseApplication.getInstance().setUserModel(userModel);

                // The VIP flag uses the same strict after-now test as initUserInfo; when the
                // expiry is missing, the flag is left for initUserInfo to set.
                if (!TextUtils.isEmpty(userModel.expirationTime)){
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                            Date serverDate = sdf.parse(userModel.expirationTime);
                            if(serverDate.getTime() > curDate.getTime()){
                                AppPrefs.setVip(LienBaseApplication.getApplicationContext(),true);
                                Log.d(ActivateResultActivity.class.getSimpleName(), "激活成功，到期日为" + userModel.expirationTime);
                            }else {
                                AppPrefs.setVip(LienBaseApplication.getApplicationContext(),false);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                }

                // limitUserNum is unboxed with intValue before it is saved to the preferences.
                AppPrefs.setLimitUserNum(LienBaseApplication.getApplicationContext(), userModel.limitUserNum.intValue());



                // Runs after the preferences are updated, so initUserInfo works from the freshly
                // fetched model.
                initUserInfo();
            }

            @Override
            public void onFailure(String error, Throwable e) {
                // On failure the screen keeps whatever user it last showed; the error is logged
                // and also passed to LogUtil.saveLog.
                Log.e(TAG, "Request user info fail "+e.getMessage());
                LogUtil.saveLog(MineFragment.class,null,"Request user info fail","");
            }

        });
    }
}
