/*
 * Drives the sign-in screen: two text watchers cap the account at 11 characters and the password
 * at 12, strip spaces from the password, and make the login button clickable only when both fields
 * hold text. A tap on login caches the typed account, shows a loading dialog and calls
 * LoginService. On success it stores the token, its absolute deadline, the account id, code and
 * user limit in AppPrefs, then getUser_2 fetches the profile, stores it in the application,
 * derives the VIP flag and opens the next screen. A global layout listener on the decor view
 * scrolls the root layout so the password field stays above the soft keyboard.
 */
package com.obvifen.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvifen.R;
import com.obvifen.model.LoginResultModel;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.ErrorService;
import com.obvifen.service.ws.LoginService;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.LoadingDialog;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.HintTextStyler;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.NetworkUtils;
import com.obvifen.utils.ToastUtils2;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts both as the click listener for the five tappable views and as the global layout listener on
 * the decor view.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private final String TAG = "LoginActivity";
    private Button bt_login;

    private EditText et_login_user, et_login_pwd;
    private TextView forget_password_txt, register_account_txt;
    ArrayList<UserModel> userList = new ArrayList<>();
    int code;

    /**
     * 整个视图布局
     */
    private LinearLayout ll_root;

    /**
     * 登陆输入框容器
     */
    private ScrollView sv;

    /**
     * app logo
     */
    private ImageView iv_logo;

    /**
     * 根视图
     */
    private View rootView;


    private ImageView iv_pwd_show_hide, iv_del;


    /**
     * Starts false, so the first tap on the eye icon switches the password to plain text.
     */
    private boolean isPWDShow = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must follow setContentView, because init looks up views from activity_login and
        // pre-fills the account field.
        init();
        code=11;
        // Request permission
        String[] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,

        };
        requestPermission(permissions, 2);

        checkAppForUpdate();

        int threshold = Math.round(QMUIDisplayHelper.dp2px(this, 100));


        rootView = this.getWindow().getDecorView();
        // From here every layout pass calls onGlobalLayout, which is how the keyboard opening and
        // closing is detected; rootView must be assigned first because onGlobalLayout reads it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume are reported to Umeng analytics under the class name, paired with
        // the end and pause calls in onPause.
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    /**
     * Parses a hex string two characters per byte; for example "0aff" gives 0x0a then 0xff. A
     * trailing odd character is dropped by the integer halving, and a non-hex pair throws
     * NumberFormatException.
     */
    byte[] change(String kk) {
        byte[] result = new byte[kk.length() / 2];
        int i;
        for (i = 0; i < kk.length() / 2; i++) {
            result[i] = (byte) (Integer.parseInt(kk.substring(i * 2, i * 2 + 2), 16) & 0xff);
        }
        return result;

    }

    /**
     * Binds the views, styles both hints in gray_6 at size 16, wires the click listeners and
     * watchers, and marks the first launch as done.
     */
    private void init() {
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        sv = (ScrollView) findViewById(R.id.sv);

        et_login_user = (EditText) findViewById(R.id.et_login_user);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        bt_login = findViewById(R.id.bt_login);
        forget_password_txt = findViewById(R.id.forget_password_txt);
        register_account_txt = findViewById(R.id.register_account_txt);
        iv_pwd_show_hide = findViewById(R.id.iv_pwd_show_hide);
        iv_del = findViewById(R.id.iv_del);

        et_login_user.setHighlightColor(getResources().getColor(R.color.gray_6));
        et_login_pwd.setHighlightColor(getResources().getColor(R.color.gray_6));

        HintTextStyler styleHelper = new HintTextStyler(et_login_user, getResources().getColor(R.color.gray_6), 16);
        HintTextStyler styleHelper_pwd = new HintTextStyler(et_login_pwd, getResources().getColor(R.color.gray_6), 16);

        styleHelper.applyHintStyle();
        styleHelper_pwd.applyHintStyle();

        bt_login.setOnClickListener(this);
        forget_password_txt.setOnClickListener(this);
        register_account_txt.setOnClickListener(this);
        iv_pwd_show_hide.setOnClickListener(this);
        iv_del.setOnClickListener(this);

        AppPrefs.setFirstLaunch(this, false);

        // The watchers are attached before the saved account is set below, so that setText runs
        // the account watcher, which shows the delete icon and updates the login button.
        et_login_user.addTextChangedListener(new PhoneEditChangedListener());
        et_login_pwd.addTextChangedListener(new PWDEditChangedListener());

        // Restores the account that login() cached on its last attempt and puts the cursor at its
        // end.
        String number = AppPrefs.getNumber();
        if (!TextUtils.isEmpty(number)) {
            et_login_user.setText(number);
            et_login_user.setSelection(number.length());
        }


        // Returns an empty replacement when the incoming text is empty and null, meaning accept
        // unchanged, otherwise; the length cap comes from PWDEditChangedListener instead.
        InputFilter lengthFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                       int dend) {
                if (TextUtils.isEmpty(source.toString())) {

                    return "";

                }
                return null;
            }
        };

        // setFilters replaces the field's whole filter array rather than adding to it.
        et_login_pwd.setFilters(new InputFilter[]{
                lengthFilter
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_login) {
            login();
        } else if (id == R.id.forget_password_txt) {
            Intent intent_rs = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
            startActivity(intent_rs);


        } else if (id == R.id.register_account_txt) {
            Intent intent_lr = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent_lr);

            // Only the register branch finishes this screen; forgot-password leaves it on the back
            // stack so the user comes back here.
            finish();
        } else if (id == R.id.iv_pwd_show_hide) {
            // Switches between the masking and plain transformations and swaps the eye icon to
            // match.
            if (isPWDShow) {
                et_login_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_pwd_show_hide.setImageResource(R.drawable.pwd_hide);
                isPWDShow = false;
            } else {
                et_login_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_pwd_show_hide.setImageResource(R.drawable.pwd_visible);
                isPWDShow = true;
            }
            // Keeps the cursor at the end of the password after the transformation changes.
            et_login_pwd.setSelection(et_login_pwd.getText().length());
        } else if (id == R.id.iv_del) {
            // Clearing the account runs its watcher, which hides this icon and makes the login
            // button unclickable.
            et_login_user.setText("");
        }
    }

    /**
     * user is set by login() from the account field; userModel is filled by getUser_2 from the
     * profile response.
     */
    String user;
    UserModel userModel;

    private void login() {
        user = et_login_user.getText().toString();
        String password = et_login_pwd.getText().toString();
        Log.d("loginservice====", user);


        // Empty input returns with only a log line and no message to the user.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            Log.e(TAG, "Account or password is empty");
            return;
        }

        AppPrefs.setNumber(user);//在登录前先缓存用户输入的账号


        // Without a network the request is never sent and a toast is shown instead; otherwise the
        // loading dialog stays up until a callback hides it.
        if (NetworkUtils.isNetworkAvailable()) {
            LoadingDialog.createLoadingDialog(this, getString(R.string.logining));
        } else {
            Toast.makeText(this, getString(R.string.neterror_check_appversion_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        new LoginService(LoginActivity.this).login(user, password, new ResponseCallback<AsynClient.Result>() {

            @Override
            public void onSuccess(AsynClient.Result obj) {
                Log.d(TAG, "登录成功");
                LoginResultModel resultModel = obj.convertTo(LoginResultModel.class);


                // expired is treated as a lifetime in seconds and turned into an absolute
                // epoch-millisecond deadline; for example expired 7200 at time T gives T +
                // 7,200,000.
                long deadline = resultModel.expired * 1000L + (new Date()).getTime();
                long accountId = resultModel.accountId;
                int limitUserNum = resultModel.limitUserNum;
                AppPrefs.setTokenDeadline(LoginActivity.this, deadline);
                AppPrefs.setToken(LoginActivity.this, resultModel.token);

                AppPrefs.setAccountId(LoginActivity.this, String.valueOf(accountId));
                // This local shadows the field code, so the value set in onCreate is left
                // untouched.
                int code = resultModel.code;
                AppPrefs.setCode(LoginActivity.this, String.valueOf(code));
                AppPrefs.setLimitUserNum(LoginActivity.this, limitUserNum);

                // The dialog is hidden before the profile request, so no loading indicator shows
                // while getUser_2 runs.
                LoadingDialog.hideLoadingDialog();

                AppPrefs.setLoggedIn(true, LoginActivity.this);
                // Navigation waits on the profile call. If that call fails, the user stays on this
                // screen, is told why, and is no longer marked as logged in.
                getUser_2();




                Log.i(TAG, limitUserNum + ",limitUserNum=" + AppPrefs.getLimitUserNum(LoginActivity.this));
            }

            @Override
            public void onFailure(String message, Throwable throwable) {
                // The failure is written through LogUtil before anything is shown to the user.
                LogUtil.saveLog(LoginActivity.class, null, "login", "fail because of:" + message);

                throwable.printStackTrace();
                // The server's error body ({errorCode, message}) is told to the user by ErrorService;
                // anything else (no network, 5xx) is shown as it is.
                try {
                    new ErrorService(LoginActivity.this).loginError(message);
                } catch (RuntimeException e) {
                    ToastUtils2.showToast(LoginActivity.this, message);
                }
                // The dialog is hidden after the error is shown, on both the ErrorService path and
                // the fallback toast path.
                LoadingDialog.hideLoadingDialog();
            }
        });
    }

    /**
     * Called from the login success callback; on success it picks the next screen and finishes
     * this one.
     */
    final void getUser_2() {

        new UserService(LoginActivity.this).getUserByAccountId(new ResponseCallback<AsynClient.Result>() {

            @Override
            public void onSuccess(AsynClient.Result result) {
                Log.d(TAG, "获取用户信息成功");
                userModel = result.convertTo(UserModel.class);
                LienBaseApplication.getInstance().setUserModel(userModel);
                boolean isVip = false;
                // A missing expiration time leaves isVip false, and so does one that fails to
                // parse (only its stack trace is printed); a parsed time later than now sets it
                // true, and one equal to or earlier than now leaves it false.
                if (!TextUtils.isEmpty(userModel.expirationTime)) {
                    try {
                        // SimpleDateFormat uses the device's default time zone, so the expiration
                        // time is read as local time.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());

                        Date expirationDate = formatter.parse(userModel.expirationTime);

                        if (expirationDate.getTime() > curDate.getTime()) {
                            isVip = true;


                            Log.d(TAG, "该用户为VIP，到期日为" + userModel.expirationTime);
                        }


                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                // The user limit from the profile overwrites the one login() stored a moment
                // earlier.
                AppPrefs.setVip(LienBaseApplication.getApplicationContext(), isVip);


                AppPrefs.setLimitUserNum(LienBaseApplication.getApplicationContext(), userModel.limitUserNum);
                // An empty full name opens UserMessageActivity with the profile and userFlag "2";
                // otherwise MainActivity opens. Both branches finish this screen.
                if (TextUtils.isEmpty(userModel.fullName)) {


                    Intent intent = new Intent(LoginActivity.this, UserMessageActivity.class);
                    intent.putExtra("userModel", userModel);
                    intent.putExtra("userFlag", "2");
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                LogUtil.saveLog(LoginActivity.class, null, "getUser", "fail because of:" + s);
                Log.d(TAG, "getuser失败");
                // Only the logged-in flag is cleared; the token and account id saved by login()
                // stay in AppPrefs.
                AppPrefs.setLoggedIn(false, LoginActivity.this);
                ToastUtils2.showToast(LoginActivity.this, s);

            }
        });


    }


    @Override
    public void onGlobalLayout() {
        // The keyboard counts as open when the part of the screen outside the visible frame
        // exceeds 100dp; for example a 2000px screen with a 1200px visible frame gives 800px,
        // above the 300px threshold at density 3.
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        int screenHeight = rootView.getRootView().getHeight();
        int keypadHeight = screenHeight - r.height();
        int threshold = Math.round(QMUIDisplayHelper.dp2px(this, 100));

        boolean isOpen = keypadHeight > threshold;
        if (isOpen) {
            int[] location = new int[2];
            et_login_pwd.getLocationOnScreen(location);
            int pwdEditTextBottomY = location[1] + et_login_pwd.getHeight();
            // Scrolls the root by how far the password field's bottom sits below the visible
            // frame; for example a bottom of 1500 against a frame bottom of 1200 scrolls by 300. A
            // field that is already visible causes no scroll, and a closed keyboard resets the
            // scroll to 0.
            int elevation = pwdEditTextBottomY - r.bottom;
            if (elevation > 0) {
                ll_root.scrollTo(0, elevation);
            }
        } else {
            ll_root.scrollTo(0, 0);
        }
    }

    /**
     * 是否非法输入
     */
    private boolean isUserNameEmpty = true;
    private boolean isPWDEmpty = true;
    /**
     * Caps applied by the two watchers, in characters after trimming.
     */
    private int NUMBER_MAX_LEN = 11;
    private int PWD_MAX_LEN = 12;

    /**
     * Enforces the account cap and keeps isUserNameEmpty and the delete icon in step with the
     * field.
     */
    class PhoneEditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimmed text over 11 characters is cut to 11 and written back; that setText
            // re-enters this watcher, which then sees 11 and stops. For example, pasting 13 digits
            // keeps the first 11 and shows a throttled toast. Text at or under the cap is never
            // rewritten, so its spaces stay.
            String phone = et_login_user.getText().toString().trim();
            if (phone.length() > NUMBER_MAX_LEN) {
                ToastUtils2.showToastThrottled(LoginActivity.this, getString(R.string.input_too_much));
                phone = phone.substring(0, NUMBER_MAX_LEN);

                et_login_user.setText(phone);
                et_login_user.setSelection(phone.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(et_login_user.getText().toString())) {
                isUserNameEmpty = true;
                iv_del.setVisibility(View.GONE);
            } else {
                isUserNameEmpty = false;
                iv_del.setVisibility(View.VISIBLE);
            }
            updateLoginButtonBg();
        }
    }


    /**
     * Enforces the password cap, removes spaces and keeps isPWDEmpty in step with the field.
     */
    class PWDEditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Works like the account watcher but with the 12-character cap.
            String pwd = et_login_pwd.getText().toString().trim();
            if (pwd.length() > PWD_MAX_LEN) {
                ToastUtils2.showToastThrottled(LoginActivity.this, getString(R.string.input_too_much));
                pwd = pwd.substring(0, PWD_MAX_LEN);

                et_login_pwd.setText(pwd);
                et_login_pwd.setSelection(pwd.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Spaces are removed by splitting and joining, so "ab c" becomes "abc"; the setText
            // re-enters this watcher, which finds no space the second time.
            if (s.toString().contains(" ")) {
                String[] str = s.toString().split(" ");
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < str.length; i++) {
                    sb.append(str[i]);
                }
                String newStr = sb.toString();
                et_login_pwd.setText(newStr);
                et_login_pwd.setSelection(newStr.length());
            }

            // Reads the field rather than s, because the setText above may have replaced the text.
            if (TextUtils.isEmpty(et_login_pwd.getText().toString())) {
                isPWDEmpty = true;
            } else {
                isPWDEmpty = false;
            }
            updateLoginButtonBg();
        }
    }


    /**
     * Called by both watchers; the button is clickable with the active background only when
     * neither field is empty.
     */
    private void updateLoginButtonBg() {
        if (!isUserNameEmpty && !isPWDEmpty) {
            bt_login.setClickable(true);
            bt_login.setBackgroundResource(R.drawable.bt_login_selector);
        } else {
            bt_login.setClickable(false);
            bt_login.setBackgroundResource(R.drawable.bt_normal);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the loading dialog if the screen is destroyed while a request is still in flight.
        LoadingDialog.hideLoadingDialog();
    }
}
