/*
 * Sends account registration requests and the request for a registration verification code.
 * register has two forms: one builds the JSON map from separate fields, the other serialises a
 * whole RegisterModel. Both post to the same URL_REGISTER endpoint with the Context from the
 * constructor.
 */
package com.obvifen.service.ws;

import android.content.Context;
import android.util.Log;

import com.obvifen.model.RegisterModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.AsynHttpClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.utils.Json;

import java.util.HashMap;
import java.util.Map;

public class RegisterService extends BasicService
{

  Context mContext;

  public RegisterService(Context context)
  {
    this.mContext = context;
  }

  /**
   * 注册
   *
   * @param callback
   */
  public void register(String phone, String verifyCode, String name, String password,
                        ResponseCallback<AsynClient.Result> callback)
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("phone", phone);
    // The code is sent under "verifyCode", the same key that login2 uses.
    params.put("verifyCode", verifyCode);
    params.put("name", name);
    params.put("password",password);

    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(URL_REGISTER, params, callback);
  }

  public void register(RegisterModel model, ResponseCallback<AsynClient.Result> callback)
  {
    // The model is serialised as it stands, so which fields reach the server depends on
    // RegisterModel and Json.
    String json = Json.toJson(model).toString();
    // Only the fact of the registration request is logged, not its JSON body.
    Log.d("注册----", "register request");
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(URL_REGISTER, json, callback);
  }

  /**
   * 获取注册验证码
   *
   * @param phone
   * @param callback
   */
  public void getRegisterVerifyCode(String phone,String captch,
                                    ResponseCallback<AsynClient.Result> callback)
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("phone", phone);
    // The captcha text is sent next to the phone under the key "captcha"; the name captch is only
    // the local parameter.
    params.put("captcha",captch);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(URL_GET_REGISTER_VERIFY_CODE, params, callback);
  }

}
