/*
 * Offers two ways to sign in and a helper that builds a login URL. login goes through the client's
 * authenticate call with a LoginModel, and login2 posts the phone and a verification code as JSON.
 * getLoginURL only returns a string and sends nothing.
 */
package com.obvifen.service.ws;

import android.content.Context;
import android.net.Uri;

import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.AsynHttpClient;
import com.obvifen.sdk.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录
 */
public class LoginService extends BasicService {
    Context mContext;

    public LoginService(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 登录
     */
    public void login(String userName, String password, ResponseCallback<AsynClient.Result> callback) {

        AsynClient.LoginModel loginModel = new AsynClient.LoginModel();
        loginModel.nameOrEmailOrPhone = userName;
        loginModel.password = password;

        AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
        // authenticate is used here rather than PostJson, so name-and-password login takes a
        // different client path from login2.
        instance.authenticate(URL_LOGIN, loginModel, callback);
    }

    /**
     * 登录
     */
    public void login2(String phone, String code, ResponseCallback<AsynClient.Result> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("verifyCode", code);

        AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
        instance.PostJson(URL_LOGIN2, params, callback);
    }

    /**
     * 获取登录URL
     */
    public String getLoginURL(String userName, String password) {
        String result = URL_LOGIN;
        // The values are URL encoded before being appended. For example, "a", "b" gives URL_LOGIN +
        // "?nameOrEmailOrPhone=a&password=b".
        result += "?nameOrEmailOrPhone=" + Uri.encode(userName) + "&password=" + Uri.encode(password);
        return result;
    }


}
