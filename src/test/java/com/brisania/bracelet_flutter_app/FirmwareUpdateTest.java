package com.brisania.bracelet_flutter_app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brisania.bracelet_flutter_app.ui.activity.SelectBindingDeviceActivity;
import com.brisania.bracelet_flutter_app.ui.fragment.SelectHeartPasteFragment;
import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.ui.activity.AboutOurActivity;
import com.obvifen.ui.activity.BindDeviceActivity;
import com.obvifen.ui.activity.FitpatchSettingActivity;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.dialog.CommonDialog;
import com.obvifen.utils.FirmwareUpdateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7 job 6: the patch settings (Mine → 关于 → 心电贴设置): a newer firmware from the server goes to the patch over OAD; power off. */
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

    /**
     * Launcher → choose device → heart patch → its row (as BindPatchTest), permissions granted, then 绑定设备 and
     * the scanned patch: the patch app's main screen with the patch bound and its details stored.
     */
    private static MainActivity boundPatchApp(AppDriver app) {
        app.main.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.username", "lilei").putString("flutter.phonelilei", "13800138000").apply();
        app.call("openSelectBindingDevice", null);
        SelectBindingDeviceActivity select = AppDriver.next(app.main, SelectBindingDeviceActivity.class);
        AppDriver.idle(100);
        select.findViewById(R.id.ll_heart_paste).performClick();
        AppDriver.idle(100);
        RecyclerView types = null;
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectHeartPasteFragment) {
                types = f.getView().findViewById(R.id.rv_device);
            }
        }
        types.measure(0, 0);
        types.layout(0, 0, 1080, 1920);
        types.findViewHolderForAdapterPosition(0).itemView.performClick();
        MainActivity main = AppDriver.next(select, MainActivity.class);
        AppDriver.idle(100);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        main.findViewById(com.obvifen.R.id.bt_connect).performClick();
        BindDeviceActivity bind = AppDriver.next(main, BindDeviceActivity.class);
        ListView list = bind.findViewById(com.obvifen.R.id.device_list);
        AppDriver.until(() -> list.getAdapter().getCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppDriver.until(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.idle(3000);
        // the device-info chain saves the patch on the server, then stores it here
        AppDriver.until(() -> app.backend.fitpatch(FakePatch.MAC) != null && FitpatchDaoOpe.queryByMac(FakePatch.MAC) != null);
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
