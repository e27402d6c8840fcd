/*
 * Fetches the charger version information for one account with a single GET.
 */
package com.obvifen.service.ws;

import android.content.Context;

import com.obvifen.sdk.http.AsynClient;
import com.obvifen.sdk.http.AsynHttpClient;
import com.obvifen.sdk.http.ResponseCallback;

/**
 *
 * 功能：获取充电桩版本信息
 */
public class GetRechargeStandVersionService extends BasicService
{

  Context mContext;

  public GetRechargeStandVersionService(Context mContext)
  {
    this.mContext = mContext;
  }
  
  
  /**
   * 获取充电桩版本信息
   * @param accountId
   * @param callback
   */
  public void getRechargeStandVersion(String accountId,
                                      ResponseCallback<AsynClient.Result> callback)
  {
    String base = URL;
    // The path is appended to the base URL without encoding, so for account id 42 the request goes
    // to URL + "/api/account/42/charger".
    String url = base + "/api/account/" + accountId + "/charger";
    AsynHttpClient instance = AsynHttpClient.defaultInstance(mContext);
    instance.Get(url, callback);

  }
}
