/*
 * Lets the user choose which kind of device to bind, using a watch tab and a heart-paste tab, each
 * shown as a fragment in content_frame. A tab tap recolours the labels and indicator images, then
 * calls onTabSelect. onTabSelect hides every fragment added so far and adds or shows the chosen
 * one, so each fragment is created at most once and kept alive while hidden. initView sets up
 * LienBaseApplication with this activity and registers it on EventBus before opening the watch
 * tab.
 */
package com.brisania.bracelet_flutter_app.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.brisania.bracelet_flutter_app.R;
import com.brisania.bracelet_flutter_app.base.IBaseActivity;
import com.brisania.bracelet_flutter_app.ui.fragment.SelectHeartPasteFragment;
import com.brisania.bracelet_flutter_app.ui.fragment.SelectWatchFragment;
import com.brisania.bracelet_flutter_app.utils.LogUtils;
import com.obvifen.ui.component.LienBaseApplication;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

/**
 * 选择设备绑定页面
 */
public class SelectBindingDeviceActivity extends IBaseActivity {

    @BindView(R.id.top_view)
    View top_view;
    @BindView(R.id.iv_watch)
    ImageView ivWatch;
    @BindView(R.id.iv_heart_paste)
    ImageView ivHeartPaste;
    @BindView(R.id.tv_watch)
    TextView tvWatch;
    @BindView(R.id.tv_heart_paste)
    TextView tvHeartPaste;
    @BindView(R.id.content_frame)
    FrameLayout content_frame;

    private SelectWatchFragment selectWatchFragment;
    private SelectHeartPasteFragment selectHeartPasteFragment;
    /**
     * Holds each fragment added so far, in order of first selection. Every switch hides all of
     * them before showing one.
     */
    protected ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Replaced on each onTabSelect call, so it only refers to the latest transaction.
     */
    protected FragmentTransaction transaction;
    private int tabIndex = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_select_binding_device;
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();

        //设置共同沉浸式样式
        mImmersionBar.statusBarView(top_view);
        initWhiteStatusBar();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Runs before onTabSelect(0), so the first fragment is created after this set-up.
        LienBaseApplication.setApplicationContext(this);
        LienBaseApplication.getInstance().initOtherInfo();
        EventBus.getDefault().register(this);

        onTabSelect(0);
    }

    @OnClick({R.id.iv_back, R.id.ll_watch, R.id.ll_heart_paste})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_watch:
                // The chosen tab gets the accent colour and a visible indicator. The other tab is
                // greyed out, and its indicator is INVISIBLE rather than GONE, so the layout keeps
                // its space.
                tvWatch.setTextColor(Color.parseColor("#32CEC6"));
                ivWatch.setVisibility(View.VISIBLE);
                tvHeartPaste.setTextColor(Color.parseColor("#202323"));
                ivHeartPaste.setVisibility(View.INVISIBLE);

                onTabSelect(0);
                break;
            case R.id.ll_heart_paste:

                tvHeartPaste.setTextColor(Color.parseColor("#32CEC6"));
                ivHeartPaste.setVisibility(View.VISIBLE);
                tvWatch.setTextColor(Color.parseColor("#202323"));
                ivWatch.setVisibility(View.INVISIBLE);

                onTabSelect(1);

                break;
        }
    }

    /**
     * Switching from 0 to 1 hides the watch fragment, then creates and adds the heart-paste
     * fragment. Switching back hides both and shows the watch fragment. Any tab value other than 0
     * or 1 only queues hide steps and never commits them, so nothing changes.
     */
    public void onTabSelect(int tab) {
        transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
        switch (tab) {
            case 0:
                if (selectWatchFragment == null) {
                    LogUtils.d(TAG + "————selectWatchFragment——null");
                    selectWatchFragment = SelectWatchFragment.newInstance();

                    transaction.add(R.id.content_frame, selectWatchFragment);
                    fragments.add(selectWatchFragment);
                } else {
                    LogUtils.d(TAG + "————selectWatchFragment——show");
                    transaction.show(selectWatchFragment);
                }
                // commitAllowingStateLoss lets the switch go through even after state has been
                // saved, but the change may not be kept if the activity is recreated.
                transaction.commitAllowingStateLoss();
                break;
            case 1:
                if (selectHeartPasteFragment == null) {
                    LogUtils.d(TAG + "————selectHeartPasteFragment——null");
                    selectHeartPasteFragment = SelectHeartPasteFragment.newInstance();

                    transaction.add(R.id.content_frame, selectHeartPasteFragment);
                    fragments.add(selectHeartPasteFragment);
                } else {
                    LogUtils.d(TAG + "————selectHeartPasteFragment——show");
                    transaction.show(selectHeartPasteFragment);
                }
                transaction.commitAllowingStateLoss();
                break;
        }
    }
}
