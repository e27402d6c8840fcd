/*
 * Applies fixed colors, back icons and login button backgrounds to views. It also starts a screen
 * whose class name comes from stored settings and posts events on the default EventBus. Color
 * strings go through Color.parseColor, which throws IllegalArgumentException on text it cannot
 * read.
 */
package com.obvifen.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.sdk.constants.NorvoTixConstant;
import com.norvotix.sdk.eventbus.NorvoTixTestEndStatus;
import com.obvifen.R;
import com.obvifen.event.PageEvent;
import com.obvifen.ui.component.LienBaseApplication;

import org.greenrobot.eventbus.EventBus;

public class ViewStyleUtils {

    public static String primaryColor = "#0088EB";
    /**
     * These fields are public and mutable, so applyAccentTextColor reads accentColor at call time
     * and picks up any change.
     */
    public static String accentColor = "#FA9026";

    public static void applyTitleStyle(View titleContainer, ImageView back_img, TextView title) {
        titleContainer.setBackgroundColor(Color.parseColor("#008dec"));
        back_img.setImageResource(NorvoTixConstant.TITLE_WHITE_BG_BACK_RES_BLACK);

        title.setTextColor(Color.parseColor("#ffffff"));
    }

    public static void applyTitleStyleDual(View titleContainer, ImageView back_img, TextView title, TextView title_next) {
        titleContainer.setBackgroundColor(Color.parseColor("#008dec"));
        back_img.setImageResource(NorvoTixConstant.TITLE_WHITE_BG_BACK_RES_BLACK);
        title.setTextColor(Color.parseColor("#ffffff"));
        title_next.setTextColor(Color.parseColor("#ffffff"));
    }

    public static void applyLoginButtonBackground(Button button) {
        button.setBackgroundResource(R.drawable.norvotix_bt_login_selector);
    }

    public static void applyLoginTextBackground(TextView text) {
        text.setBackgroundResource(R.drawable.norvotix_bt_login_selector);
    }

    public static void applyAccentTextColor(TextView textView) {
        textView.setTextColor(Color.parseColor(accentColor));
    }

    public static void launchActivityWithEvent(Activity currentActivity, int page) {
        try {
            // The class name of the activity to open is read from the stored settings
            String backActivity = AppPrefs.getBleConfig(LienBaseApplication.getApplicationContext());
            // If the stored name does not resolve to a class, the stack trace is printed and no
            // activity starts, but the PageEvent below is still posted.
            Intent intent = new Intent(currentActivity, Class.forName(backActivity));
            currentActivity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Posted after startActivity returns, carrying page to subscribers on the default bus.
        EventBus.getDefault().post(new PageEvent(page));
    }

    public static void postTestEndEvent(int result) {
        EventBus.getDefault().post(new NorvoTixTestEndStatus(1));
    }
}
