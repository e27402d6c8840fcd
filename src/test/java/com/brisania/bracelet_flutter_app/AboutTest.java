package com.brisania.bracelet_flutter_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvifen.ui.activity.AboutOurActivity;
import com.obvifen.ui.activity.FitpatchSettingActivity;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.utils.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About shows the app version, offers a newer one from the server and downloads and installs
 * it, dials the support phone, opens the share board, and (the patch bound) opens the patch's details.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private static final String PHONE = "13800138000";

    @After
    public void patchAway() {
        // Runs even when the test fails, so the fake patch does not carry over into other tests.
        FakePatch.uninstall();
    }

    @Test
    public void versionUpdateSupportShareAndPatchDetails() throws Exception {
        AppDriver app = new AppDriver();
        FakePatch.install(app.main);
        byte[] apk = new byte[9000];
        // Fixed seed, so the archive is the same on every run. Random bytes make the byte-for-byte
        // check at the end catch truncated or reordered downloads.
        new Random(7).nextBytes(apk);
        // The name matches the filename in appPath below, so the download fetches these bytes.
        app.backend.putFile("lifeon-2.8.0.apk", apk);
        // Java "\\\\n" puts JSON \\n on the wire, which parses to a backslash followed by n. The
        // dialog is expected to show it as a real line break.
        app.backend.setAppVersion("{\"appVersion\":\"12\",\"versionDisplay\":\"2.8.0\",\"releaseNote\":\"修复已知问题\\\\n连接更稳定\","
                + "\"forceUpdate\":false,\"appPath\":\"/api/files?filename=lifeon-2.8.0.apk\"}");
        MainActivity main = app.openPatchApp(PHONE);
        // The patch bound from the home tab (its device-info chain stores it).
        app.bindPatch(main);

        // Mine → 关于: the app's version and the patch's firmware (none newer on the server).
        main.findViewById(com.obvifen.R.id.navigation_mine).performClick();
        AppDriver.idle(100);
        main.findViewById(com.obvifen.R.id.ll_about_us).performClick();
        AboutOurActivity about = AppDriver.next(main, AboutOurActivity.class);
        assertEquals("V2.7.3", text(about, com.obvifen.R.id.check_new));
        // The firmware version arrives from the patch asynchronously, so the test waits before
        // asserting it.
        AppDriver.until(() -> "1.4.0".equals(text(about, com.obvifen.R.id.firmware_version_msg)));
        assertEquals("1.4.0", text(about, com.obvifen.R.id.firmware_version_msg));
        // The patch is connected: its settings show its details.
        about.findViewById(com.obvifen.R.id.company_intro_layout).performClick();
        FitpatchSettingActivity settings = AppDriver.next(about, FitpatchSettingActivity.class);
        assertEquals(FakePatch.NAME, text(settings, com.obvifen.R.id.tv_add_name));
        assertEquals(FakePatch.SERIAL, text(settings, com.obvifen.R.id.serialnumber));
        assertEquals(FakePatch.MODEL, text(settings, com.obvifen.R.id.hardware_number));
        assertEquals("1.4.0", text(settings, com.obvifen.R.id.version_name));
        assertEquals(settings.getString(com.obvifen.R.string.hz50), text(settings, com.obvifen.R.id.powerfrequencyfilter));
        settings.findViewById(com.obvifen.R.id.iv_left).performClick();

        // Support phone: confirmed, the call permission allowed, the dialer opens with the number.
        about.findViewById(com.obvifen.R.id.customer_phone_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.obvifen.R.id.dialog_confirm_btn).performClick();
        // The dial intent is started only after both the confirm tap and the permission grant.
        AppDriver.grant(about, "android.permission.CALL_PHONE");
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + about.getString(com.obvifen.R.string.company_number), dial.getDataString());

        // Share board: the five platforms; WeChat is not installed here.
        about.findViewById(com.obvifen.R.id.iv_right).performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, board.getListView().getAdapter().getCount());
        // Item 0 is WeChat, which the toast reports as not installed.
        shadowOf(board).clickOnItem(0);
        assertEquals(about.getString(com.obvifen.R.string.wechat_not_install), ShadowToast.getTextOfLatestToast());

        // The newer version the screen fetched: its dialog, the download with its progress, then the install.
        AppDriver.until(() -> "12".equals(AppPrefs.getVersion(about)));
        about.findViewById(com.obvifen.R.id.check_version_layout).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("升级到V2.8.0", text(update, com.obvifen.R.id.update_title_msg));
        assertEquals("修复已知问题\n连接更稳定", text(update, com.obvifen.R.id.update_msg));
        File saved = new File(Environment.getExternalStorageDirectory(), "ObviFen/Obvifen.apk");
        PackageManager pm = about.getPackageManager();
        // The system's view of the installed app and of the downloaded archive: same package, same signer.
        Signature signer = new Signature(new byte[]{0x30, 0x03, 0x02, 0x01, 0x07});
        shadowOf(pm).getInternalMutablePackageInfo(about.getPackageName()).signatures = new Signature[]{signer};
        PackageInfo archive = new PackageInfo();
        archive.packageName = about.getPackageName();
        archive.signatures = new Signature[]{signer};
        // Keyed by the saved file's absolute path, so it must match where the download lands.
        shadowOf(pm).setPackageArchiveInfo(saved.getAbsolutePath(), archive);
        update.findViewById(com.obvifen.R.id.update_confirm_btn).performClick();
        // The dialog closes when the download completes. Its progress views can still be read
        // afterwards.
        AppDriver.until(() -> !update.isShowing());
        assertEquals("100%", text(update, com.obvifen.R.id.progress_number));
        assertEquals(100, ((ProgressBar) update.findViewById(com.obvifen.R.id.progress_bar)).getProgress());
        // Compared byte for byte with the random archive the backend served.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // Installing unknown apps is not allowed yet: its settings page opens; allowed there, the installer opens.
        AppDriver.until(() -> Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(shadowOf(about).peekNextStartedActivityForResult().intent.getAction()));
        ShadowActivity.IntentForResult asked = shadowOf(about).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.intent.getAction());
        // Allowed before the result is delivered, so handling that result finds installs permitted
        // and opens the installer.
        shadowOf(pm).setCanRequestPackageInstalls(true);
        shadowOf(about).receiveResult(asked.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.obvifen.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/ObviFen/Obvifen.apk"));
        // The installer can read the file provider URI only with this grant.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
