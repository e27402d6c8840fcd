/*
 * Logs an account in against the driver's fake backend and follows two rows of the Mine tab. The
 * shop row has to load the storeUrl put into the backend's app info. The feedback form has to
 * refuse empty text without any request, then send written text as a single "FeedBack" system log.
 * The profile fields and storeUrl are set before the splash runs, because the splash and the login
 * read them. The test waits on the user's name before tapping, so the Mine tab's data is there
 * first.
 */
package com.brisania.bracelet_flutter_app;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvifen.R;
import com.obvifen.ui.activity.FeedBackActivity;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.activity.ShopActivity;
import com.obvifen.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab's shop opens the server's store address; the feedback form sends what the user wrote. */
@RunWith(RobolectricTestRunner.class)
public class ShopFeedbackTest {

    /**
     * The same number is the login user, the feedback form's default contact and part of the
     * expected log message.
     */
    private static final String PHONE = "13800138000";

    @Test
    public void shopLoadsTheServersStoreAndFeedbackIsSent() {
        AppDriver app = new AppDriver();
        JsonObject profile = app.backend.addAccount(PHONE, "abc123");
        profile.addProperty("fullName", "Li Lei");
        // The query string is part of the address, so the exact URL check further down also covers
        // it.
        app.backend.appInfo().addProperty("storeUrl", app.backend.url() + "/shop?from=app");
        MainActivity main = AppDriver.logIn(AppDriver.next(AppDriver.splash(), WelcomeActivity.class), PHONE, "abc123");
        main.findViewById(R.id.navigation_mine).performClick();
        TextView name = main.findViewById(R.id.username_msg);
        // The name is filled in after the profile request answers, so the test polls for it rather
        // than reading it right away.
        AppDriver.until(() -> "Li Lei".equals(name.getText().toString()));

        // The store address the splash fetched (/api/app/info) shows the mall row; the shop page loads it.
        View mall = main.findViewById(R.id.ll_mall);
        assertEquals(View.VISIBLE, mall.getVisibility());
        mall.performClick();
        ShopActivity shop = AppDriver.next(main, ShopActivity.class);
        WebView page = shop.findViewById(R.id.wv_shop);
        assertEquals(app.backend.url() + "/shop?from=app", shadowOf(page).getLastLoadedUrl());
        // The shop page has to run with JavaScript on, not just load the address.
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // Feedback: the contact starts as the account's phone; an empty text is refused, a written one is sent.
        main.findViewById(R.id.ll_feedback).performClick();
        FeedBackActivity feedback = AppDriver.next(main, FeedBackActivity.class);
        assertEquals(PHONE, ((EditText) feedback.findViewById(R.id.et_feedback_contact)).getText().toString());
        feedback.findViewById(R.id.bt_feedback_submit).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty_toast), ShadowToast.getTextOfLatestToast());
        // An empty backend log shows that the empty-text check runs on the phone, before anything
        // is sent.
        assertTrue(app.backend.sysLogs().isEmpty());
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("贴片掉了两次");
        feedback.findViewById(R.id.bt_feedback_submit).performClick();
        // The submit button is disabled right after a valid tap, before the server has answered.
        assertFalse(feedback.findViewById(R.id.bt_feedback_submit).isEnabled());
        // The screen finishes only once the send completes, so the success toast and the log are
        // checked after this wait.
        AppDriver.until(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        List<JsonObject> sent = app.backend.sysLogs();
        assertEquals(1, sent.size());
        assertEquals("FeedBack", sent.get(0).get("type").getAsString());
        assertEquals(profile.get("id").getAsString(), sent.get(0).get("userId").getAsString());
        // The message is "contact:" + contact + ";" + text, e.g. "contact:13800138000;贴片掉了两次".
        assertEquals("contact:" + PHONE + ";贴片掉了两次", sent.get(0).get("message").getAsString());
    }
}
