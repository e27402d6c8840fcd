package com.brisania.bracelet_flutter_app;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.norvotix.sdk.ui.activity.NorvoTixLienReportsListActivity;
import com.obvifen.service.ws.BasicService;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.activity.UploadOfflineDataActivity;
import com.obvifen.ui.activity.WifiSetting1Activity;
import com.obvifen.ui.activity.WifiSetting2Activity;
import com.obvifen.ui.activity.WifiSetting3Activity;
import com.obvifen.ui.activity.WifiSettingSuccessActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The charging base's Wi-Fi wizard. From the Mine tab's Wi-Fi setting: the scans find the base
 * and pick the new (BLE) or the old (access point) path, which hand it the user's network; from the offline
 * tab's upload: UploadOfflineDataActivity's Wi-Fi check leads into the wizard.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

    private static final String PHONE = "13700137000";

    @After
    public void devicesAway() {
        // Removing both devices after each test keeps one test's base or patch out of the next
        // test's scans.
        FakeBase.uninstall();
        FakePatch.uninstall();
    }

    /** New base: found over BLE, its Wi-Fi list read, the network and password sent in packets, then connect. */
    @Test
    public void newBaseGetsTheNetworkOverBle() {
        AppDriver app = new AppDriver();
        // Installed before the wizard opens, so the first scan finds it.
        FakeBase base = FakeBase.install(app.main, FakeBase.Version.NEW);
        WifiSetting1Activity wizard = openWifiSetting(app);

        wizard.findViewById(com.obvifen.R.id.tv_right).performClick();
        WifiSetting3Activity settings = next(wizard, WifiSetting3Activity.class);
        // new_wifi_set 1 marks the BLE path; the old path reaches this screen by way of
        // WifiSetting2Activity instead.
        assertEquals(1, settings.getIntent().getIntExtra("new_wifi_set", 0));
        // Only command 01 has gone out by the time the settings screen opens.
        assertEquals(Arrays.asList("01"), base.commands());
        settings.findViewById(com.obvifen.R.id.iv_arrow).performClick();
        // Polled with the looper running, because the base answers asynchronously.
        run(() -> "WiFi列表刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        // Read by field name, so renaming listPopupWindow in the activity breaks this.
        ListPopupWindow names = ReflectionHelpers.getField(settings, "listPopupWindow");
        assertEquals(Arrays.asList("Lab-WiFi", "Guest-5G"), items(names.getListView()));
        names.performItemClick(0);
        assertEquals("Lab-WiFi", ((EditText) settings.findViewById(com.obvifen.R.id.wifi_name)).getText().toString());

        // Saved without the password: the screen's own check, nothing goes to the base.
        settings.findViewById(com.obvifen.R.id.save_btn).performClick();
        assertEquals("请填写WiFi密码", ShadowToast.getTextOfLatestToast());
        ((EditText) settings.findViewById(com.obvifen.R.id.wifi_password)).setText("lab-2024-pass");
        settings.findViewById(com.obvifen.R.id.save_btn).performClick();
        WifiSettingSuccessActivity done = next(settings, WifiSettingSuccessActivity.class);
        assertEquals("充电座WiFi设置成功", ShadowToast.getTextOfLatestToast());
        // The new base is given a domain and port 80, not an IP.
        assertEquals("SSID:Lab-WiFi,KEY:lab-2024-pass,DOMAIN:" + BasicService.BASEURL_Stream1 + ",PORT:80", base.received());
        // 02 reads the list; the payload goes out as five 03 packets numbered 0 to 4; 04 connects.
        assertEquals(Arrays.asList("01", "02", "03/0", "03/1", "03/2", "03/3", "03/4", "04"), base.commands());
        assertEquals("Lab-WiFi", base.network());

        // "Measure now" opens the page the host stored (by default the SDK's reports) and closes the wizard.
        done.findViewById(com.obvifen.R.id.bt_view_report).performClick();
        AppDriver.next(done, NorvoTixLienReportsListActivity.class);
        // Both the wizard's first screen and the success screen are closed.
        assertTrue(wizard.isFinishing() && done.isFinishing());
    }

    /** Old base: found by its access point; the phone joins it and the settings go to its configuration port. */
    @Test
    public void oldBaseGetsTheNetworkOverItsAccessPoint() {
        AppDriver app = new AppDriver();
        // Bluetooth is on, so the scans run although no base answers yet.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WifiSetting1Activity wizard = openWifiSetting(app);

        // The base is not plugged in yet: after the scans' 10 s the screen says so.
        wizard.findViewById(com.obvifen.R.id.tv_right).performClick();
        // Ten seconds lets both scans end without a device.
        AppDriver.idle(10000);
        assertEquals("未扫描到设备，请检查设备是否开启", ShadowToast.getTextOfLatestToast());
        FakeBase base = FakeBase.install(app.main, FakeBase.Version.OLD);
        wizard.findViewById(com.obvifen.R.id.tv_right).performClick();
        WifiSetting2Activity join = next(wizard, WifiSetting2Activity.class);

        // "Next" before joining the base's network is refused; the button opens the system's Wi-Fi screen.
        join.findViewById(com.obvifen.R.id.tv_right).performClick();
        assertEquals("WiFi设置失败", ShadowToast.getTextOfLatestToast());
        // The refused Next starts nothing.
        assertNull(shadowOf(join).peekNextStartedActivity());
        join.findViewById(com.obvifen.R.id.set_wifi_btn).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(join).getNextStartedActivity().getAction());
        // The phone joins the base's own access point before Next is tried again.
        assertTrue(base.joinWifi(FakeBase.NAME, FakeBase.AP_PASSWORD));
        join.findViewById(com.obvifen.R.id.tv_right).performClick();
        WifiSetting3Activity settings = next(join, WifiSetting3Activity.class);

        // The list holds the phone's networks without the base's own.
        settings.findViewById(com.obvifen.R.id.iv_arrow).performClick();
        ListPopupWindow names = ReflectionHelpers.getField(settings, "listPopupWindow");
        assertEquals(Arrays.asList("Lab-WiFi", "Guest-5G"), items(names.getListView()));
        names.performItemClick(0);
        ((EditText) settings.findViewById(com.obvifen.R.id.wifi_password)).setText("lab-2024-pass");
        settings.findViewById(com.obvifen.R.id.save_btn).performClick();
        next(settings, WifiSettingSuccessActivity.class);
        assertEquals("WiFi设置成功", ShadowToast.getTextOfLatestToast());
        // The old base is given the IP and port, not a domain.
        assertEquals("SSID:Lab-WiFi,KEY:lab-2024-pass,IP:" + BasicService.IP + ",PORT:" + BasicService.PORT, base.received());
        assertEquals("Lab-WiFi", base.network());
    }

    /** Offline tab, a V1.0 patch holding a recording → upload → "set": with the phone's Wi-Fi off a tip, once joined the wizard. */
    @Test
    public void offlineUploadLeadsIntoTheWizardOnceWifiIsOn() {
        AppDriver app = new AppDriver();
        FakePatch.install(app.main).setModel("FitPatch V1.0").recordOffline(60);
        FakeBase base = FakeBase.install(app.main, FakeBase.Version.NEW);
        MainActivity main = openPatchApp(app);
        // A bound patch is needed before the offline tab offers the upload.
        app.bindPatch(main);
        main.findViewById(com.obvifen.R.id.tv_lx).performClick();
        View upload = main.findViewById(com.obvifen.R.id.ll_upload);
        run(() -> upload.getVisibility() == View.VISIBLE);
        upload.performClick();
        UploadOfflineDataActivity explain = AppDriver.next(main, UploadOfflineDataActivity.class);

        // The phone's Wi-Fi is off: the screen shows its tip instead of the wizard.
        WifiManager wifi = (WifiManager) app.main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With the phone's Wi-Fi off, "set" shows the tip dialog rather than opening the wizard.
        wifi.setWifiEnabled(false);
        explain.findViewById(com.obvifen.R.id.bt_set).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("缺少必要权限，请在设置中开启", ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        tip.dismiss();
        wifi.setWifiEnabled(true);
        // The phone is now on a network, so the next "set" opens the wizard.
        assertTrue(base.joinWifi("Lab-WiFi", "lab-2024-pass"));
        explain.findViewById(com.obvifen.R.id.bt_set).performClick();
        AppDriver.next(explain, WifiSetting1Activity.class);
        // The explanation screen closes as the wizard opens.
        assertTrue(explain.isFinishing());
    }

    /** Runs the main looper, its time about as fast as the devices answering in real time, until the condition holds. */
    private static void run(BooleanSupplier condition) {
        AppDriver.until(() -> {
            // Ten-millisecond steps let device replies timed in real delays fire between checks.
            AppDriver.idle(10);
            return condition.getAsBoolean();
        });
    }

    /** AppDriver.next once the screen has asked for an activity (permission requests passed over), the main looper running. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        run(() -> {
            Intent asked = shadowOf(from).peekNextStartedActivity();
            // Permission requests are taken off the queue, else the wait would end on them instead
            // of the screen the flow opens.
            while (asked != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction())) {
                shadowOf(from).getNextStartedActivity();
                asked = shadowOf(from).peekNextStartedActivity();
            }
            return asked != null;
        });
        // AppDriver.next then takes the started activity and checks it is of cls.
        return AppDriver.next(from, cls);
    }

    private static List<String> items(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item's text is its toString.
            texts.add(list.getAdapter().getItem(i).toString());
        }
        return texts;
    }

    /** The patch app (below) → Mine → Wi-Fi setting. */
    private static WifiSetting1Activity openWifiSetting(AppDriver app) {
        MainActivity main = openPatchApp(app);
        main.findViewById(com.obvifen.R.id.navigation_mine).performClick();
        AppDriver.idle(100);
        main.findViewById(com.obvifen.R.id.ll_wifi_setting).performClick();
        return AppDriver.next(main, WifiSetting1Activity.class);
    }

    /** For an account that bought the service (Mine offers the Wi-Fi setting, home the measure tabs): the patch app. */
    private static MainActivity openPatchApp(AppDriver app) {
        app.backend.addAccount(PHONE, "123456");    // the password the heart-patch entry logs in with
        // Marks the account as paid, which is what makes Mine offer the Wi-Fi setting.
        app.backend.setPaid(PHONE, 30);
        return app.openPatchApp(PHONE);
    }
}
