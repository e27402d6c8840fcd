/*
 * Wraps the two password-reset requests, each posting a small JSON map built from its arguments to
 * a fixed endpoint with the Context given to the constructor. Requesting the code and changing the
 * password are separate calls, and changePassword sends its code argument under the key
 * verificationcode.
 */
package com.obvifen.service.ws;

import android.content.Context;

import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.AsynHttpClient;
import com.obvifen.sdk.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户账号管理
 */
public class ForgetPasswordService extends BasicService
{

  Context mContext;

  public ForgetPasswordService(Context mContext)
  {
    this.mContext = mContext;
  }

  /**
   * 获取忘记密码的验证码
   *
   * @param phone
   * @param callback
   */
  public void getForgetPasswordVerifyCode(String phone,
                                          ResponseCallback<AsynClient.Result> callback)
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("phone", phone);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(URL_GET_FORGET_PASSWORD_VERIFY_CODE, params, callback);
  }

  /**
   * 修改密码
   *
   * @param phone
   * @param code
   * @param password
   * @param callback
   */
  public void changePassword(String phone, String code, String password,
                             ResponseCallback<AsynClient.Result> callback)
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("phone", phone);
    // Key names are sent exactly as written, so this endpoint receives "verificationcode" and
    // "newpassword" in lower case, unlike the "verifyCode" key used by login2 and registration.
    params.put("verificationcode", code);
    params.put("newpassword", password);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(URL_FORGET_PASSWORD, params, callback);
  }

}
