/*
 * Base Fragment that inflates its layout in onCreateView, binds it with ButterKnife, optionally
 * registers with EventBus and then runs the beforeInitView and initView hooks. Visibility from
 * show/hide switching and from a ViewPager's user-visible hint both go into onVisibleChanged. That
 * method records that a visibility callback happened and, when the view is flagged as loaded,
 * calls lazyLoad to clear the first-show flag. A fragment alone in its FragmentManager gets one
 * initial onVisibleChanged(true) from onCreateView if no callback came earlier. The view binding
 * and the EventBus registration end in onDestroyView.
 */
package com.brisania.bracelet_flutter_app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brisania.bracelet_flutter_app.utils.LogUtils;
import com.gyf.immersionbar.ImmersionBar;

import org.simple.eventbus.EventBus;

/**
 * <pre>
 *     desc   : Fragment基类
 * </pre>
 */
public abstract class IBaseFragment extends Fragment implements IBaseImpl {

    protected final String TAG = this.getClass().getSimpleName();
    protected Context mContext;
    protected ImmersionBar mImmersionBar;

    protected View rootView;
    protected Unbinder mUnbinder;

    //Fragment的View加载完毕的标记
    protected boolean mIsViewLoaded;
    //Fragment是否首次显示的标记
    protected boolean mIsFirstShow;

    /**
     * FragmentManager中承载的Fragment不超过一个时，认为当前fragment是SingleFragment
     */
    protected boolean isSingleFragment() {
        // getFragmentManager can return null, and a null manager or list counts as zero fragments.
        // Example: zero or one fragment returns true; two returns false.
        FragmentManager manager = getFragmentManager();
        int fragments = manager == null || manager.getFragments() == null
                ? 0 : manager.getFragments().size();
        LogUtils.d(TAG + "——FragmentManager承载Fragment数量:" + fragments);
        return fragments <= 1;
    }

    /**
     * 标识Fragment的onVisibleChanged()是否被执行过
     */
    protected boolean mIsVisibleChanged = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtils.d(TAG + "——onAttach()");
        this.mContext = context;
        // This is reset on every attach, so a re-attached fragment counts as first shown again
        // until lazyLoad clears the flag.
        mIsFirstShow = true;
    }

    @Override
    public void beforeSetContentView() {

    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.d(TAG + "——onSaveInstanceState()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG + "——onCreate()--savedInstanceState--" + savedInstanceState);
    }

    /**
     * 是否使用沉浸式
     *
     * @return use ImmersionBar
     */
    protected abstract boolean isImmersionBarEnabled();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG + "——onCreateView()——savedInstanceState——" + savedInstanceState);
        //初始化
        beforeSetContentView();
        //布局文件
        rootView = inflater.inflate(getLayoutResId(), container, false);
        //初始化ButterKnife
        mUnbinder = ButterKnife.bind(this, rootView);
        //EventBus
        if (isEventBusEnable()) {
            // Registration happens each time the view is created, and the matching unregister is
            // in onDestroyView, so the pair stays balanced when the view is recreated.
            EventBus.getDefault().register(this);
        }
        beforeInitView();
        initView(savedInstanceState);
        // This is skipped when onHiddenChanged or setUserVisibleHint has already reported
        // visibility, so the first visible call is not doubled. For a single fragment that is not
        // hidden, the last condition is true and onVisibleChanged(true) fires.
        if (isSingleFragment() && !mIsVisibleChanged && (getUserVisibleHint() || isVisible() || !isHidden())) {
            onVisibleChanged(true);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.d(TAG + "——onViewCreated()——savedInstanceState——" + savedInstanceState);
        //初始化沉浸式
        if (isImmersionBarEnabled()) {
            // This runs after onCreateView has returned the root view, so the bar is set up for a
            // fragment whose view already exists.
            initImmersionBar();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d(TAG + "——onActivityCreated()——savedInstanceState——" + savedInstanceState);
        // A non-null state means the fragment is being rebuilt from saved state; both branches
        // only log.
        if (savedInstanceState != null) {
            LogUtils.d(TAG + "——onActivityCreated()——程序被系统回收,需要重新登录");
        } else {
            LogUtils.d(TAG + "——onActivityCreated()——5——");
        }
    }

    /**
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
        // mImmersionBar is set only in initImmersionBar, which runs only when
        // isImmersionBarEnabled is true, so this depends on that having happened.
        mImmersionBar.statusBarDarkFont(true, 0.2f).init();
    }

    /**
     * 用于通过show()/hide()切换的Fragment
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden is inverted so that onVisibleChanged always receives true for visible.
        onVisibleChanged(!hidden);
    }

    /**
     * 用于ViewPager中的Fragment
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onVisibleChanged(isVisibleToUser);
    }

    protected void onVisibleChanged(boolean isVisibleToUser) {
        // The flag is set before the check, so the initial call from onCreateView is suppressed
        // even when the view is not yet flagged as loaded.
        mIsVisibleChanged = true;

        if (isVisibleToUser && mIsViewLoaded) {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        // Only the first visible call with a loaded view changes state; later calls find
        // mIsFirstShow already false.
        if (mIsFirstShow && mIsViewLoaded) {
            mIsFirstShow = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(TAG + "——IBaseFragment--onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG + "——IBaseFragment--onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(TAG + "——IBaseFragment--onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(TAG + "IBaseFragment--onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d(TAG + "——IBaseFragment--onDestroyView()");
        // The view binding and the EventBus registration made in onCreateView both end here.
        if (isEventBusEnable()) {
            // This undoes the registration made in onCreateView for the same view instance, using
            // the same isEventBusEnable check.
            EventBus.getDefault().unregister(this);
        }
        if (mUnbinder != null)
            mUnbinder.unbind();
    }

    @Override
    public void onDestroy() {
        if (isEventBusEnable()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        LogUtils.d(TAG + "——IBaseFragment--onDestroy()");
    }

}
