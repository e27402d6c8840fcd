/*
 * Runs a returning user from the splash to the login screen against the fake backend. It first
 * checks that a tap without a password sends nothing and that a wrong password shows the server's
 * message after exactly one login call. It then logs in with the right password and checks that
 * the profile form opens with userFlag "2", and that the token, account id, login flag and a
 * deadline one week ahead are stored.
 */
package com.brisania.bracelet_flutter_app;

import android.view.View;
import android.widget.EditText;

import com.obvifen.R;
import com.obvifen.ui.activity.AppStartActivity;
import com.obvifen.ui.activity.LoginActivity;
import com.obvifen.ui.activity.UserMessageActivity;
import com.obvifen.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Login stores the token, account and deadline and opens the profile form for a nameless profile. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String PHONE = "13900139000";
    private static final String PASSWORD = "pass1234";

    @Test
    public void loginStoresTheTokenAndAsksANamelessUserForTheProfile() {
        AppDriver app = new AppDriver();
        // The account's id from the fake backend, compared later with the id the app stores after
        // a successful login.
        long id = app.backend.addAccount(PHONE, PASSWORD).get("id").getAsLong();
        // A returning user who has seen the guide: the splash routes to login.
        AppPrefs.setFirstLaunch(app.main, false);
        AppStartActivity splash = AppDriver.splash();
        LoginActivity login = AppDriver.next(splash, LoginActivity.class);
        EditText user = login.findViewById(R.id.et_login_user);
        EditText password = login.findViewById(R.id.et_login_pwd);
        View button = login.findViewById(R.id.bt_login);

        // No password yet: the button is off and a tap sends nothing.
        user.setText(PHONE);
        assertFalse(button.isClickable());
        button.performClick();

        // A wrong password: the server's message.
        password.setText("wrong99");
        assertTrue(button.isClickable());
        // Taking the toast count before the tap makes the wait end only on a toast shown after it,
        // not on an earlier one.
        int toasts = ShadowToast.shownToastCount();
        button.performClick();
        AppDriver.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // Exactly one login call here also shows that the tap on the unclickable button reached no
        // server.
        assertEquals(1, app.backend.calls().stream().filter(c -> c.startsWith("POST /login")).count());

        password.setText(PASSWORD);
        long before = System.currentTimeMillis();
        button.performClick();
        UserMessageActivity profile = AppDriver.next(login, UserMessageActivity.class);
        assertEquals("2", profile.getIntent().getStringExtra("userFlag"));
        assertFalse(AppPrefs.getToken(app.main).isEmpty());
        assertEquals(String.valueOf(id), AppPrefs.getAccountId(app.main));
        // One week is 7 × 24 × 3600 × 1000 = 604,800,000 ms. The deadline must lie between the
        // time before the tap plus a week and the time now plus a week, so the app may compute it
        // at any moment in between.
        long week = 7 * 24 * 3600 * 1000L;
        assertTrue(AppPrefs.getTokenDeadline(app.main) >= before + week
                && AppPrefs.getTokenDeadline(app.main) <= System.currentTimeMillis() + week);
        assertTrue(AppPrefs.isLoggedIn(app.main));
    }
}
