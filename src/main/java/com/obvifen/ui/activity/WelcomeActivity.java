/*
 * Runs a first-launch guide of three full-screen image pages in a ViewPager, with a row of dot
 * indicators that follows the current page. initViewPager builds the pages and has to run before
 * initPoint, which sizes the dot array from the page list. When a page is selected, its dot is
 * highlighted and the enter button is shown only on the last page. Enter opens LoginActivity and
 * closes this screen. Umeng page and session tracking is started and stopped in onResume and
 * onPause.
 */
package com.obvifen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obvifen.R;
import com.obvifen.ui.adapter.GuidePageAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：开机向导页
 */
public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /*定义ViewPager对象*/
    private ViewPager vp;
    /*定义一个ArrayList来存放View*/
    private List<View> viewList;

    /*定义底部小圆点（即图片展示的ImageView数组）*/
    private ImageView[] ivPointArray;
    /*小圆点*/
    private ImageView iv_point;

    /**
     * Page backgrounds; their count sets the number of pages and dots and which index counts as
     * the last page.
     */
    private int[] imageIdArray;

    private TextView enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        enter = (TextView) findViewById(R.id.enter);
        /* 点进入时跳转 */
        this.enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                // Finishing keeps the guide out of the back stack once login is shown.
                finish();
            }
        });
        initViewPager();
        initPoint();
    }

    @Override
    protected void onResume(){
        super.onResume();
        //友盟统计服务
        MobclickAgent.onPageStart(this.getClass().getName());       //统计页面
        MobclickAgent.onResume(this);                            //统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    /*初始化点*/
    private void initPoint() {
        // Indicator views match the page count; they are built and styled here and shown below the pages.
        LinearLayout pointLayout = (LinearLayout) findViewById(R.id.guide_ll_point);
        // One dot per page; for the three pages this gives indexes 0 to 2, which onPageSelected
        // indexes by page position.
        ivPointArray = new ImageView[viewList.size()];
        for (int i = 0; i < viewList.size(); i++) {
            iv_point = new ImageView(this);
            // Each dot is 30 by 30 pixels with a 30-pixel margin on every side, so neighbouring
            // dots sit 60 pixels apart.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(30, 30));
            /*圆点边距*/
            mParams.setMargins(30, 30, 30, 30);
            iv_point.setLayoutParams(mParams);

            ivPointArray[i] = iv_point;
            pointLayout.addView(iv_point);
            //将第一个设为选中状态，其它设为未选中状态
            if (i == 0) {
                ivPointArray[i].setBackgroundResource(R.drawable.image_indicator_focus);
            } else {
                ivPointArray[i].setBackgroundResource(R.drawable.image_indicator);
            }
        }
    }

    /*初始化界面*/
    private void initViewPager() {
        vp = (ViewPager) findViewById(R.id.guide_vp);
        // Adding or removing a resource here changes the page count and moves the enter button to
        // the new last page.
        imageIdArray = new int[]{R.drawable.bg_guide1, R.drawable.bg_guide2, R.drawable.bg_guide3};

        viewList = new ArrayList<View>();

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < imageIdArray.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(mParams);
            imageView.setBackgroundResource(imageIdArray[i]);
            viewList.add(imageView);
        }
        vp.setAdapter(new GuidePageAdapter(viewList));//设置数据
        // This activity receives page changes so the dots and the enter button follow the swipe.
        vp.setOnPageChangeListener(this);
    }

    /*当滑动状态改变*/
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /*当处于当前页时**/
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /*当前切换的页面，或者选择的页面**/
    @Override
    public void onPageSelected(int position) {
        // After the loop only the dot at position is focused; every other dot is reset to the
        // plain indicator.
        for (int i = 0; i < imageIdArray.length; i++) {
            //当前点设为选中状态
            ivPointArray[position].setBackgroundResource(R.drawable.image_indicator_focus);
            //其它点设为未选中状态
            if (position != i) {
                ivPointArray[i].setBackgroundResource(R.drawable.image_indicator);
            }
        }
        // With three pages only position 2 shows the enter button; going back from it hides the
        // button again.
        if (position == imageIdArray.length - 1) {
            enter.setVisibility(View.VISIBLE);
        } else {
            enter.setVisibility(View.GONE);
        }
    }

    // 重写onKeyDown 当物理键盘按下时触发
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event finishes the screen and is consumed; repeats from a held
        // key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
