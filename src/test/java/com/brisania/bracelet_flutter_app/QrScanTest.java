/*
 * Drives the QR screen that the Flutter channel opens, through Robolectric: the test answers its
 * permission request by hand, feeds it an album picture through the photo picker and the system
 * picker, and checks what reaches Dart. The pictures are real PNG files drawn from ZXing's QR
 * writer, so the screen's decoder has something to read. Activity results travel between screens
 * only when the test hands them on, first from the system picker to the photo picker, then from
 * the photo picker to the QR screen.
 */
package com.brisania.bracelet_flutter_app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.brisania.bracelet_flutter_app.ui.activity.QRCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @Test
    public void albumPictureIsDecodedAndItsTextReachesDart() throws Exception {
        AppDriver app = new AppDriver();
        // Permissions are granted here, so the second opening below needs no permission answer.
        QRCodeActivity qr = openWithPermissions(app, true);

        pickPicture(qr, picture("bracelet:SN-20240517"));
        waitUntilFinishing(qr);
        // The decoded text reaches Dart unchanged as the argument of the qrCode call.
        assertEquals("bracelet:SN-20240517", app.lastDartCall("qrCode").arguments);

        // A picture without a code (permissions now granted): the screen stays and Dart gets nothing.
        app.call("openQRCode", null);
        QRCodeActivity second = AppDriver.next(app.main, QRCodeActivity.class);
        pickPicture(second, picture(null));
        // A blank picture never closes the screen, so this wait ends on its own 2000 ms clock
        // rather than on the screen finishing.
        long end = System.currentTimeMillis() + 2000;
        AppDriver.until(() -> second.isFinishing() || System.currentTimeMillis() > end);
        assertFalse(second.isFinishing());
        // Only the first picture produced a call; the blank one added none.
        assertEquals(1, app.dartCalls.stream().filter(c -> c.method.equals("qrCode")).count());
    }

    @Test
    public void permissionsRefusedForGoodLeadToSettingsAndTheFailureMessage() {
        AppDriver app = new AppDriver();
        QRCodeActivity qr = openWithPermissions(app, false);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The refusal dialog's confirm button closes it and opens the app's system settings page
        // for a result.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult settings = shadowOf(qr).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Back from the settings page without granting: the failure message, and the screen stays.
        shadowOf(qr).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        assertFalse(qr.isFinishing());
    }

    /** Opens the QR screen through the channel and answers its permission request as the user would. */
    private static QRCodeActivity openWithPermissions(AppDriver app, boolean allow) {
        assertEquals("ok", app.call("openQRCode", null));
        QRCodeActivity qr = AppDriver.next(app.main, QRCodeActivity.class);
        AppDriver.idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(qr).getLastRequestedPermission();
        String[] permissions = request.requestedPermissions;
        // A new int array holds only zeros, which equals PERMISSION_GRANTED, so on allow the
        // results stay as they are. The shadow application is granted the same permissions so that
        // the screen's later permission checks pass too.
        int[] results = new int[permissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            // Every requested permission comes back as PERMISSION_DENIED.
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Robolectric shows no permission prompt, so the screen's callback is called directly with
        // the chosen results.
        qr.onRequestPermissionsResult(request.requestCode, permissions, results);
        AppDriver.idle(100);
        return qr;
    }

    /** Taps the album button; the photo picker asks the system picker, which answers with the picture. */
    private static void pickPicture(QRCodeActivity qr, File picture) {
        qr.findViewById(R.id.ll_right).performClick();
        BGAPhotoPickerActivity picker = AppDriver.next(qr, BGAPhotoPickerActivity.class);
        // The photo picker's own request to the system picker; answering it with the file's Uri is
        // the user's choice of that picture.
        ShadowActivity.IntentForResult systemPick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, systemPick.intent.getAction());
        shadowOf(picker).receiveResult(systemPick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(picker.isFinishing());
        // The picker's final result code and intent are delivered to the QR screen as the answer
        // to its picker request.
        shadowOf(qr).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A PNG in the app's files dir: the QR code of the text, or a blank page when the text is null. */
    private static File picture(String text) throws Exception {
        int side = 300;
        BitMatrix matrix = text != null ? new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side) : null;
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                // Each set module becomes a black pixel and every other pixel white; with no
                // matrix the whole image is white.
                image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The two file names keep a code picture and a blank picture apart in the files dir.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), text != null ? "qr.png" : "blank.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The decode runs on a background thread: wait (bounded) until the screen closes, then deliver its post. */
    private static void waitUntilFinishing(Activity activity) {
        AppDriver.until(activity::isFinishing);
        // The message names the failure when the wait ends with the screen still open.
        assertTrue("the picture was not decoded in time", activity.isFinishing());
        // Runs the work the screen posted to the main looper once decoding finished, such as the
        // call to Dart.
        AppDriver.idle(100);
    }
}
