package com.obvifen.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments. The fragments get setUserVisibleHint calls, which
 * BaseFragment uses for its lazy load.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        // With this behaviour the pager calls setUserVisibleHint as pages change, which the
        // fragments' lazy load relies on.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager. getItem expects a position inside the list.
        return fragmentList == null ? 0 : fragmentList.size();
    }
}
