/*
 * Drives the patch app under Robolectric: it binds a fake ECG patch from the home screen's connect
 * button and checks the scan row, the saved preferences, the local record and the server's copy,
 * then unbinds it from the Mine tab. Two more tests cover a patch that refuses the connection,
 * where the bind fails once the five-second wait runs out, and Bluetooth switched off, where the
 * bind screen asks for it to be enabled before scanning. Each test builds its own AppDriver and
 * installs FakePatch on its main activity. The private helpers lay out the scan list so its first
 * row exists, tap it through the list, and read texts and the stored record.
 */
package com.brisania.bracelet_flutter_app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvifen.localdb.action.FitpatchDaoOpe;
import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.ui.activity.BindDeviceActivity;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.utils.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind the ECG patch from the patch app's home, then unbind it from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class BindPatchTest {

    /**
     * Login account passed to openPatchApp by every test in this class.
     */
    private static final String PHONE = "13800138000";

    /**
     * Runs after every test, passed or failed, so a fake installed by one test is not still
     * answering the next test's scan.
     */
    @After
    public void patchAway() {
        FakePatch.uninstall();
    }

    @Test
    public void bindStoresThePatchHereAndOnTheServerUnbindClearsIt() {
        AppDriver app = new AppDriver();
        // The fake is installed before the app opens, so the scan that the bind screen starts can
        // find it.
        FakePatch patch = FakePatch.install(app.main);
        MainActivity main = app.openPatchApp(PHONE);

        main.findViewById(com.obvifen.R.id.bt_connect).performClick();
        BindDeviceActivity bind = AppDriver.next(main, BindDeviceActivity.class);
        View row = row(bind);
        assertEquals(FakePatch.NAME, text(row, com.obvifen.R.id.device_name_msg));
        assertEquals(FakePatch.SERIAL, text(row, com.obvifen.R.id.serialnumber));
        // An unbound patch's row offers the bind action; after the unbind the same label must come
        // back.
        assertEquals("绑定", text(row, com.obvifen.R.id.device_bind_state_msg));
        click(bind, row);
        // The bind finishes asynchronously, so the test polls until the success toast appears.
        AppDriver.until(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(FakePatch.MAC, AppPrefs.getBleAddress(bind));
        assertEquals(FakePatch.NAME, AppPrefs.getBleName(bind));
        AppDriver.idle(3000);   // the screen closes 2 s after the bind, the scan stops after 3 s
        assertTrue(bind.isFinishing());

        // The device-info chain (after the first battery reply) stores the patch and saves it on the server.
        AppDriver.until(() -> {
            // The wait needs both a row and its serial number, so the assertions below see a
            // complete record and not just an empty one.
            DBFitPatch saved = stored();
            return saved != null && saved.serialNumber != null;
        });
        DBFitPatch stored = stored();
        assertEquals(FakePatch.SERIAL, stored.serialNumber);
        assertEquals(FakePatch.MODEL, stored.model);
        assertEquals("1.4.0", stored.firmwareVersion);
        // The server save is checked separately from the local one, and its JSON text is only
        // searched for the expected fields.
        AppDriver.until(() -> app.backend.fitpatch(FakePatch.MAC) != null);
        assertTrue(app.backend.fitpatch(FakePatch.MAC).contains("\"serialNumber\":\"" + FakePatch.SERIAL + "\""));
        assertTrue(app.backend.fitpatch(FakePatch.MAC).contains("\"name\":\"" + FakePatch.NAME + "\""));

        // Unbind from the Mine tab: the bound patch is listed first, labelled unbind.
        main.findViewById(com.obvifen.R.id.navigation_mine).performClick();
        // Gives the tab switch time to settle before the bind row on the Mine tab is tapped.
        AppDriver.idle(100);
        main.findViewById(com.obvifen.R.id.ll_fitpatch_bind).performClick();
        BindDeviceActivity unbind = AppDriver.next(main, BindDeviceActivity.class);
        row = row(unbind);
        assertEquals(FakePatch.SERIAL, text(row, com.obvifen.R.id.serialnumber));
        assertEquals("解绑", text(row, com.obvifen.R.id.device_bind_state_msg));
        click(unbind, row);
        // The unbind toast is read straight after click, which has already idled 100 ms.
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertTrue(FitpatchDaoOpe.queryAll(unbind).isEmpty());
        assertEquals("", AppPrefs.getBleAddress(unbind));
        assertEquals("", AppPrefs.getBleName(unbind));
        // Unbinding also drops the fake patch's connection.
        assertFalse(patch.isConnected());
        // Calls row() again, with a fresh layout, so the label comes from the refreshed list and
        // not from the old row view.
        assertEquals("绑定", text(row(unbind), com.obvifen.R.id.device_bind_state_msg));
    }

    /** A patch that takes no connection: 5 s after the tap the bind fails and the row offers it again. */
    @Test
    public void aBindWithoutAConnectionFailsAfterFiveSeconds() {
        AppDriver app = new AppDriver();
        FakePatch patch = FakePatch.install(app.main);
        MainActivity main = app.openPatchApp(PHONE);

        main.findViewById(com.obvifen.R.id.bt_connect).performClick();
        BindDeviceActivity bind = AppDriver.next(main, BindDeviceActivity.class);
        View row = row(bind);
        // Set after the row is shown, so the scan still finds the patch and only the connection
        // attempt fails.
        patch.setRefuseConnection(true);
        click(bind, row);
        // 5100 ms is the five-second bind timeout plus 100 ms of margin.
        AppDriver.idle(5100);
        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
        // A failed bind leaves no address saved.
        assertEquals("", AppPrefs.getBleAddress(bind));
        assertEquals("绑定", text(row(bind), com.obvifen.R.id.device_bind_state_msg));
    }

    /** Bluetooth off: the bind screen asks the system to turn it on, then scans. */
    @Test
    public void bluetoothOffIsTurnedOnBeforeTheScan() {
        AppDriver app = new AppDriver();
        FakePatch.install(app.main);
        MainActivity main = app.openPatchApp(PHONE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched off only after the app is open, so only the bind screen meets it
        // disabled.
        shadowOf(adapter).setEnabled(false);

        main.findViewById(com.obvifen.R.id.bt_connect).performClick();
        BindDeviceActivity bind = AppDriver.next(main, BindDeviceActivity.class);
        // Robolectric records the started intent instead of launching it, so the enable request
        // can be read here.
        Intent asked = shadowOf(bind).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
        // The adapter is enabled before RESULT_OK is delivered, so the scan that follows the
        // result finds the patch.
        shadowOf(adapter).setEnabled(true);
        shadowOf(bind).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(FakePatch.SERIAL, text(row(bind), com.obvifen.R.id.serialnumber));
    }

    /** The first row of the scan list, laid out. */
    private static View row(BindDeviceActivity bind) {
        ListView list = bind.findViewById(com.obvifen.R.id.device_list);
        // Waits for at least one entry and then requires exactly one, so a duplicate scan result
        // fails the test.
        AppDriver.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // Robolectric does not lay views out by itself; measuring and laying out at 1080×1920
        // creates the child views, so getChildAt(0) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    private static void click(BindDeviceActivity bind, View row) {
        ListView list = bind.findViewById(com.obvifen.R.id.device_list);
        // performItemClick at position 0 with id 0 calls the list's item listener as a tap would;
        // the idle lets posted work run.
        list.performItemClick(row, 0, 0);
        AppDriver.idle(100);
    }

    private static DBFitPatch stored() {
        // Returns null until the patch has been stored, which the wait in the bind test relies on.
        return FitpatchDaoOpe.queryByMac(FakePatch.MAC);
    }

    private static String text(View row, int id) {
        // Assumes the view with this id is a TextView; another view type would throw
        // ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
