/*
 * Sends the patch configuration requests. One reads the settings for a given account by GET. The
 * other fills in the logged-in account and a default filter value on the model, serialises it to
 * JSON and posts it. Both hand the response to the caller's callback.
 */
package com.obvifen.service.ws;

import android.content.Context;

import com.obvifen.model.FitpatchModel;
import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.AsynHttpClient;
import com.obvifen.sdk.http.ResponseCallback;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.Json;

public class FitPatchSettingService extends BasicService
{

  Context mContext;

  public FitPatchSettingService(Context context)
  {
    mContext = context;
  }

  /**
   * 获取贴片配置信息
   *
   */
  public void getFitpatchSetting(String accountId,
      ResponseCallback<AsynClient.Result> callback)
  {
    String url = getFitpatchSetting(accountId);
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);

  }

  /**
   * 设置贴片配置信息
   *
   * @param fitpatchModel
   * @param callback
   */
  public void setFitpatchInfo(FitpatchModel fitpatchModel,
      ResponseCallback<AsynClient.Result> callback)
  {
    // The account id comes from AppPrefs and overwrites whatever the caller set; Long.valueOf
    // throws NumberFormatException if the stored id is not numeric text. The caller's model object
    // is changed in place.
    fitpatchModel.accountId = Long.valueOf(AppPrefs.getAccountId(mContext));
    // 工频滤波未设置时默认为50
    if (fitpatchModel.powerFrequencyFilter == null)
    {
      fitpatchModel.powerFrequencyFilter = 50;
    }
    String json = Json.toJson(fitpatchModel).toString();
    String url = getSetFitpatchUrl();
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.PostJson(url, json, callback);
  }
}
