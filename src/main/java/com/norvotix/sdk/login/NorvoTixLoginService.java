/*
 * Wraps the asynchronous user, login and registration services in static entry points that report
 * through NorvoTixRequestCallback, pairing each failure with a NorvoTixRequestStatus. Argument
 * checks fail at once, before any request is sent, and each service failure maps to one status per
 * service. Every successful login writes the token, its deadline, account id, code, user limit and
 * a logged-in flag into AppPrefs. doGetAllInfo chains the pieces: it looks the phone up, then
 * either logs in or registers and then logs in. The account-id lookup refreshes the cached user
 * model and the VIP and user-limit prefs.
 */
package com.norvotix.sdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.norvotix.sdk.constants.NorvoTixConstant;
import com.norvotix.sdk.interfaces.NorvoTixRequestCallback;
import com.norvotix.sdk.status.NorvoTixRequestStatus;
import com.obvifen.model.LoginResultModel;
import com.obvifen.model.RegisterModel;
import com.obvifen.model.UserModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.service.ws.LoginService;
import com.obvifen.service.ws.RegisterService;
import com.obvifen.service.ws.UserService;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.LogUtil;
import com.obvifen.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NorvoTixLoginService {
    public  static final String TAG = NorvoTixLoginService.class.getSimpleName();

    /**
     * An empty phone fails with TELEPHONE_EMPTY and sends no request; on success the raw response
     * value is passed on as a string, or null when that string is empty, so callers can read null
     * as no matching user.
     */
    public static void doGetUserInfo(Context context,String phone,final NorvoTixRequestCallback<String> callback){
        if (TextUtils.isEmpty(phone)) {
            callback.onFailure("手机号码不能为空",NorvoTixRequestStatus.TELEPHONE_EMPTY);
            return;
        }
        UserService userService = new UserService(context);
        userService.getUserByPhone(phone, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result data) {
                if(!TextUtils.isEmpty(data.value.toString())){
                    callback.onSuccess(data.value.toString());
                }else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(String errorMsg, Throwable error) {
                callback.onFailure(errorMsg,NorvoTixRequestStatus.GET_USER_INFO_INTERFACE_FAIL);
            }
        });
    }
    /**
     * A blank password falls back to the shared default from NorvoTixConstant, the same fallback
     * the register paths use, so accounts created without a password can still log in.
     */
    public static void doGetLogin(final Context context,String phone,final String password,final NorvoTixRequestCallback<String> callback){
        if (TextUtils.isEmpty(phone)) {
            callback.onFailure("手机号码不能为空",NorvoTixRequestStatus.TELEPHONE_EMPTY);
            return;
        }
        String pwd = password;
        if(TextUtils.isEmpty(password)){
            pwd = NorvoTixConstant.USER_INFO_PWD;
        }
        // The phone number is stored before the request is sent, so it is kept even if the login
        // then fails.
        AppPrefs.setNumber(phone);
        LoginService loginService = new LoginService(context);
        loginService.login(phone, pwd, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result data) {
                //保存登录信息
                LoginResultModel loginResultModel = data.convertTo(LoginResultModel.class);
                // expired is taken as seconds and the long literal keeps the product in long
                // arithmetic; for example expired 7200 gives a deadline 7,200,000 ms after now.
                long deadLine = new Date().getTime() + loginResultModel.expired * 1000L;
                long accountId = loginResultModel.accountId;
                int limitUserNum = loginResultModel.limitUserNum;
                AppPrefs.setTokenDeadline(context, deadLine);
                AppPrefs.setToken(context, loginResultModel.token);
                AppPrefs.setAccountId(context, String.valueOf(accountId));
                int code = loginResultModel.code;
                AppPrefs.setCode(context, String.valueOf(code));
                AppPrefs.setLimitUserNum(context, limitUserNum);
                // The logged-in flag is written only after the token and other account values have
                // been saved.
                AppPrefs.setLoggedIn(true, context);
                callback.onSuccess(data.value.toString());
            }

            @Override
            public void onFailure(String errorMsg, Throwable error) {
                callback.onFailure(errorMsg,NorvoTixRequestStatus.LOGIN_INTERFACE_FAIL);
            }
        });
    }
    /**
     * The name is checked before the code, so when both are empty only TELEPHONE_EMPTY is
     * reported; success returns an empty string and touches no prefs, unlike the login paths.
     */
    public static void doGetRegister(final Context context,String name,final String password,final String code,final NorvoTixRequestCallback<String> callback){
        if (TextUtils.isEmpty(name)) {
            callback.onFailure("手机号码不能为空",NorvoTixRequestStatus.TELEPHONE_EMPTY);
            return;
        }else if(TextUtils.isEmpty(code)){
            callback.onFailure("合伙人code不能为空",NorvoTixRequestStatus.CODE_EMPTY);
            return;
        }
        String pwd = password;
        if(TextUtils.isEmpty(password)){
            pwd = NorvoTixConstant.USER_INFO_PWD;
        }
        RegisterModel register = new RegisterModel();
        // A name such as 13800000000_a keeps the full string as name and sends 13800000000 as
        // phone; without an underscore only phone is set and name keeps the model default.
        if(name.contains("_")){
            register.name = name;
            register.phone = name.split("_")[0];
        }else{
            register.phone = name;
        }
        register.locked = true;
        register.password = pwd;
        register.code = code;
        register.source = NorvoTixConstant.USER_INFO_SOURCE;
        RegisterService registerService = new RegisterService(context);
        registerService.register(register, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result data) {
                callback.onSuccess("");
            }

            @Override
            public void onFailure(String errorMsg, Throwable error) {
                callback.onFailure(errorMsg,NorvoTixRequestStatus.REGISTER_INTERFACE_FAIL);
            }
        });
    }
    /**
     * Needs both phone and code, because the lookup may lead to a registration; both branches end
     * in doGetAll_Login, so on success the callback gets the login response.
     */
    public static void doGetAllInfo(final Context context,final String phone, final String password, final String code, final NorvoTixRequestCallback<String> callback){
        if (TextUtils.isEmpty(phone)) {
            callback.onFailure("手机号码不能为空",NorvoTixRequestStatus.TELEPHONE_EMPTY);
            return;
        }else if(TextUtils.isEmpty(code)){
            callback.onFailure("合伙人code不能为空",NorvoTixRequestStatus.CODE_EMPTY);
            return;
        }
        String pwd = password;
        if(TextUtils.isEmpty(password)){
            pwd = NorvoTixConstant.USER_INFO_PWD;
        }
        // pwd is reassigned above, so this effectively final copy is what the anonymous callback
        // can capture.
        final String finalPwd = pwd;
        UserService userService = new UserService(context);
        userService.getKangarooUserByPhone(phone, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                //手机号已存在则登录，否则注册
                if(!TextUtils.isEmpty(result.value.toString())){
                    doGetAll_Login(context,phone, finalPwd,callback);
                }else {
                    doGetAll_Register(context,phone, finalPwd,code,callback);
                }
            }

            @Override
            public void onFailure(String errorMsg, Throwable error) {
                callback.onFailure(errorMsg,NorvoTixRequestStatus.GET_USER_INFO_INTERFACE_FAIL);
            }
        });
    }
    /**
     * Same saving logic as doGetLogin but with no empty check or password fallback, so callers
     * must pass values already resolved, as doGetAllInfo does.
     */
    public static void doGetAll_Login(final Context context, String phone, String password, final NorvoTixRequestCallback<String> callback){
        AppPrefs.setNumber(phone);
        LoginService loginService = new LoginService(context);
        loginService.login(phone, password, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result data) {
                //保存登录信息
                LoginResultModel loginResultModel = data.convertTo(LoginResultModel.class);
                long deadLine = new Date().getTime() + loginResultModel.expired * 1000L;
                long accountId = loginResultModel.accountId;
                int limitUserNum = loginResultModel.limitUserNum;
                AppPrefs.setTokenDeadline(context, deadLine);
                AppPrefs.setToken(context, loginResultModel.token);
                AppPrefs.setAccountId(context, String.valueOf(accountId));
                int code = loginResultModel.code;
                AppPrefs.setCode(context, String.valueOf(code));
                AppPrefs.setLimitUserNum(context, limitUserNum);
                AppPrefs.setLoggedIn(true, context);
                callback.onSuccess(data.value.toString());
            }

            @Override
            public void onFailure(String errorMsg, Throwable error) {
                callback.onFailure(errorMsg,NorvoTixRequestStatus.LOGIN_INTERFACE_FAIL);
            }
        });
    }

    /**
     * Unlike doGetRegister, it always sets name to the whole input and phone to the part before
     * the first underscore, so an input without an underscore gives phone equal to name; it also
     * sets an expiration time.
     */
    public static void doGetAll_Register(final Context context, final String name, final String password, final String code, final NorvoTixRequestCallback<String> callback){
        RegisterModel register = new RegisterModel();
        register.name = name;
        register.phone = name.split("_")[0];
        register.locked = true;
        register.password = password;
        //过期时间为一年后
        Date date = new Date();
        // Adding one to the year field keeps month, day and time; the Date constructor is lenient,
        // so a 29 February start rolls over to 1 March of the next year.
        Date endDate = new Date(date.getYear() + 1, date.getMonth(), date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
        register.expirationTime = TimeUtils.formatDateTime(endDate);
        register.code = code;
        register.source = NorvoTixConstant.USER_INFO_SOURCE;
        RegisterService registerService = new RegisterService(context);
        registerService.register(register, new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result data) {
                //注册成功后自动登录
                doGetAll_Login(context,name, password,callback);
            }

            @Override
            public void onFailure(String errorMsg, Throwable error) {
                callback.onFailure(errorMsg,NorvoTixRequestStatus.REGISTER_INTERFACE_FAIL);
            }
        });
    }
    /**
     * Takes no phone: it fetches the current account by account id, caches the UserModel on the
     * application instance, then derives the VIP flag.
     */
    public static void doGetUserInfo(Context context,final NorvoTixRequestCallback<String> callback){
        new UserService(context).getUserByAccountId(new ResponseCallback<AsynClient.Result>() {
            @Override
            public void onSuccess(AsynClient.Result result) {
                UserModel loginUser = result.convertTo(UserModel.class);

                LienBaseApplication.getInstance().setUserModel(loginUser);

                boolean isVip = false;
                // VIP is true only when expirationTime parses with the pattern below and is
                // strictly later than now; an expiry equal to the current millisecond, an empty
                // value or a parse error all leave it false, and parse errors are only printed.
                if (!TextUtils.isEmpty(loginUser.expirationTime)) {
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date currentDate = new Date(System.currentTimeMillis());
                        Date expriationDate = simpleDateFormat.parse(loginUser.expirationTime);
                        if (expriationDate.getTime() > currentDate.getTime()) {
                            isVip = true;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The VIP flag and user limit are stored through the application context, not the
                // context passed in.
                AppPrefs.setVip(LienBaseApplication.getApplicationContext(), isVip);
                AppPrefs.setLimitUserNum(LienBaseApplication.getApplicationContext(), loginUser.limitUserNum);
                // Passes the string form of the whole Result object, not its value field as the
                // other success paths do.
                callback.onSuccess(result.toString());
            }

            @Override
            public void onFailure(String errorMsg, Throwable error) {
                // The service's message is only logged; the caller gets a fixed message telling it
                // to call the login methods first.
                LogUtil.saveLog(getClass(), null, "getUser", "fail because of:" + errorMsg);
                callback.onFailure("获取用户信息失败，需要调用登录相关接口",NorvoTixRequestStatus.GET_USER_INFO_INTERFACE_FAIL);
            }
        });
    }

}
