// Stand-in for ShareSDK's WeChat callback activity (cn.sharesdk.wechat.utils), which no reachable registry
// serves: it lets the Tencent OpenSDK read each WeChat intent and hands a "show message" request to
// onShowMessageFromWXReq and a "get message" or mini-program launch request to onGetMessageFromWXReq.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatch(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatch(intent);
    }

    private void dispatch(Intent intent) {
        if (intent == null) {
            return;
        }
        WXAPIFactory.createWXAPI(this, null, false).handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
                if (req instanceof ShowMessageFromWX.Req) {
                    onShowMessageFromWXReq(convert(((ShowMessageFromWX.Req) req).message));
                } else if (req instanceof LaunchFromWX.Req) {
                    // A mini-program launching the app passes its extra message as messageExt.
                    String ext = ((LaunchFromWX.Req) req).messageExt;
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.wxminiprogram_ext_msg = ext;
                    WXAppExtendObject obj = new WXAppExtendObject();
                    obj.extInfo = ext;
                    msg.mediaObject = obj;
                    onGetMessageFromWXReq(msg);
                } else if (req instanceof GetMessageFromWX.Req) {
                    onGetMessageFromWXReq(new WXMediaMessage());
                }
            }

            @Override
            public void onResp(BaseResp resp) {
                // Responses are the subclass's business; it reads them with its own IWXAPI.
            }
        });
    }

    private static WXMediaMessage convert(com.tencent.mm.opensdk.modelmsg.WXMediaMessage source) {
        if (source == null) {
            return null;
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = source.mediaObject;
        if (source.mediaObject instanceof com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = ((com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) source.mediaObject).extInfo;
            msg.mediaObject = obj;
        }
        return msg;
    }
}
