/*
 * Shows the user's family members and the count of pending add requests. Each resume starts two
 * independent requests. getUser loads the account, works out VIP status from its expiration time
 * and caches VIP and the member limit in AppPrefs; it always starts getFamilyList, and a null user
 * only skips the VIP step. getFamilyList refills familyItemList and posts UPDATE_LIST, whose
 * handler switches between the list and the empty view and shows the add controls from the cached
 * VIP flag. Deleting a member goes through a confirm dialog and a service call; tapping a member
 * opens their report screen.
 */
package com.obvifen.ui.fragment;

import android.content.Intent;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obvifen.R;
import com.obvifen.model.AddUserModel;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient.Result;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.activity.AddFamilyActivity;
import com.obvifen.ui.activity.FamilyReportTabActivity;
import com.obvifen.ui.activity.NewFamilyActivity;
import com.obvifen.ui.adapter.MyFamillyRecyclerViewAdapter;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.CommonDialog;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.DividerItemDecoration;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.ToastUtils2;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FamilyFragment extends BaseFragment implements MyFamillyRecyclerViewAdapter.OnFamillyDetailListener,
        MyFamillyRecyclerViewAdapter.OnListFragmentInteractionListener {

    public static final String TAG = "FamilyFragment";

    /**
     * This is the only message the handler reacts to; it redraws the list area from
     * familyItemList.
     */
    public static final int UPDATE_LIST = 1;
    ImageView iv_add_family;
    private RelativeLayout rl_new_family;
    private ImageView iv_left;

    RecyclerView recyclerView;
    LinearLayout ll_empty;
    Button bt_add;
    MyFamillyRecyclerViewAdapter adapter;
    /**
     * getFamilyList fills this list, and on each UPDATE_LIST it is handed to the adapter through
     * setFamillyList.
     */
    List<UserModel> familyItemList = new ArrayList<>();
    TextView tv_add_tip;
    TextView personCountMsg;//请求配对人数
    /**
     * Set by getUser; the handler reads limitUserNum from it for the "already added" tip.
     */
    UserModel mUserModel;
    /**
     * Computed in getUser only to be saved into AppPrefs; the view code reads AppPrefs.isVip
     * rather than this field.
     */
    boolean isVIP = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_familly_list, container, false);
        iv_add_family = view.findViewById(R.id.iv_add_familly);
        rl_new_family = view.findViewById(R.id.rl_new_familly);

        recyclerView = view.findViewById(R.id.list);
        ll_empty = view.findViewById(R.id.ll_empty);
        bt_add = view.findViewById(R.id.bt_add);

        tv_add_tip = view.findViewById(R.id.tv_add_tip);

        // 家庭人数请求
        personCountMsg = view.findViewById(R.id.tv_count);

        iv_left = view.findViewById(R.id.iv_left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Set the adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                0, 1, getResources().getColor(R.color.gray_line2)));
        adapter = new MyFamillyRecyclerViewAdapter(familyItemList, this, this);
        recyclerView.setAdapter(adapter);
        iv_add_family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turn2AddFamilyActivity();
            }
        });

        rl_new_family.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewFamilyActivity.class);
                startActivity(intent);
            }
        });
        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turn2AddFamilyActivity();
            }
        });

        // Buttons start from the cached VIP flag. INVISIBLE keeps the header icon's space in the
        // layout, while GONE removes the bottom button entirely. The handler re-applies this after
        // getUser refreshes the cache.
        if (AppPrefs.isVip(LienBaseApplication.getApplicationContext())) {
            iv_add_family.setVisibility(View.VISIBLE);
            bt_add.setVisibility(View.VISIBLE);
        } else {
            iv_add_family.setVisibility(View.INVISIBLE);
            bt_add.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The two requests run independently. The family list is fetched only from getUser's
        // success path, so if getUser fails the list keeps its previous contents.
        getUser();
        getAddUserRequest();
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued UPDATE_LIST so the handler does not touch views after the fragment is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * This Handler is created with the no-argument constructor, so it is bound to the Looper of
     * the thread that constructs the fragment. Callbacks post UPDATE_LIST here so that the view
     * changes run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIST:
                    if (familyItemList != null && familyItemList.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        ll_empty.setVisibility(View.GONE);

                        adapter.setFamillyList(familyItemList);
                        if (isAdded()) {
                            // The tip formats the member limit from the user loaded in getUser.
                            // isAdded guards getString, which needs an attached fragment.
                            String tip = getString(R.string.already_add, mUserModel.limitUserNum);
                            tv_add_tip.setText(tip);
                        }

                    } else {
                        recyclerView.setVisibility(View.GONE);
                        ll_empty.setVisibility(View.VISIBLE);
                        // In the empty case the tip is hidden as well. The non-empty branch only
                        // changes the tip's text.
                        tv_add_tip.setVisibility(View.GONE);
                    }
                    break;
            }
            // This runs after every message, so the add controls follow the VIP flag that getUser
            // most recently stored.
            if (AppPrefs.isVip(LienBaseApplication.getApplicationContext())) {
                iv_add_family.setVisibility(View.VISIBLE);
                bt_add.setVisibility(View.VISIBLE);
            } else {
                iv_add_family.setVisibility(View.INVISIBLE);
                bt_add.setVisibility(View.GONE);
            }
        }
    };


    final void turn2AddFamilyActivity() {
        Intent intent = new Intent(getActivity(), AddFamilyActivity.class);
        startActivity(intent);
    }

    final void getFamilyList() {
        new UserService(getActivity()).getFamillyList(new ResponseCallback<Result>() {

            @Override
            public void onSuccess(Result result) {
                String json = result.value.toString();
                JsonParser parser = new JsonParser();
                // The response value must be a JSON array; any other shape makes getAsJsonArray
                // throw inside the callback.
                JsonArray jsonArray = parser.parse(json).getAsJsonArray();

                Gson gson = new Gson();

                Log.d(TAG, "成功获取家人列表" + jsonArray.size());
                // Clearing first keeps repeated resumes from piling up duplicate members.
                familyItemList.clear();
                for (JsonElement jsonElement : jsonArray) {
                    UserModel userModel = gson.fromJson(jsonElement, UserModel.class);
                    familyItemList.add(userModel);
                }
                handler.sendEmptyMessage(UPDATE_LIST);
            }

            @Override
            public void onFailure(String error, Throwable throwable) {
                LogUtil.saveLog(FamilyFragment.class, null, "getFamilyList", "fail ");
                Log.d(TAG, "获取家人列表失败:");
                // A redraw is still posted on failure, so the screen reflects whatever the list
                // already holds: either the earlier members or the empty view.
                handler.sendEmptyMessage(UPDATE_LIST);
                throwable.printStackTrace();
            }
        });
    }


    @Override
    public void onListFragmentInteraction(final UserModel familyItem, final int i) {
        final CommonDialog dialog = new CommonDialog(getActivity(), getString(R.string.remind),
                getString(R.string.dialog_delete_family_content, familyItem.fullName), getString(R.string.delete), getString(R.string.cancel));
        dialog.show();
        dialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                UserService userService = new UserService(getActivity());
                // The member's numeric id is sent as a string.
                userService.deleFamilly(String.valueOf(familyItem.id), new ResponseCallback<Result>() {

                    @Override
                    public void onSuccess(Result result) {
                        Toast.makeText(getActivity(), R.string.delete_family_success, Toast.LENGTH_SHORT).show();
                        // The row is removed by the position the adapter reported, and UPDATE_LIST
                        // then re-decides the list and empty-view visibility from familyItemList.
                        adapter.removeByPosition(i);
                        handler.sendEmptyMessage(UPDATE_LIST);
                    }

                    @Override
                    public void onFailure(String error, Throwable throwable) {
                        LogUtil.saveLog(FamilyFragment.class, null, "del Family", "fail ");
                        Toast.makeText(getActivity(), R.string.delete_family_fail, Toast.LENGTH_SHORT).show();
                    }
                });
                // The dialog closes as soon as the request is issued; success or failure is
                // reported later by toast.
                dialog.dismiss();
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void initEvent() {

    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void onClick(UserModel user) {
        Intent intent = new Intent(this.getActivity(), FamilyReportTabActivity.class);
        // The whole UserModel travels as an extra under the key "FamilyItem", which
        // FamilyReportTabActivity reads back.
        intent.putExtra("FamilyItem", user);
        startActivity(intent);
    }

    /**
     * 获取用户信息
     */
    private void getUser() {
        new UserService(getContext()).getUserByAccountId(new ResponseCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                Log.d(TAG, "获取用户信息成功");
                mUserModel = result.convertTo(UserModel.class);

                // The family list is requested before the VIP check and whether or not mUserModel
                // is null.
                getFamilyList();
                if (mUserModel != null) {
                    if (!TextUtils.isEmpty(mUserModel.expirationTime)) {
                        try {
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = new Date(System.currentTimeMillis());
                            // The parsed expiry in epoch milliseconds is compared with the current
                            // time. An expiry even one millisecond later than now gives VIP, and
                            // an equal or earlier one does not. If the text cannot be parsed,
                            // ParseException is caught and isVIP keeps its previous value: false
                            // on first use, otherwise the last result.
                            if (df.parse(mUserModel.expirationTime).getTime() > date.getTime()) {
                                isVIP = true;
                                Log.d(TAG, "该用户为VIP，到期日为" + mUserModel.expirationTime);
                            } else {
                                isVIP = false;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isVIP = false;
                    }
                    // 将VIP状态和家人上限保存到缓存
                    AppPrefs.setVip(LienBaseApplication.getApplicationContext(), isVIP);
                    // Caching these values lets onCreateView and the handler show the add controls
                    // without waiting for the network.
                    AppPrefs.setLimitUserNum(LienBaseApplication.getApplicationContext(), mUserModel.limitUserNum);
                }
            }

            @Override
            public void onFailure(String error, Throwable throwable) {
                LogUtil.saveLog(FamilyFragment.class, null, "getUserByAccountId", "fail ");
                Log.d(TAG, "get user失败");
                // A toast appears only when the error text contains "Network" and the fragment is
                // still attached; other failures are just logged.
                if (error.contains("Network") && isAdded()) {
                    ToastUtils2.showToast(getActivity(), getString(R.string.net_error));
                }
            }
        });
    }

    /**
     * Holds only the requests counted for the badge; it is rebuilt on each successful fetch.
     */
    List<AddUserModel> addUserModelList = new ArrayList<>();//请求列表

    // 家庭人数申请，没有绑定
    private void getAddUserRequest() {
        new UserService(getContext()).getAddRequestList(new ResponseCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                String json = result.value.toString();
                JsonParser parser = new JsonParser();
                JsonArray jsonArray = parser.parse(json).getAsJsonArray();
                Gson gson = new Gson();
                Log.i(TAG, "上次请求列表：" + addUserModelList.size() + ",获取新的" + json);
                addUserModelList.clear();
                for (JsonElement jsonElement : jsonArray) {
                    AddUserModel addUserModel = gson.fromJson(jsonElement, AddUserModel.class);
                    // Only requests with status 1 that are not yet read are counted. For example,
                    // entries (1, unread), (1, read) and (2, unread) give a count of 1.
                    if (Integer.valueOf(addUserModel.status) == 1) {
                        if (!addUserModel.isRead) {
                            addUserModelList.add(addUserModel);
                        }
                    }
                }
                if (addUserModelList.size() > 0) {
                    personCountMsg.setVisibility(View.VISIBLE);
                } else {
                    personCountMsg.setVisibility(View.GONE);
                }
                // The count text is updated even when the badge is hidden, for example to "0".
                personCountMsg.setText(String.valueOf(addUserModelList.size()));
            }

            @Override
            public void onFailure(final String error, Throwable throwable) {
                // On failure the badge is hidden and the previous count is not shown.
                personCountMsg.setVisibility(View.GONE);
                LogUtil.saveLog(NewFamilyActivity.class, null, "getAddRequestList", "fail because of:" + error);
            }
        });
    }
}
