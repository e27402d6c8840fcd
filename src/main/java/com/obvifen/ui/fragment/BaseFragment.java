package com.obvifen.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the tab and measure pages: onCreateView builds the page through initView and then wires
 * it in initEvent; onLazyLoad runs once per created view, the first time the page is both created
 * and visible in its ViewPager.
 */
public abstract class BaseFragment extends Fragment {

    protected boolean isViewCreated = false;
    protected boolean isLoaded = false;

    public abstract View initView(LayoutInflater inflater, ViewGroup container);

    public abstract void initEvent();

    public abstract void onLazyLoad();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater, container);
        // initEvent runs before onCreateView returns, so getView() is still null here. It must
        // wire the views kept by initView.
        initEvent();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; lazyLoad then waits until onViewCreated sets
        // isViewCreated.
        lazyLoad();
    }

    private void lazyLoad() {
        if (isViewCreated && getUserVisibleHint() && !isLoaded) {
            // The flag is set first, so a visibility change during onLazyLoad cannot start a
            // second load.
            isLoaded = true;
            onLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        // Clearing both flags makes a recreated view load again when it is next visible.
        isLoaded = false;
    }
}
