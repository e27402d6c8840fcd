package com.brisania.bracelet_flutter_app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.ui.activity.AboutOurActivity;
import com.obvifen.ui.activity.FitpatchSettingActivity;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.dialog.CommonDialog;
import com.obvifen.utils.FirmwareUpdateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patch settings (Mine → 关于 → 心电贴设置): a newer firmware from the server goes to the patch over OAD; power off. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    private static final String HEX = "fitpatch-1.5.0.hex";

    @After
    public void patchAway() {
        FakePatch.uninstall();
        // the greenDAO session and the update util are static and outlive the test: they go with the app
        FitpatchDaoOpe.deleteAllData(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(FirmwareUpdateUtil.class, "instance", null);
    }

    @Test
    public void newerFirmwareIsDownloadedSentToThePatchAndStored() {
        AppDriver app = new AppDriver();
        FakePatch patch = FakePatch.install(app.main);
        byte[] image = new byte[240];
        new Random(5).nextBytes(image);
        app.backend.setFirmwareVersion("{\"versionDisplay\":\"1.5.0\",\"appPath\":\"/api/files?filename=" + HEX + "\",\"forceUpdate\":\"0\"}");
        FitpatchSettingActivity setting = settings(boundPatchApp(app));   // About shows "NEW" for the firmware
        assertEquals("NEW", text(setting, com.obvifen.R.id.version_name));

        setting.findViewById(com.obvifen.R.id.check_version_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新的固件版本 1.5.0，是否升级？", text(dialog, com.obvifen.R.id.tv_content));
        dialog.findViewById(com.obvifen.R.id.bt_confirm).performClick();
        // the file is not on the server yet: the download fails and the dialog offers a retry
        AppDriver.until(() -> "升级失败，请重试".equals(text(dialog, com.obvifen.R.id.tv_content)));
        assertEquals("重试", text(dialog, com.obvifen.R.id.bt_confirm));
        app.backend.putFile(HEX, intelHex(image));
        dialog.findViewById(com.obvifen.R.id.bt_confirm).performClick();
        // download, OAD header, then the 12-byte blocks the patch asks for; the dialog counts up to 100 %
        AppDriver.until(() -> text(dialog, com.obvifen.R.id.tv_content).endsWith("100%") && app.backend.fitpatch(FakePatch.MAC).contains("1.5.0"));
        assertArrayEquals(image, patch.firmware());
        assertEquals("固件升级中，请勿断开心电贴…100%", text(dialog, com.obvifen.R.id.tv_content));
        assertTrue(dialog.findViewById(com.obvifen.R.id.bt_finish).isClickable());
        assertEquals("1.5.0", FitpatchDaoOpe.queryByMac(FakePatch.MAC).firmwareVersion);
        assertTrue(app.backend.fitpatch(FakePatch.MAC).contains("\"firmwareVersion\":\"1.5.0\""));
        // the row is set on the UI thread after the save is sent, so the server may have it first
        AppDriver.until(() -> "1.5.0".equals(text(setting, com.obvifen.R.id.version_name)));
        assertEquals("1.5.0", text(setting, com.obvifen.R.id.version_name));
        dialog.findViewById(com.obvifen.R.id.bt_finish).performClick();
        assertFalse(dialog.isShowing());

        // the row now tells the firmware is the latest
        setting.findViewById(com.obvifen.R.id.check_version_layout).performClick();
        assertEquals("心贴固件已经是最新版本了", text(ShadowDialog.getLatestDialog(), com.obvifen.R.id.remind_content_msg));
    }

    /** The settings show the patch; 关机 powers it off and returns to the main screen; with no patch connected the settings refuse to open. */
    @Test
    public void powerOffSwitchesThePatchOff() {
        AppDriver app = new AppDriver();
        FakePatch patch = FakePatch.install(app.main);
        MainActivity main = boundPatchApp(app);
        FitpatchSettingActivity setting = settings(main);
        assertEquals(FakePatch.NAME, text(setting, com.obvifen.R.id.tv_add_name));
        assertEquals(FakePatch.SERIAL, text(setting, com.obvifen.R.id.serialnumber));
        assertEquals(FakePatch.MODEL, text(setting, com.obvifen.R.id.hardware_number));
        assertEquals("1.4.0", text(setting, com.obvifen.R.id.version_name));

        setting.findViewById(com.obvifen.R.id.power_off_device_btn).performClick();
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定关闭心电贴？", text(confirm, com.obvifen.R.id.remind_content_msg));
        confirm.confirmBtn.performClick();
        AppDriver.until(() -> patch.isPoweredOff() && "心电贴已关机".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(patch.commands().contains("21/31"));
        assertTrue(setting.isFinishing());
        Intent back = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        AppDriver.until(() -> !patch.isConnected());
        main.findViewById(com.obvifen.R.id.ll_about_us).performClick();
        AboutOurActivity about = AppDriver.next(main, AboutOurActivity.class);
        about.findViewById(com.obvifen.R.id.company_intro_layout).performClick();
        assertEquals("请先连接心电贴", ShadowToast.getTextOfLatestToast());
    }

    /** The patch app opened from the launcher, the patch bound from its home tab. */
    private static MainActivity boundPatchApp(AppDriver app) {
        MainActivity main = app.openPatchApp("13800138000");
        app.bindPatch(main);
        return main;
    }

    /** Mine → 关于 → 心电贴设置 (open only while the patch is connected). */
    private static FitpatchSettingActivity settings(MainActivity main) {
        main.findViewById(com.obvifen.R.id.navigation_mine).performClick();
        AppDriver.idle(100);
        main.findViewById(com.obvifen.R.id.ll_about_us).performClick();
        AboutOurActivity about = AppDriver.next(main, AboutOurActivity.class);
        AppDriver.until(() -> text(about, com.obvifen.R.id.firmware_version_msg).length() > 0);   // the server's firmware version compared
        about.findViewById(com.obvifen.R.id.company_intro_layout).performClick();
        return AppDriver.next(about, FitpatchSettingActivity.class);
    }

    /** The image as Intel HEX text: 16-byte data records from address 0, then the end record. */
    private static byte[] intelHex(byte[] image) {
        StringBuilder hex = new StringBuilder();
        for (int at = 0; at < image.length; at += 16) {
            int n = Math.min(16, image.length - at);
            int sum = n + (at >> 8) + at;
            hex.append(String.format(":%02X%04X00", n, at));
            for (int i = 0; i < n; i++) {
                hex.append(String.format("%02X", image[at + i]));
                sum += image[at + i];
            }
            hex.append(String.format("%02X\r\n", -sum & 0xFF));
        }
        return hex.append(":00000001FF\r\n").toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
