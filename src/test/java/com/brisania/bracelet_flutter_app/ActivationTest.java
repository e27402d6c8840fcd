package com.brisania.bracelet_flutter_app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obvifen.config.AppConfig;
import com.obvifen.ui.activity.CarDetailActivity;
import com.obvifen.ui.activity.InputActivateCodeActivity;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.activity.ShareServiceActivity;
import com.obvifen.ui.activity.StepStoneActivity;
import com.obvifen.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A service code, scanned or typed, is refused by the server (no purchase) and the screen
 * says so; a paid account's service cards list with their QR codes, and a card's detail shows its code.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private static final String PHONE = "13800138000";
    private static final String REFUSED = "激活码无效";

    @Test
    public void codesAreRefusedAndThePaidAccountsCardsShowTheirQrCodes() throws Exception {
        AppDriver app = new AppDriver();
        app.backend.addAccount(PHONE, AppConfig.defaultPassword);
        app.backend.setPaid(PHONE, 365);
        String code = app.backend.addCard(PHONE, 2, 3, 365).get("authCode").getAsString();
        String paidUntil = app.backend.profile(PHONE).get("expirationTime").getAsString();
        MainActivity main = app.openPatchApp(PHONE);

        // Home → 激活: the trampoline opens the scanner, which asks for the camera (allowed).
        main.findViewById(com.obvifen.R.id.tv_activate).performClick();
        StepStoneActivity step = AppDriver.next(main, StepStoneActivity.class);
        CaptureActivity capture = AppDriver.next(step, CaptureActivity.class);
        AppDriver.grant(capture, "android.permission.CAMERA");
        // The decoder reads the card's QR code: the server refuses it, the screen says so and stays.
        scan(capture, code);
        AppDriver.until(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        // A refusal leaves the scanner open and clears activating.
        assertFalse(capture.isFinishing());

        // Manual input: an empty code is refused by the screen, a typed one by the server.
        capture.findViewById(com.obvifen.R.id.bt_capture_manual_input).performClick();
        InputActivateCodeActivity input = AppDriver.next(capture, InputActivateCodeActivity.class);
        // Clears the scanner's refusal, so the toasts checked below come only from this screen.
        ShadowToast.reset();
        input.findViewById(com.obvifen.R.id.bt_ok).performClick();
        assertEquals(input.getString(com.obvifen.R.string.activate_service_input_empty_toast), ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(com.obvifen.R.id.et_code)).setText(code);
        input.findViewById(com.obvifen.R.id.bt_ok).performClick();
        AppDriver.until(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        // Exactly two requests: one from the scan and one typed. A repeated scan that slipped past
        // the activating guard would push this count higher.
        assertEquals(2, app.backend.calls().stream().filter(c -> c.startsWith("POST /api/activation/authorizationCode/activate")).count());
        // The expiration is unchanged, so nothing was activated.
        assertEquals(paidUntil, app.backend.profile(PHONE).get("expirationTime").getAsString());

        // Mine → 分享服务: the account's card with its QR code; tapping it opens the detail.
        main.findViewById(com.obvifen.R.id.navigation_mine).performClick();
        View share = main.findViewById(com.obvifen.R.id.ll_share_service);
        AppDriver.until(() -> share.getVisibility() == View.VISIBLE);
        share.performClick();
        ShareServiceActivity cards = AppDriver.next(main, ShareServiceActivity.class);
        RecyclerView list = cards.findViewById(com.obvifen.R.id.rv_card);
        AppDriver.until(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates view holders only after measure and layout. Without these calls
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(code, text(row, com.obvifen.R.id.tv_code));
        assertEquals("类型：次卡", text(row, com.obvifen.R.id.tv_type));
        assertEquals("可用人数：3", text(row, com.obvifen.R.id.tv_use_limit));
        assertEquals(code, qr(row.findViewById(com.obvifen.R.id.iv_qrcode)));
        row.performClick();
        CarDetailActivity detail = AppDriver.next(cards, CarDetailActivity.class);
        assertEquals(code, ((TextView) detail.findViewById(com.obvifen.R.id.tv_code)).getText().toString());
        assertEquals(code, qr(detail.findViewById(com.obvifen.R.id.iv_qrcode)));
        TextView count = detail.findViewById(com.obvifen.R.id.tv_count);
        // The activated count loads asynchronously.
        AppDriver.until(() -> "已激活 0 人".equals(count.getText().toString()));
        assertEquals("已激活 0 人", count.getText().toString());
    }

    /** What the scanner's decoder thread hands the view when it reads a QR code with this text. */
    private static void scan(CaptureActivity capture, String text) {
        DecoratedBarcodeView view = capture.findViewById(com.obvifen.R.id.dbv_capture);
        // Reads a private field of the library's BarcodeView by name. If the library renames the
        // field, this lookup fails.
        Handler results = ReflectionHelpers.getField(view.getBarcodeView(), "resultHandler");
        BarcodeResult read = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        // zxing_decode_succeeded is the message the view treats as a successful decode, with the
        // result as its obj.
        Message.obtain(results, com.google.zxing.client.android.R.id.zxing_decode_succeeded, read).sendToTarget();
        // Lets the handler run, so the callback and the activation request start before the caller
        // waits.
        AppDriver.idle(10);
    }

    /** The text of the QR code an image view shows (on a white margin, as on the screen). */
    private static String qr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // m adds a 16-pixel white quiet zone on every side, which the QR reader needs to find the
        // code.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), m = 16;
        int[] pixels = new int[(w + 2 * m) * (h + 2 * m)];
        Arrays.fill(pixels, 0xFFFFFFFF);
        // The offset m * (w + 2m) + m is row m, column m of the wider array, with stride w + 2m.
        // For example, w = h = 200 gives a 232×232 array and an offset of 3728.
        bitmap.getPixels(pixels, m * (w + 2 * m) + m, w + 2 * m, 0, 0, w, h);
        RGBLuminanceSource source = new RGBLuminanceSource(w + 2 * m, h + 2 * m, pixels);
        // HybridBinarizer turns the luminance into black and white for the reader.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
