/*
 * Lets a user reset a forgotten password with a phone number, a verification code and a new
 * password. Clicking the code button validates the phone and requests a code; on success a
 * 60-second countdown keeps the button busy. Clicking the confirm button validates all three
 * inputs and sends the change request. Both actions first copy the inputs into the shared phone,
 * code and newPassword fields through getValue, so each request uses the text as it was at the
 * click. Text watchers on the phone and password fields cap their length, toggle the clear icon
 * and strip spaces while the user types.
 */
package com.obvifen.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.R;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.ErrorService;
import com.obvifen.service.ws.ForgetPasswordService;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.ToastUtils2;
import com.obvifen.utils.ViewStyleUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "ForgetPasswordActivity";

    // title
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_title_name, tv_right;

    // 控件变量
    private EditText et_login_user, et_verification_code, et_login_pwd;
    private ImageView iv_del; // 删除用户
    TextView tv_getcode;// 获取验证码
    private ImageView iv_pwd_show_hide;// 显示密码
    private TextView tv_sure_change;

    // 是否为空的标志
    private boolean isUserNameEmpty = true;
    private boolean isVerifiy_codeEmpty = true;
    private boolean isPWDEmpty = true;
    /**
     * Tracks which transformation the password field currently uses; onClick flips it together
     * with the eye icon, so the flag and the icon always change as a pair.
     */
    private boolean isPWDShow = false; // 是否显示密码

    /**
     * These three fields are filled by getValue at the start of getCode and getChange, and stay
     * empty strings until the first click.
     */
    private String phone = ""; // 手机号
    private String code = "";
    private String newPassword = "";

    // 计时变量
    private TimeCount time = new TimeCount(60000, 100);

    /**
     * Matches the 11 characters required by the phone pattern "^1\d{10}$" in getCode and
     * getChange, so typing can never produce a longer number than validation accepts.
     */
    private int NUMBER_MAX_LEN = 11;
    /**
     * Same upper bound as the 4 to 12 length check in getChange.
     */
    private int PWD_MAX_LEN = 12; // 用户密码最大限制字符

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_layout);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName()); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    /**
     * Only the phone and password fields get watchers here, so the verification code text is read
     * only when a button is clicked.
     */
    private void init() {
        initTitleBar();
        tv_sure_change = (TextView) findViewById(R.id.tv_sure_change);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        et_login_user = (EditText) findViewById(R.id.et_login_user);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        iv_pwd_show_hide = (ImageView) findViewById(R.id.iv_pwd_show_hide);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        tv_getcode.setOnClickListener(this);
        tv_sure_change.setOnClickListener(this);
        iv_pwd_show_hide.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        // 忘记密码——重置密码
        et_login_user.addTextChangedListener(new PhoneEditChangedListener());// 用户名
        et_login_pwd.addTextChangedListener(new PWDEditChangedListener());
    }

    /**
     * The right-hand icon is hidden and the title text is set before the shared title styling is
     * applied.
     */
    private void initTitleBar() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_title_name.setText(R.string.title_forget_pwd);
        iv_left.setOnClickListener(this);
        iv_right.setVisibility(View.GONE);
        ViewStyleUtils.applyTitleStyle(findViewById(R.id.fg_title_layout), iv_left, tv_title_name);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left) {// 返回键
            finish();
        } else if (id == R.id.tv_getcode) {// 获取验证码
            getCode();
        } else if (id == R.id.tv_sure_change) {// 确认修改
            getChange();
        } else if (id == R.id.iv_pwd_show_hide) {
            // PasswordTransformationMethod masks the characters and
            // HideReturnsTransformationMethod shows them as typed; after either branch the cursor
            // is put back at the end of the text.
            if (isPWDShow) {
                et_login_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_pwd_show_hide.setImageResource(R.drawable.pwd_hide);
                isPWDShow = false;
            } else {
                et_login_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_pwd_show_hide.setImageResource(R.drawable.pwd_visible);
                isPWDShow = true;
            }
            // 光标置于输入文本字符末尾
            et_login_pwd.setSelection(et_login_pwd.getText().length());
        } else if (id == R.id.iv_del) {// 删除用户
            et_login_user.setText("");
        }
    }

    /**
     * Copies the raw text without trimming, so a phone number with a surrounding space fails the
     * phone pattern later.
     */
    public void getValue() {
        phone = et_login_user.getText().toString();
        code = et_verification_code.getText().toString();
        newPassword = et_login_pwd.getText().toString();
    }

    /**
     * The empty check comes first so an empty field gets the hint toast. Otherwise "^1\d{10}$"
     * needs exactly 11 digits starting with 1: "13800000000" passes, while "1380000000" (10
     * digits) or "23800000000" gets the invalid-number toast.
     */
    private void getCode() {

        getValue();

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getString(R.string.phonenumber_hint), Toast.LENGTH_SHORT).show();
        } else if (!Pattern.matches("^1\\d{10}$", phone)) {
            Toast.makeText(this, getString(R.string.input_right_phonenumber), Toast.LENGTH_SHORT).show();
        } else {
            getVerifyCode();
        }
    }

    /**
     * Checks run in a fixed order and only the first failing one shows a toast. For example, "abc"
     * fails the length test, "abc_12" passes the length test but fails the letters-and-digits
     * pattern, and the code is checked last, so an empty code is reported only once phone and
     * password are valid.
     */
    private void getChange() {

        getValue();

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getString(R.string.phonenumber_hint), Toast.LENGTH_SHORT).show();
        } else if (!Pattern.matches("^1\\d{10}$", phone)) {
            Toast.makeText(this, getString(R.string.input_right_phonenumber), Toast.LENGTH_SHORT).show();
        } else if (newPassword.length() < 4 || newPassword.length() > 12) {
            Toast.makeText(this, getString(R.string.input_4_12_phonenumber), Toast.LENGTH_SHORT).show();
        } else if (!Pattern.matches("^[a-zA-Z0-9]{4,12}$", newPassword)) {
            Toast.makeText(this, getString(R.string.password_numbers_letters), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, getString(R.string.register_verification_code), Toast.LENGTH_SHORT).show();
        } else {
            changePassword();
        }
    }

    /**
     * The request is asynchronous. onSuccess starts the countdown, and onFailure shows the server
     * message and re-enables the button at once with the retry text.
     */
    private void getVerifyCode() {
        String phoneNum = et_login_user.getText().toString();
        // Offline the request only shows a toast and never answers, so the button stays usable.
        tv_getcode.setClickable(!NetworkUtils.isNetworkAvailable());
        ForgetPasswordService forgetPasswordService = new ForgetPasswordService(this);
        forgetPasswordService.getForgetPasswordVerifyCode(phoneNum, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result responseInfo) {
                Log.d(TAG, "验证码获取成功");
                // A new timer runs for 60000 ms with a tick every 100 ms, so the shown seconds
                // change within a tenth of a second of each whole-second boundary.
                TimeCount time = new TimeCount(60000, 100);// 构造CountDownTimer对象
                time.start();// 开始计时
            }

            @Override
            public void onFailure(String msg, Throwable error) {
                LogUtil.saveLog(ForgetPasswordActivity.class, null, "getVerifyCode", "fail because of:" + msg);
                ToastUtils2.showToast(ForgetPasswordActivity.this, msg);

                tv_getcode.setText(R.string.getverficode_again);
                tv_getcode.setClickable(true);
            }
        });

    }

    /**
     * Sends the values captured by getValue in getChange. On success the activity finishes,
     * returning the user to the previous screen; on failure, ErrorService decides how the message
     * is presented.
     */
    private void changePassword() {
        ForgetPasswordService forgetPasswordService = new ForgetPasswordService(this);
        forgetPasswordService.changePassword(phone, code, newPassword, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result responseInfo) {
                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.change_success), Toast.LENGTH_SHORT).show();
                ForgetPasswordActivity.this.finish();
            }

            @Override
            public void onFailure(String msg, Throwable error) {
                LogUtil.saveLog(ForgetPasswordActivity.class, null, "changePassword", "fail because of:" + msg);
                new ErrorService(ForgetPasswordActivity.this).forgetPasswordError(msg);
            }
        });
    }

    // 60秒倒计时
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        /**
         * When the countdown ends, onFinish restores the retry text and makes the button clickable
         * again.
         */
        @Override
        public void onFinish() { // 计时完毕时触发
            tv_getcode.setText(R.string.getverficode_again);
            tv_getcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // tv_getcode is already made unclickable when the request is sent; each tick keeps it
            // that way until the countdown finishes.
            tv_getcode.setClickable(false);
            // The integer division truncates, so 59950 ms shows "59" and the final ticks under
            // 1000 ms show "0" before onFinish replaces the text.
            tv_getcode.setText("" + millisUntilFinished / 1000 +  getString(R.string.getverficode_again_time));
        }
    }

    private void updateSureButtonBg() {
        if (isUserNameEmpty || isVerifiy_codeEmpty || isPWDEmpty) {
            tv_sure_change.setClickable(false);
        } else {
            tv_sure_change.setClickable(true);
        }
    }

    /**
     * Limits the phone field to NUMBER_MAX_LEN characters and keeps the clear icon in step with
     * whether the field has text.
     */
    class PhoneEditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * The length test uses the trimmed text. Pasting "138000000001" (12 characters) keeps the
         * first 11, shows a throttled toast and moves the cursor to the end. The setText call
         * triggers this watcher again, but the new length is at most 11, so it does not loop.
         */
        @Override
        public void onTextChanged(CharSequence cs, int arg1, int start, int cou) {
            String editable = et_login_user.getText().toString().trim();
            int len = editable.length();

            if (len > NUMBER_MAX_LEN) {
                ToastUtils2.showToastThrottled(ForgetPasswordActivity.this, getString(R.string.input_too_much));
                String newStr = editable.substring(0, NUMBER_MAX_LEN);
                et_login_user.setText(newStr);
                et_login_user.setSelection(newStr.length());
            }
        }

        /**
         * Also runs after the clear icon empties the field, which hides the icon again.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // 删除图片的显示 隐藏
            if (TextUtils.isEmpty(et_login_user.getText().toString())) {
                iv_del.setVisibility(View.GONE);
            } else {
                iv_del.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caps the password at PWD_MAX_LEN characters and removes any space the user types or pastes.
     */
    class PWDEditChangedListener implements TextWatcher {
        private CharSequence temp;// 监听前的文本

        /**
         * Works like the phone watcher: trimmed text longer than 12 characters is cut to 12, with
         * a throttled toast and the cursor moved to the end.
         */
        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            String editable = et_login_pwd.getText().toString().trim();

            int len = editable.length();

            if (len > PWD_MAX_LEN) {
                ToastUtils2.showToastThrottled(ForgetPasswordActivity.this, getString(R.string.input_too_much));
                String newStr = editable.substring(0, PWD_MAX_LEN);
                et_login_pwd.setText(newStr);
                et_login_pwd.setSelection(newStr.length());
            }

        }

        /**
         * Splitting on " " and joining the pieces removes every space, for example "ab cd "
         * becomes "abcd". The setText call runs this watcher again, and that second pass finds no
         * space and stops.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().contains(" ")) {
                String[] str = s.toString().split(" ");
                String str1 = "";
                for (int i = 0; i < str.length; i++) {
                    str1 += str[i];
                }
                et_login_pwd.setText(str1);
                et_login_pwd.setSelection(str1.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

    }

    class VerifyCodeEditTextChange implements TextWatcher {
        CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (TextUtils.isEmpty(et_verification_code.getText().toString())) {

                isVerifiy_codeEmpty = true;
                tv_sure_change.setEnabled(false);
            } else {
                isVerifiy_codeEmpty = false;
                tv_sure_change.setEnabled(true);
            }
            updateSureButtonBg();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

}
