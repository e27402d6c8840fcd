/*
 * Follows the forgot-password flow: splash, guide and login lead to the reset screen, where an SMS
 * code is requested for a fake-backend account. A wrong code must leave the screen open with the
 * server's field error, and the right code finishes it with a success toast. The new password then
 * logs in and reaches the main screen.
 */
package com.brisania.bracelet_flutter_app;

import android.widget.EditText;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.ui.activity.AppStartActivity;
import com.obvifen.ui.activity.ForgetPasswordActivity;
import com.obvifen.ui.activity.LoginActivity;
import com.obvifen.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Forgot password from the login screen: SMS code, new password, login with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private static final String PHONE = "13800138000";

    @Test
    public void smsCodeChangesThePasswordAndAWrongCodeShowsTheFieldError() {
        AppDriver app = new AppDriver();
        // The account starts with a different password, so the final login proves that the change
        // reached the server.
        app.backend.addAccount(PHONE, "old123").addProperty("fullName", "Li Lei");

        // The patch app as FitPatchService's notification opens it: splash, guide, login.
        AppStartActivity splash = AppDriver.splash();
        WelcomeActivity welcome = AppDriver.next(splash, WelcomeActivity.class);
        welcome.findViewById(R.id.enter).performClick();
        LoginActivity login = AppDriver.next(welcome, LoginActivity.class);
        login.findViewById(R.id.forget_password_txt).performClick();
        ForgetPasswordActivity forget = AppDriver.next(login, ForgetPasswordActivity.class);

        type(forget, R.id.et_login_user, PHONE);
        forget.findViewById(R.id.tv_getcode).performClick();
        TextView getCode = forget.findViewById(R.id.tv_getcode);
        // The get-code button turns into a countdown once the code request succeeds.
        AppDriver.until(() -> getCode.getText().toString().endsWith("秒后重新获取"));
        assertTrue(getCode.getText().toString(), getCode.getText().toString().endsWith("秒后重新获取"));
        // The code that the fake backend sent to this phone.
        String code = app.backend.code(PHONE);

        // A wrong code: the server's field error on verificationcode, the screen stays.
        type(forget, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        type(forget, R.id.et_login_pwd, "new456");
        forget.findViewById(R.id.tv_sure_change).performClick();
        AppDriver.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());

        // Only the code changes; the phone and new password typed earlier stay in their fields.
        type(forget, R.id.et_verification_code, code);
        forget.findViewById(R.id.tv_sure_change).performClick();
        AppDriver.until(forget::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // Back on login: the new password logs in.
        type(login, R.id.et_login_user, PHONE);
        type(login, R.id.et_login_pwd, "new456");
        login.findViewById(R.id.bt_login).performClick();
        AppDriver.next(login, com.obvifen.ui.activity.MainActivity.class);
    }

    /**
     * Sets the field's text directly, with no key events.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
