/*
 * Receives WeChat callbacks for this app: messages opened from WeChat, and share results. onCreate
 * and onNewIntent pass each incoming intent to the WeChat API with this activity as handler, and
 * the API then calls onReq or onResp. onResp shows a toast for share-type responses and closes the
 * activity. Messages carrying mini-program extra data relaunch the app and show their extInfo
 * text.
 */
package com.brisania.bracelet_flutter_app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.brisania.bracelet_flutter_app.utils.ToastUtils;
import com.brisania.bracelet_flutter_app.utils.constant.ThirdPartyConstants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * EntryActivity for WeChat share callback.
 */
public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
    /**
     * Compared with resp.getType() so that toasts appear only for share responses.
     */
    private static final int RETURN_MSG_TYPE_SHARE = 2;
    private IWXAPI api;

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {

        if (null != msg && null != msg.wxminiprogram_ext_msg) {

            // Brings up the app's launch activity before the extInfo toast is shown.
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));

            Log.e("ShareSDK", " WXEntryActivity onGetMessageFromWXReq ===> " + msg.wxminiprogram_ext_msg);
            // As in onShowMessageFromWXReq, the instanceof check covers null and other media types.
            if (msg.mediaObject instanceof WXAppExtendObject) {
                WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
                Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
                Log.e("ShareSDK", " obj.extInfo===> " + obj.extInfo);
            }
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取IWXAPI实例
        api = WXAPIFactory.createWXAPI(this, ThirdPartyConstants.WX_APPID);
        // Dispatches the intent that started the activity; the API calls back onReq or onResp on
        // this object.
        api.handleIntent(getIntent(),this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before it is dispatched.
        setIntent(intent);
        api.handleIntent(intent,this);
    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     */
    @Override
    public void onReq(BaseReq req) {
        // A request is no share result: WechatHandlerActivity hands it to onShowMessageFromWXReq or
        // onGetMessageFromWXReq.
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancel, denial and any other error code close the activity whatever the response type;
        // ERR_OK closes it only for share responses and leaves it open for other types.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
                    ToastUtils.showToastLong(this, "分享成功");
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
                    ToastUtils.showToastLong(this, "分享被取消");
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
                    ToastUtils.showToastLong(this, "分享被拒绝");
                }
                finish();
                break;
            default:
                if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
                    Toast.makeText(this,"分享失败",Toast.LENGTH_LONG).show();
                }
                finish();
                break;
        }

    }

}
