/*
 * Receives the result of a WeChat payment and forwards it as an event. The API dispatches the
 * launch intent or any later intent to onResp. onResp logs the response, posts its error code to
 * EventBus under the tag "WXEntryActivity", and closes the activity for the three handled codes.
 */
package com.brisania.bracelet_flutter_app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brisania.bracelet_flutter_app.utils.constant.ThirdPartyConstants;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.simple.eventbus.EventBus;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private static String TAG = "MicroMsg.WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ThirdPartyConstants.WX_APPID,false);

              // An exception while dispatching the launch intent is only printed, so the activity
              // stays open and no result is posted.
              try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Unlike onCreate, a failure while dispatching here is not caught.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("ShareSDK", " WXEntryActivity onGetMessageFromWXReq ===> ");
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.t(TAG).d(TAG + "————微信支付-----" + new Gson().toJson(resp) + "————" + resp.errStr + "————" +
                resp.openId);
        // Codes 0, -1 and -2 are each posted as the event value under the same tag, so subscribers
        // can tell success, error and cancel apart. Any other code posts nothing and leaves the
        // activity open.
        if (resp.errCode == 0) {
            //支付成功
            Logger.t(TAG).d(TAG + "————支付成功");
            EventBus.getDefault().post(0, "WXEntryActivity");
            finish();
        } else if (resp.errCode == -1) {
            //错误
            //同时返回的还有resp.errStr错误信息
            Logger.t(TAG).d(TAG + "————支付失败");
            EventBus.getDefault().post(-1, "WXEntryActivity");
            finish();
        } else if (resp.errCode == -2) {
            //用户取消
            Logger.t(TAG).d(TAG + "————支付取消");
            EventBus.getDefault().post(-2, "WXEntryActivity");
            finish();
        }
    }
}
