/*
 * Pages a ViewPager through a fixed list of prebuilt views, adding each to the container when
 * shown and removing it when destroyed; each view is its own page key, so isViewFromObject is an
 * identity check.
 */
package com.obvifen.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GuidePageAdapter extends PagerAdapter {
    private List<View> viewList;

    public GuidePageAdapter(List<View> list) {
        this.viewList = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        if (viewList != null) {
            return viewList.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
        // The page is removed by its list position, which matches the view added at that position.
        arg0.removeView(viewList.get(arg1));
    }
}
