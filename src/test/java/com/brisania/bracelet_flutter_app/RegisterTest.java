/*
 * Drives registration end to end against the fake backend: an existing account is seeded, the
 * splash leads to login and then to the register screen. Asking for a code for the taken number
 * must show the server's refusal as a toast. A new number then gets its SMS code, which is typed
 * back with a name and password. The agreement screen's result ticks the box, and registering
 * returns to login with the number filled in, where the new password logs in.
 */
package com.brisania.bracelet_flutter_app;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.ui.activity.AppStartActivity;
import com.obvifen.ui.activity.LoginActivity;
import com.obvifen.ui.activity.RegisterActivity;
import com.obvifen.ui.activity.UserAgreemetActivity;
import com.obvifen.ui.activity.UserMessageActivity;
import com.obvifen.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register a phone with its SMS code from the login screen, agreeing to the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * TAKEN is seeded as an existing account so its code request is refused; PHONE is never
     * seeded, so it registers.
     */
    private static final String TAKEN = "13700137000";
    private static final String PHONE = "13600136000";
    private static final String PASSWORD = "abcd1234";

    @Test
    public void registerWithTheSmsCodeThenLogIn() {
        AppDriver app = new AppDriver();
        app.backend.addAccount(TAKEN, "taken1");
        // Marked as not the first launch so that the splash leads to LoginActivity, as the next
        // step expects.
        AppPrefs.setFirstLaunch(app.main, false);
        AppStartActivity splash = AppDriver.splash();
        LoginActivity login = AppDriver.next(splash, LoginActivity.class);
        login.findViewById(R.id.register_account_txt).performClick();
        RegisterActivity register = AppDriver.next(login, RegisterActivity.class);
        EditText phone = register.findViewById(R.id.et_register_phone);
        EditText captcha = register.findViewById(R.id.et_register_captcha);

        // A phone already registered: asking for its code shows the server's message.
        AppDriver.until(() -> app.backend.captcha() != null);
        phone.setText(TAKEN);
        // The code request needs the picture code the backend currently holds.
        captcha.setText(app.backend.captcha());
        // Counting toasts first lets the wait below pass only on a toast shown by this click.
        int toasts = ShadowToast.shownToastCount();
        register.findViewById(R.id.tv_register_getcode).performClick();
        // Also waits for a picture code to be held again, since the next request reads a fresh
        // one.
        AppDriver.until(() -> ShadowToast.shownToastCount() > toasts && app.backend.captcha() != null);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        // A new phone: the picture code (a new one) gets the SMS code.
        phone.setText(PHONE);
        captcha.setText(app.backend.captcha());
        register.findViewById(R.id.tv_register_getcode).performClick();
        // The backend's SMS code for PHONE is read back and typed in as if received.
        AppDriver.until(() -> app.backend.code(PHONE) != null);
        ((EditText) register.findViewById(R.id.et_register_code)).setText(app.backend.code(PHONE));
        ((EditText) register.findViewById(R.id.et_register_name)).setText("Han Meimei");
        ((EditText) register.findViewById(R.id.et_register_pwd)).setText(PASSWORD);

        // The agreement link opens the agreement; agreeing ticks the box.
        register.findViewById(R.id.tv_register_agreement).performClick();
        UserAgreemetActivity agreement = AppDriver.next(register, UserAgreemetActivity.class);
        assertEquals(agreement.getString(R.string.agreement), ((TextView) agreement.findViewById(R.id.tv_title_name)).getText().toString());
        agreement.findViewById(R.id.bt_agree).performClick();
        assertTrue(agreement.isFinishing());
        // The agreement screen's result is handed to the register screen by hand, with no data;
        // that result is what ticks the box.
        shadowOf(register).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(), null);
        assertTrue(((CheckBox) register.findViewById(R.id.cb_register_agreement)).isChecked());

        register.findViewById(R.id.bt_register).performClick();
        login = AppDriver.next(register, LoginActivity.class);
        assertEquals(register.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        // Back at login with the number filled in, the new password logs in.
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.et_login_user)).getText().toString());
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(PASSWORD);
        login.findViewById(R.id.bt_login).performClick();
        // Opening UserMessageActivity after login is the last check of the flow.
        AppDriver.next(login, UserMessageActivity.class);
    }
}
