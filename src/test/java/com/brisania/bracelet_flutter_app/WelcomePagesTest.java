package com.brisania.bracelet_flutter_app;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.obvifen.R;
import com.obvifen.ui.activity.AppStartActivity;
import com.obvifen.ui.activity.LoginActivity;
import com.obvifen.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The guide's pages, each with its dot; "enter" only on the last page, then login. */
@RunWith(RobolectricTestRunner.class)
public class WelcomePagesTest {

    @Test
    public void swipingToTheLastPageShowsEnterWhichOpensLogin() {
        new AppDriver();
        // First launch: the splash (as FitPatchService's notification opens it) routes to the guide after 2 s.
        AppStartActivity splash = AppDriver.splash();
        WelcomeActivity welcome = AppDriver.next(splash, WelcomeActivity.class);

        ViewPager pages = welcome.findViewById(R.id.guide_vp);
        View enter = welcome.findViewById(R.id.enter);
        LinearLayout dots = welcome.findViewById(R.id.guide_ll_point);
        // Three pages, one dot for each.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // Enter is hidden on the first page.
        assertEquals(View.GONE, enter.getVisibility());

        pages.setCurrentItem(1);
        assertEquals(View.GONE, enter.getVisibility());
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        // Back a page the button goes again; forward it is back.
        pages.setCurrentItem(1);
        assertEquals(View.GONE, enter.getVisibility());
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());

        enter.performClick();
        AppDriver.next(welcome, LoginActivity.class);
        // The guide closes once login is opened.
        assertEquals(true, welcome.isFinishing());
    }
}
