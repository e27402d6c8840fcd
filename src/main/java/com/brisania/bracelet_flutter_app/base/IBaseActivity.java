/*
 * Base FragmentActivity that runs a fixed setup sequence in onCreate and undoes it in onDestroy,
 * driven by the IBaseImpl hooks a subclass supplies. Creation hides the soft keyboard, calls
 * beforeSetContentView and sets the getLayoutResId layout. It then registers with EventBus if
 * enabled, binds ButterKnife views and applies the optional ImmersionBar and status bar hooks.
 * Last come beforeInitView and initView. A touch hook can hide the keyboard when a tap lands
 * outside the focused EditText, and each lifecycle step is logged with the subclass name.
 */
package com.brisania.bracelet_flutter_app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brisania.bracelet_flutter_app.utils.LogUtils;
import com.brisania.bracelet_flutter_app.utils.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;

import org.simple.eventbus.EventBus;

public abstract class IBaseActivity extends FragmentActivity implements IBaseImpl {

    /**
     * This holds the runtime subclass's simple name, not IBaseActivity, so log lines name the
     * concrete screen.
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected ImmersionBar mImmersionBar;
    protected Context mContext;
    protected Unbinder mUnbinder;

    /**
     * 初始化沉浸式
     * Init immersion bar.
     */
    protected void initImmersionBar() {
        //设置共同沉浸式样式
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.navigationBarEnable(false);
        mImmersionBar.navigationBarWithKitkatEnable(false);
        mImmersionBar.init();
    }

    /**
     * 初始化白色状态栏
     */
    protected void initWhiteStatusBar() {
        // mImmersionBar is assigned only in initImmersionBar, so that must run first or this call
        // dereferences null.
        mImmersionBar.statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void beforeSetContentView() {
    }

    @Override
    public void beforeInitView() {
    }

    /**
     * 是否使用沉浸式
     *
     * @return use immersionBar
     */
    protected abstract boolean isImmersionBarEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //打印Log
        LogUtils.d(TAG + "--onCreate()——savedInstanceState——" + savedInstanceState);
        //默认隐藏软键盘
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //赋值
        this.mContext = this;
        //初始化
        beforeSetContentView();
        //布局文件
        setContentView(getLayoutResId());
        //注册EventBus
        if (isEventBusEnable()) {
            EventBus.getDefault().register(this);
        }
        //初始化ButterKnife
        this.mUnbinder = ButterKnife.bind(this);
        //初始化沉浸式
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
        if (isStatusBarUtil()) {
            initStatusBarUtil();
        }
        // These two hooks run after the layout is set and the views are bound, so subclasses can
        // use bound views inside them.
        beforeInitView();
        initView(savedInstanceState);
    }


    /**
     * 是否显示键盘
     *
     * @return 是否显示键盘
     */
    protected boolean isShowKeyboard() {
        return false;
    }

    /**
     * 修改点击编辑框以外的隐藏键盘
     *
     * @param ev 触摸事件
     * @return 事件捕获情况
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked, and only when a subclass overrides isShowKeyboard to
        // return true. The event always goes on to super afterwards, so views still receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShowKeyboard()) {
                if (isShouldHideKeyboard(v, ev)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否需要隐藏键盘
     *
     * @param v     获得的焦点view
     * @param event 点击事件
     * @return 是否需要隐藏键盘
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Example: an EditText at window position left 100, top 200, sized 300 by 50, spans x
        // 100..400 and y 200..250. A tap at (150, 220) is inside and returns false; a tap at (50,
        // 220) returns true. The bounds are strict, so a tap exactly on an edge counts as outside.
        // A null or non-EditText focus returns false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d(TAG + "--onStart()——");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG + "--onResume()——");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG + "--onPause()——");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(TAG + "--onStop()——");
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG + "--onDestroy()——");
        // This unregisters before super.onDestroy using the same isEventBusEnable check as
        // registration, so that method must return the same value for the whole life of the
        // activity.
        if (isEventBusEnable()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (ToastUtils.myToast != null) {
            // This drops the static toast reference held by ToastUtils when this activity is
            // destroyed.
            ToastUtils.myToast = null;
        }
        if (mUnbinder != null)
            mUnbinder.unbind();
        this.mContext = null;
    }

    /*
     * 1.沉浸式状态栏.
     */
    protected boolean isStatusBarUtil() {
        return false;
    }

    /*
     * 2.状态栏设置为白色文字
     */
    protected void initStatusBarUtil() {

    }

}
