/*
 * Turns a server error response, given as a JSON string, into a toast for the user, with one
 * handler per operation. Each handler parses the JSON into HttpException and branches on
 * errorCode, sometimes also on the message text or a field error. It then shows at most one chosen
 * message through ToastUtils2, using the Context stored by the constructor. addEcgError shows
 * nothing; it keeps a parsed EcgDataModel in a public field for the caller to read afterwards.
 */
package com.obvifen.service.ws;

import android.content.Context;

import com.google.gson.Gson;
import com.obvifen.R;
import com.obvifen.model.EcgDataModel;
import com.obvifen.sdk.http.HttpException;
import com.obvifen.ui.dialog.LoadingDialog;
import com.obvifen.utils.Json;
import com.obvifen.utils.ToastUtils2;

public class ErrorService
{

  Context mContext;
  /**
   * Stays null until addEcgError runs; each call replaces it with a model parsed from that call's
   * JSON.
   */
  public EcgDataModel ecgDataModel = null;

  public ErrorService(Context context)
  {
    this.mContext = context;
  }

  /**
   * 登录服务器端异常的处理
   *
   * @param json
   */
  public void loginError(String json)
  {
    // The loading dialog is dismissed before parsing, so it closes no matter which branch shows
    // the toast.
    LoadingDialog.hideLoadingDialog();
    HttpException exception = Json.fromJson(json, HttpException.class);
    int errorCode = exception.errorCode;
    String errorMsg = exception.message;
    // Code 1000 is split by message text. A message containing "未注册" gives the not-registered
    // toast, one containing "密码" gives the password toast, and any other text shows nothing. Every
    // other code gives the generic login failure. With code 1000 the message must be non-null,
    // since contains is called on it.
    if (errorCode == 1000)
    {
      if (errorMsg.contains("未注册"))
      {
        ToastUtils2.showToast(mContext, "该账号未注册，请先注册");
      } else if (errorMsg.contains("密码"))
      {
        ToastUtils2.showToast(mContext, "密码错误");
      }
    } else
    {
      ToastUtils2.showToast(mContext, "登录失败");
    }
  }

  /**
   * 注册服务器端异常的处理
   *
   * @param json
   */
  public void registerError(String json)
  {
    HttpException exception = Json.fromJson(json, HttpException.class);
    int errorCode = exception.errorCode;
    String errorMsg = exception.message;
    // The server message is shown for every code, and the switch below shows the same text once
    // more for codes 10004 and 10001.
    ToastUtils2.showToast(mContext, errorMsg);

    switch (errorCode)
    {
      case 10004:
      {
        ToastUtils2.showToast(mContext, errorMsg);
        break;
      }
      case 10001:
      {
        ToastUtils2.showToast(mContext, errorMsg);
        break;
      }
    }
  }

  /**
   * 找回密码服务器异常处理
   *
   * @param json
   */
  public void forgetPasswordError(String json)
  {
    HttpException httpException = Json.fromJson(json, HttpException.class);
    int errorCode = httpException.errorCode;

    // For 999 a toast appears only when fieldErrors.verificationcode is set, so fieldErrors must
    // be present in that response. 1000 maps to the not-registered string. Any other code shows
    // the raw JSON, then a comma, then the failure string.
    switch (errorCode)
    {
      case 999:
      {
        if (httpException.fieldErrors.verificationcode != null)
        {
          ToastUtils2.showToast(mContext,
              mContext.getString(R.string.verification_code_error));
        }
        break;
      }
      case 1000:
      {
        ToastUtils2.showToast(mContext,
            mContext.getString(R.string.number_not_register));
        break;
      }
      default:
        ToastUtils2.showToast(mContext, json + ","
            + mContext.getString(R.string.modify_verification_code_fail));
    }
  }

  /**
   * 添加用户服务器异常处理
   *
   * @param json
   */
  public void addUserError(String json)
  {
    HttpException exception = Json.fromJson(json, HttpException.class);
    int errorCode = exception.errorCode;
    String errorMsg = exception.message;
    // 999 reports a duplicate phone only when fieldErrors.phone is set, and 1000 reports an
    // unknown service organisation code only when the message mentions it; both stay silent
    // otherwise. Any other code gets the generic add-user failure.
    switch (errorCode)
    {
      case 999:
      {
        if (exception.fieldErrors.phone != null)
        {
          ToastUtils2.showToast(mContext, "该手机号不可重复添加");
        }
        break;
      }
      case 1000:
      {
        if (errorMsg.contains("服务机构"))
        {
          ToastUtils2.showToast(mContext, "服务机构代码不存在！");
        }
        break;
      }
      default:
        ToastUtils2.showToast(mContext, "添加用户失败！");
    }
  }

  /**
   * 修改用户信息服务器返回的异常处理
   *
   * @param json
   */
  public void updateUserError(String json)
  {
    HttpException exception = Json.fromJson(json, HttpException.class);
    int errorCode = exception.errorCode;
    String errorMsg = exception.message;
    // Same branching as addUserError; only the default text differs, reporting a failed profile
    // update.
    switch (errorCode)
    {
      case 999:
      {
        if (exception.fieldErrors.phone != null)
        {
          ToastUtils2.showToast(mContext, "该手机号不可重复添加");
        }
        break;
      }
      case 1000:
      {
        if (errorMsg.contains("服务机构"))
        {
          ToastUtils2.showToast(mContext, "服务机构代码不存在！");
        }
        break;
      }
      default:
        ToastUtils2.showToast(mContext, "修改用户信息失败！");
    }
  }

  /**
   * 验证码请求返回异常的处理
   *
   * @param json
   */
  public void verifyCodeError(String json)
  {
    HttpException exception = Json.fromJson(json, HttpException.class);
    int errorCode = exception.errorCode;
    // Codes 1000 and 999 behave alike, showing a wrong-code toast only when the verificationcode
    // field error is set; all other codes show nothing.
    switch (errorCode)
    {
      case 1000:
      {
        if (exception.fieldErrors.verificationcode != null)
        {
          ToastUtils2.showToast(mContext, "验证码错误");
        }
        break;
      }
      case 999:
      {
        if (exception.fieldErrors.verificationcode != null)
        {
          ToastUtils2.showToast(mContext, "验证码错误");
        }
        break;
      }

    }
  }

  public void addEcgError(String json)
  {
    HttpException exception = Json.fromJson(json, HttpException.class);
    int errorCode = exception.errorCode;
    String errorMsg = exception.message;
    Gson gson = new Gson();
    // The same response JSON is parsed a second time with a fresh Gson into EcgDataModel, and the
    // result is kept in ecgDataModel rather than shown.
    ecgDataModel = gson.fromJson(json, EcgDataModel.class);
  }

}
