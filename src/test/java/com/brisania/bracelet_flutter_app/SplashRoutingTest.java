package com.brisania.bracelet_flutter_app;

import android.widget.EditText;

import com.obvifen.R;
import com.obvifen.ui.activity.LoginActivity;
import com.obvifen.ui.activity.WelcomeActivity;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The patch app's splash routes to the guide, to main or to login. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "abc123";

    private static void logIn(LoginActivity login) {
        ((EditText) login.findViewById(R.id.et_login_user)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(PASSWORD);
        login.findViewById(R.id.bt_login).performClick();
        // Waits for main, so every call also proves the login succeeded.
        AppDriver.next(login, com.obvifen.ui.activity.MainActivity.class);
    }

    @Test
    public void firstLaunchShowsTheGuideALiveTokenOpensMainElseLogin() {
        AppDriver app = new AppDriver();
        app.backend.addAccount(PHONE, PASSWORD).addProperty("fullName", "Li Lei");

        WelcomeActivity welcome = AppDriver.next(AppDriver.splash(), WelcomeActivity.class);
        welcome.findViewById(R.id.enter).performClick();
        AppDriver.next(welcome, LoginActivity.class);
        // The second splash skips the guide, already seen, and with no token goes to login.
        logIn(AppDriver.next(AppDriver.splash(), LoginActivity.class));

        // Logged in with an unexpired token: the user is fetched, then main opens.
        LienBaseApplication.getInstance().setUserModel(null);
        AppDriver.next(AppDriver.splash(), com.obvifen.ui.activity.MainActivity.class);
        assertEquals("Li Lei", LienBaseApplication.getInstance().getUserModel().fullName);

        // A week later the token's deadline has passed (the server would still take it): login.
        AppPrefs.setTokenDeadline(app.main, System.currentTimeMillis() - 1);
        logIn(AppDriver.next(AppDriver.splash(), LoginActivity.class));

        // The server no longer takes the token: fetching the user fails, so login.
        app.backend.expireTokens(PHONE);
        // The token's deadline is fresh again after the last login, so only the failed fetch sends
        // this splash to login.
        AppDriver.next(AppDriver.splash(), LoginActivity.class);
    }
}
