/*
 * Registers an account in two server round trips. getCode checks the phone and the picture
 * captcha, then asks RegisterService for an SMS code. register then checks the code, name,
 * password and agreement box, and submits them. Before either runs, getValue copies the inputs
 * into shared fields, so each check sees what is typed at that moment. A failed code request
 * reloads the captcha, and a successful one starts a 60-second countdown that keeps the code link
 * blocked. Back, the left arrow and a successful registration all open LoginActivity and finish
 * this screen.
 */
package com.obvifen.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.R;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.AsynHttpClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.BasicService;
import com.obvifen.service.ws.ErrorService;
import com.obvifen.service.ws.RegisterService;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;

import java.util.regex.Pattern;

/**
 * 注册界面: phone number, picture captcha (asked for the SMS code), SMS code, name and password,
 * and the user agreement to accept. A registered number goes back to the login screen (which
 * finished itself when it opened this one) with the number filled in.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "RegisterActivity";
    /** Request code of the user agreement screen. */
    public static final int REQUEST_AGREEMENT = 1;

    private ImageView iv_left;
    private TextView tv_title_name;
    private EditText et_phone, et_captcha, et_verification_code, et_name, et_pwd;
    private ImageView iv_captcha;
    private TextView tv_getcode;
    private CheckBox cb_agreement;
    private Button bt_register;

    /**
     * These are snapshots of the inputs, refreshed only by getValue; they stay empty strings until
     * the first button press.
     */
    private String phone = "";
    private String captcha = "";
    private String code = "";
    private String name = "";
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        tv_title_name.setText(R.string.register_title);
        iv_left.setOnClickListener(this);
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);

        et_phone = (EditText) findViewById(R.id.et_register_phone);
        et_captcha = (EditText) findViewById(R.id.et_register_captcha);
        iv_captcha = (ImageView) findViewById(R.id.iv_register_captcha);
        et_verification_code = (EditText) findViewById(R.id.et_register_code);
        tv_getcode = (TextView) findViewById(R.id.tv_register_getcode);
        et_name = (EditText) findViewById(R.id.et_register_name);
        et_pwd = (EditText) findViewById(R.id.et_register_pwd);
        cb_agreement = (CheckBox) findViewById(R.id.cb_register_agreement);
        bt_register = (Button) findViewById(R.id.bt_register);
        iv_captcha.setOnClickListener(this);
        tv_getcode.setOnClickListener(this);
        bt_register.setOnClickListener(this);
        // The agreement opens for a result so it can set the checkbox, while the privacy page
        // below is only shown.
        findViewById(R.id.tv_register_agreement).setOnClickListener(this);
        findViewById(R.id.tv_register_privacy).setOnClickListener(this);
        loadCaptcha();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left) {
            backToLogin();
        } else if (id == R.id.iv_register_captcha) {
            loadCaptcha();
        } else if (id == R.id.tv_register_getcode) {
            getCode();
        } else if (id == R.id.bt_register) {
            register();
        } else if (id == R.id.tv_register_agreement) {
            Intent intent = new Intent(this, UserAgreemetActivity.class);
            intent.putExtra("flag", 0);
            // Started for a result so onActivityResult can set cb_agreement from the answer.
            startActivityForResult(intent, REQUEST_AGREEMENT);
        } else if (id == R.id.tv_register_privacy) {
            Intent intent = new Intent(this, UserAgreemetActivity.class);
            intent.putExtra("flag", 12);
            // A plain start, so nothing here reacts when the privacy page closes.
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Agree checks the box; disagree (or backing out of the agreement) clears it.
        if (requestCode == REQUEST_AGREEMENT) {
            cb_agreement.setChecked(resultCode == Activity.RESULT_OK);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true stops the default back handling; backToLogin opens the login screen
            // instead of just leaving this one.
            backToLogin();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToLogin() {
        // A new LoginActivity is started rather than going back to an existing one, and only then
        // does this screen finish.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /** Fetches a new picture captcha; the server checks the typed text with the SMS code request. */
    private void loadCaptcha() {
        AsynHttpClient.defaultInstance(this).GetBinary(BasicService.URL_PICTURE_CODE, new ResponseCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // decodeByteArray returns null for bytes that are not an image; in that case the
                // previous captcha picture stays on screen.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    iv_captcha.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure(String msg, Throwable error) {
                // A failed load only logs, and tapping the captcha picture starts another try.
                Log.e(TAG, "captcha fail " + msg);
            }
        });
    }

    private void getValue() {
        phone = et_phone.getText().toString().trim();
        captcha = et_captcha.getText().toString().trim();
        code = et_verification_code.getText().toString().trim();
        name = et_name.getText().toString().trim();
        // Unlike the other fields, the password is not trimmed, so a space inside it later fails
        // the letters-and-digits pattern in register.
        password = et_pwd.getText().toString();
    }

    private boolean checkPhone() {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getString(R.string.phonenumber_hint), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Pattern.matches("^1\\d{10}$", phone)) {
            Toast.makeText(this, getString(R.string.input_right_phonenumber), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void getCode() {
        getValue();
        if (!checkPhone()) {
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            Toast.makeText(this, getString(R.string.register_captcha_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        // The link is blocked at once so a second tap cannot send another request while one is
        // pending; the failure path or the countdown's onFinish unblocks it.
        tv_getcode.setClickable(false);
        new RegisterService(this).getRegisterVerifyCode(phone, captcha, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result responseInfo) {
                Log.d(TAG, "验证码获取成功");
                // The timer runs 60000 ms in 100 ms ticks, and onTick shows whole seconds, so each
                // number stays on screen for about ten ticks.
                new TimeCount(60000, 100).start();
            }

            @Override
            public void onFailure(String msg, Throwable error) {
                LogUtil.saveLog(RegisterActivity.class, null, "getRegisterVerifyCode", "fail because of:" + msg);
                showError(msg);
                tv_getcode.setText(R.string.getverficode_again);
                tv_getcode.setClickable(true);
                // A captcha is good for one request.
                et_captcha.setText("");
                loadCaptcha();
            }
        });
    }

    private void register() {
        getValue();
        if (!checkPhone()) {
            return;
        }
        // The checks run in order, and only the first one that fails shows a toast; nothing is
        // sent until all of them pass.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, getString(R.string.register_verification_code), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, getString(R.string.enter_name), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 4 || password.length() > 12) {
            Toast.makeText(this, getString(R.string.input_4_12_phonenumber), Toast.LENGTH_SHORT).show();
        } else if (!Pattern.matches("^[a-zA-Z0-9]{4,12}$", password)) {
            Toast.makeText(this, getString(R.string.password_numbers_letters), Toast.LENGTH_SHORT).show();
        } else if (!cb_agreement.isChecked()) {
            Toast.makeText(this, getString(R.string.register_agreement_toast), Toast.LENGTH_SHORT).show();
        } else {
            // Disabled while the request runs; only onFailure re-enables it, because success
            // leaves the screen.
            bt_register.setEnabled(false);
            new RegisterService(this).register(phone, code, name, password, new ResponseCallback<AsynClient.Result>() {
                @Override
                public void onSuccess(AsynClient.Result responseInfo) {
                    LogUtil.saveLog(RegisterActivity.class, null, "register", "success");
                    Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();
                    // The login screen fills its account field from this number.
                    AppPrefs.setNumber(phone);
                    backToLogin();
                }

                @Override
                public void onFailure(String msg, Throwable error) {
                    LogUtil.saveLog(RegisterActivity.class, null, "register", "fail because of:" + msg);
                    // The button comes back so the user can correct the fields and submit again.
                    bt_register.setEnabled(true);
                    showError(msg);
                }
            });
        }
    }

    /** Server errors come as the JSON error body; anything else (no network, 5xx) is shown as is. */
    private void showError(String msg) {
        try {
            new ErrorService(this).registerError(msg);
        } catch (RuntimeException e) {
            ToastUtils2.showToast(this, msg);
        }
    }

    // 60秒倒计时
    class TimeCount extends CountDownTimer {
        /**
         * Both values go straight to CountDownTimer; getCode passes 60000 and 100.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // This leaves the link in the same text and state as after a failed request, so a new
            // code can be asked for.
            tv_getcode.setText(R.string.getverficode_again);
            tv_getcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The link is blocked again on every tick, so it stays unclickable for the whole
            // countdown.
            tv_getcode.setClickable(false);
            // Integer division truncates the time left: 59950 ms shows 59.
            tv_getcode.setText("" + millisUntilFinished / 1000 + getString(R.string.getverficode_again_time));
        }
    }
}
