/*
 * Static helpers that check their input, call the login, register and user web services, save the
 * session to AppPrefs and report back through a RequestInterfaceResult. Every failure path calls
 * onFailed with error code 0, whether it comes from a local check or a service callback.
 * doGetAllInfo is the combined entry point: it looks up the phone number, then either logs in, or
 * registers and then logs in. The login step ends by fetching the user record, so the caller's
 * onSuccess receives the user info response.
 */
package com.obvifen.service;

import android.content.Context;
import android.text.TextUtils;

import com.obvifen.config.AppConfig;
import com.obvifen.model.LoginResultModel;
import com.obvifen.model.RegisterModel;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.LoginService;
import com.obvifen.service.ws.RegisterService;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.dialog.LoadingDialog;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestInterfaceService {

    /**
     * 直接登录接口
     *
     * @param context
     * @param userName
     * @param password
     * @param result
     */
    public static void doGetLogin(final Context context, String userName, String password, final RequestInterfaceResult result) {
        // Fails without sending a request; the password is not required because an empty one falls
        // back to AppConfig.defaultPassword.
        if (TextUtils.isEmpty(userName)) {
            String msg = "\u7528\u6237\u540d\u4e3a\u7a7a";
            result.onFailed(msg, 0);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            password = AppConfig.defaultPassword;
        }
        // Stored before the request is sent, so the number stays saved even when login fails.
        AppPrefs.setNumber(userName);
        LoginService loginService = new LoginService(context);
        loginService.login(userName, password, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result1) {
                // convertTo maps the response body to LoginResultModel; accountId and code are
                // later stored as strings.
                LoginResultModel loginResponse = result1.convertTo(LoginResultModel.class);

                Date date = new Date();
                // The expired field is treated as seconds and turned into an absolute deadline in
                // epoch milliseconds: an expired value of 3600 gives now + 3,600,000.
                long expired = (loginResponse.expired) * 1000L + date.getTime();

                long accountId = loginResponse.accountId;
                int limitUserNum = loginResponse.limitUserNum;

                // Session fields are saved before the logged-in flag is set and before the caller
                // is told, so the callback can read them straight away.
                AppPrefs.setTokenDeadline(context, expired);
                AppPrefs.setToken(context, loginResponse.token);
                AppPrefs.setAccountId(context, String.valueOf(accountId));
                int code = loginResponse.code;
                AppPrefs.setCode(context, String.valueOf(code));
                AppPrefs.setLimitUserNum(context, limitUserNum);
                LoadingDialog.hideLoadingDialog();
                AppPrefs.setLoggedIn(true, context);
                // Unlike getLogin, this path hands back the raw login response and does not fetch
                // the user record.
                result.onSuccess(result1.value.toString());
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                result.onFailed(s, 0);
            }
        });
    }

    /**
     * 注册接口
     *
     * @param context
     * @param userName
     * @param password
     * @param code
     * @param result
     */
    public static void doGetRegister(final Context context, String userName, String password, String code, final RequestInterfaceResult result) {

        // Both the phone number and the code are required; an empty password is allowed and filled
        // in below.
        if (TextUtils.isEmpty(userName)
                || TextUtils.isEmpty(code)) {
            String msg = "\u7528\u6237\u540d \u5408\u4f19\u4eba\u4ee3\u7801 \u5747\u4e0d\u80fd\u4e3a\u7a7a";
            result.onFailed(msg, 0);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            password = AppConfig.defaultPassword;
        }
        RegisterModel registerModel = new RegisterModel();
        registerModel.phone = userName;
        registerModel.locked = true;
        registerModel.password = password;
        registerModel.code = code;
        registerModel.source = "ANDROIDSDK";
        RegisterService loginService = new RegisterService(context);
        loginService.register(registerModel, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result1) {
                // Register success reports an empty string and stores no session, so a separate
                // login is needed to get a token.
                result.onSuccess("");
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                result.onFailed(s, 0);
            }
        });
    }

    /**
     * 获取登陆、注册 信息 接口
     *
     * @param context
     * @param userName
     * @param password
     * @param code
     * @param result
     */
    public static void doGetAllInfo(final Context context,
                                    final String userName,
                                    final String password,
                                    final String code,
                                    final RequestInterfaceResult result) {
        if (TextUtils.isEmpty(userName)) {
            String msg = "\u624b\u673a\u53f7\u7801\u4e3a\u7a7a";
            result.onFailed(msg, 0);
            return;
        }
        UserService userService = new UserService(context);
        userService.getUserByPhone(userName, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result1) {
                // Any non-empty lookup body counts as an existing user; an empty body leads to
                // registration and then login.
                if (!TextUtils.isEmpty(result1.value.toString())) {
                    getLogin(context, userName, password, result);
                } else {
                    getRegister(context, userName, password, code, result);
                }
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                result.onFailed(s, 0);
            }
        });
    }


    /**
     * 获取登录 信息 接口
     *
     * @param context
     * @param userName
     * @param password
     * @param result
     */
    public static void getLogin(final Context context, final String userName,
                                String password,
                                final RequestInterfaceResult result) {
        if (TextUtils.isEmpty(userName)) {
            String msg = "\u7528\u6237\u540d\u4e3a\u7a7a";
            result.onFailed(msg, 0);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            password = AppConfig.defaultPassword;
        }

        AppPrefs.setNumber(userName);
        LoginService loginService = new LoginService(context);
        loginService.login(userName, password, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result1) {
                LoginResultModel loginResponse = result1.convertTo(LoginResultModel.class);
                Date date = new Date();
                // Same deadline arithmetic as doGetLogin: seconds from the response plus the
                // current epoch time in milliseconds.
                long expired = (loginResponse.expired) * 1000L + date.getTime();

                long accountId = loginResponse.accountId;
                int limitUserNum = loginResponse.limitUserNum;

                AppPrefs.setTokenDeadline(context, expired);
                AppPrefs.setToken(context, loginResponse.token);
                AppPrefs.setAccountId(context, String.valueOf(accountId));
                int code = loginResponse.code;
                AppPrefs.setCode(context, String.valueOf(code));
                AppPrefs.setLimitUserNum(context, limitUserNum);
                LoadingDialog.hideLoadingDialog();
                AppPrefs.setLoggedIn(true, context);
                // Login success is not reported here; the user record fetch that follows decides
                // whether onSuccess or onFailed is called and with what.
                doGetUserInfo(context, result);
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                result.onFailed(s, 0);
            }
        });
    }


    /**
     * 获取注册 信息 接口
     *
     * @param context
     * @param userName
     * @param password
     * @param code
     * @param result
     */
    public static void getRegister(final Context context,
                                   final String userName,
                                   String password,
                                   String code,
                                   final RequestInterfaceResult result) {

        if (TextUtils.isEmpty(userName)
                || TextUtils.isEmpty(code)) {
            String msg = "\u7528\u6237\u540d \u5408\u4f19\u4eba\u4ee3\u7801 \u5747\u4e0d\u80fd\u4e3a\u7a7a";
            result.onFailed(msg, 0);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            password = AppConfig.defaultPassword;
        }
        // A final copy is needed because the reassigned parameter cannot be captured by the
        // anonymous callback; it also makes the follow-up login use the default password when one
        // was substituted.
        final String finalPassword = password;
        RegisterModel registerModel = new RegisterModel();
        registerModel.phone = userName;
        registerModel.locked = true;
        registerModel.password = password;
        registerModel.code = code;
        registerModel.source = "ANDROIDSDK";
        RegisterService loginService = new RegisterService(context);
        loginService.register(registerModel, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result1) {
                // getLogin repeats the empty-name and empty-password checks, which already hold at
                // this point.
                getLogin(context, userName, finalPassword, result);

            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                result.onFailed(s, 0);
            }
        });
    }

    /**
     * 获取用户信息
     *
     * @param context
     * @param result
     */
    public static void doGetUserInfo(final Context context, final RequestInterfaceResult result) {
        // Takes no account id argument; in the login chain it runs only after getLogin has stored
        // the account id and token in AppPrefs.
        UserService userService = new UserService(context);
        userService.getUserByAccountId(new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result1) {
                UserModel userModel = result1.convertTo(UserModel.class);
                // The user model is cached on the application before the VIP flag is worked out,
                // so it is set even if the date fails to parse.
                LienBaseApplication.getInstance().setUserModel(userModel);
                boolean isVip = false;
                // VIP is true only when expirationTime parses with the pattern below, read in the
                // device's default time zone, and is strictly later than now; an empty, unparsable
                // or past value leaves it false.
                if (!TextUtils.isEmpty(userModel.expirationTime)) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());
                        Date vipDate = format.parse(userModel.expirationTime);
                        isVip = vipDate.getTime() > curDate.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                AppPrefs.setVip(LienBaseApplication.getApplicationContext(), isVip);
                // limitUserNum from the user record overwrites the value saved from the login
                // response.
                AppPrefs.setLimitUserNum(LienBaseApplication.getApplicationContext(), userModel.limitUserNum);
                result.onSuccess(result1.value.toString());
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                result.onFailed(s, 0);
                // Inside the callback, this.getClass() is the anonymous callback class, not
                // RequestInterfaceService.
                LogUtil.saveLog(this.getClass(), null, "getUser", "fail because of:" + s);
            }
        });
    }


    /**
     * 获取用户信息
     *
     * @param context
     * @param phone
     * @param result
     */
    public static void doGetUserInfo(final Context context, String phone, final RequestInterfaceResult result) {
        if (TextUtils.isEmpty(phone)) {
            String msg = "\u624b\u673a\u53f7\u7801\u4e3a\u7a7a";
            result.onFailed(msg, 0);
            return;
        }
        UserService userService = new UserService(context);
        userService.getUserByPhone(phone, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result1) {
                // An empty lookup body is reported as success with null rather than as a failure,
                // so callers need to check for null.
                if (!TextUtils.isEmpty(result1.value.toString())) {
                    result.onSuccess(result1.value.toString());
                } else {
                    result.onSuccess(null);
                }
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                result.onFailed(s, 0);
            }
        });
        // Runs as soon as the lookup has been issued, without waiting for its callback, and is
        // skipped only when the phone number is empty.
        LienBaseApplication.getInstance().initOtherInfo();
    }

}
