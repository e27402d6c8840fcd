/*
 * Starts the two WeChat entry activities with intents built the way the WeChat app's reply
 * arrives. Each intent carries a response or request bundle, the message token, SDK version,
 * package, content and a checksum over that content. A successful share shows a toast and
 * finishes. A launch-from-WeChat request opens the app's MainActivity and shows the request's
 * extra text without finishing. A cancelled payment finishes and reaches Dart exactly once with
 * the cancel code.
 */
package com.brisania.bracelet_flutter_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brisania.bracelet_flutter_app.wxapi.WXEntryActivity;
import com.brisania.bracelet_flutter_app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {

    @Test
    public void shareResultAndMiniProgramLaunchAreShownToTheUser() {
        new AppDriver();

        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_OK;
        WXEntryActivity entry = fromWeChat(WXEntryActivity.class, bundleOf(share));
        // An ERR_OK share response makes the entry show "分享成功" and finish.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        LaunchFromWX.Req launch = new LaunchFromWX.Req();
        // This string is shown as the toast text unchanged.
        launch.messageExt = "page=report&id=7";
        Bundle bundle = new Bundle();
        launch.toBundle(bundle);
        entry = fromWeChat(WXEntryActivity.class, bundle);
        // MainActivity is the one in this test's own package, not an imported one.
        assertEquals(MainActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertEquals("page=report&id=7", ShadowToast.getTextOfLatestToast());
        // Unlike the share response, a launch request leaves the entry activity open.
        assertFalse(entry.isFinishing());
    }

    @Test
    public void payResultReachesDartOnce() {
        AppDriver app = new AppDriver();

        PayResp pay = new PayResp();
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXPayEntryActivity entry = fromWeChat(WXPayEntryActivity.class, bundleOf(pay));
        AppDriver.idle(100);
        assertTrue(entry.isFinishing());
        // Counting every wxPayResult call, not just the last one, catches a result that is sent
        // twice.
        assertEquals(1, app.dartCalls.stream().filter(c -> c.method.equals("wxPayResult")).count());
        // ERR_USER_CANCEL reaches Dart as its raw code, -2.
        assertEquals(Integer.valueOf(-2), app.lastDartCall("wxPayResult").arguments);
    }

    private static Bundle bundleOf(BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response's fields as extras, which the entry activity reads back
        // from its intent.
        resp.toBundle(bundle);
        return bundle;
    }

    /** Starts the entry activity with the intent the WeChat app sends: the message bundle, its token and checksum. */
    private static <T extends Activity> T fromWeChat(Class<T> entry, Bundle message) {
        // The same content string is used both for CONTENT and in the checksum, so the two extras
        // agree.
        String content = "weixin://sendresp";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), entry)
                .putExtras(message)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.CHECK_SUM,
                        com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        // setup() takes the entry through create, start and resume, so it has handled the message
        // before the test checks anything.
        return Robolectric.buildActivity(entry, intent).setup().get();
    }
}
