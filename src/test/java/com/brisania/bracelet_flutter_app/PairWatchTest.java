/*
 * Drives the watch pairing flow under Robolectric: a channel call opens the device-type list, its
 * first row leads to the scan screen, the one watch found there is connected, and the pairing
 * screen ends in a success or a fail dialog. openPairing holds the shared path and keeps the
 * select and binding screens in fields, so the first test can check that all three screens finish
 * once the watch is handed to Dart as a devicePaired call. VPOperateManager's static refuse flag
 * chooses the failure path, and the @After hook clears it.
 */
package com.brisania.bracelet_flutter_app;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisania.bracelet_flutter_app.ui.activity.BindingDeviceActivityNewActivity;
import com.brisania.bracelet_flutter_app.ui.activity.DevicePairingActivity;
import com.brisania.bracelet_flutter_app.ui.activity.SelectBindingDeviceActivity;
import com.brisania.bracelet_flutter_app.ui.dialog.DevicePairingFailDialog;
import com.brisania.bracelet_flutter_app.ui.dialog.DevicePairingSuccessDialog;
import com.veepoo.protocol.VPOperateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import io.flutter.plugin.common.MethodCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PairWatchTest {

    /**
     * Set by openPairing on each run, so the success test can later check that these screens are
     * finishing too.
     */
    private SelectBindingDeviceActivity select;
    private BindingDeviceActivityNewActivity binding;

    @After
    public void watchAcceptsAgain() {
        // Runs after every test, failing ones included: the flag is static and outlives the test
        // instance, so a refusal left set would make a later test's connection fail.
        VPOperateManager.setRefuseConnection(false);
    }

    @Test
    public void scanPairAndHandTheWatchToFlutter() {
        AppDriver app = new AppDriver();
        DevicePairingActivity pairing = openPairing(app);
        // Gives the connect attempt started by openPairing time to end before the newest dialog is
        // inspected.
        AppDriver.idle(2000);

        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof DevicePairingSuccessDialog && success.isShowing());
        success.findViewById(R.id.tv_back).performClick();
        AppDriver.idle(100);

        // The watch reaches Dart as the arguments of this call; deviceNumber is compared with an
        // Integer 3512, so a Long or a String in the map would fail the check.
        MethodCall paired = app.lastDartCall("devicePaired");
        assertNotNull(paired);
        Map<?, ?> device = (Map<?, ?>) paired.arguments;
        assertEquals("亲脉 WATCH M1", device.get("name"));
        assertEquals("F4:8A:21:6C:3B:9E", device.get("deviceAddress"));
        assertEquals(3512, device.get("deviceNumber"));
        assertEquals("00.35.12.00", device.get("deviceVersion"));
        // The back tap on the success dialog closes the whole chain of pairing screens, not only
        // the top one.
        assertTrue(pairing.isFinishing() && binding.isFinishing() && select.isFinishing());
    }

    @Test
    public void aRefusedConnectionShowsTheFailDialogWhoseRetryPairs() {
        // Set before openPairing so the first connect attempt after the scan is refused.
        VPOperateManager.setRefuseConnection(true);
        openPairing(new AppDriver());
        AppDriver.idle(2000);
        Dialog fail = ShadowDialog.getLatestDialog();
        assertTrue(fail instanceof DevicePairingFailDialog && fail.isShowing());

        // Cleared before the retry tap, so the attempt started by tv_again connects and the newest
        // dialog becomes the success dialog.
        VPOperateManager.setRefuseConnection(false);
        fail.findViewById(R.id.tv_again).performClick();
        AppDriver.idle(2000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DevicePairingSuccessDialog);
    }

    /** Channel call, watch row, location permission asked and granted, scan, then the found watch's connect. */
    private DevicePairingActivity openPairing(AppDriver app) {
        // Bluetooth is put in STATE_ON before anything opens, so the screens see the adapter as
        // enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        app.call("openSelectBindingDevice", null);
        select = AppDriver.next(app.main, SelectBindingDeviceActivity.class);
        AppDriver.idle(100);
        RecyclerView types = select.findViewById(R.id.rv_device);
        types.findViewHolderForAdapterPosition(0).itemView.performClick();
        binding = AppDriver.next(select, BindingDeviceActivityNewActivity.class);

        AppDriver.idle(100);
        AppDriver.grant(binding, "android.permission.ACCESS_COARSE_LOCATION");

        // Long enough for the scan to run out; the button label checked below confirms that it
        // ended.
        AppDriver.idle(5100);
        RecyclerView found = binding.findViewById(R.id.rv_device);
        assertEquals(1, found.getAdapter().getItemCount());
        // The scan has ended with the watch found: the button offers a new scan.
        assertEquals("重新搜索", ((TextView) binding.findViewById(R.id.tv_search)).getText().toString());
        // The list is measured and laid out by hand at 1080x1920 so its view holders exist;
        // without a layout findViewHolderForAdapterPosition returns null.
        found.measure(0, 0);
        found.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = found.findViewHolderForAdapterPosition(0);
        // The row shows the scanned name without the prefix that the name sent to Dart carries.
        assertEquals("WATCH M1", ((TextView) row.itemView.findViewById(R.id.tv_item_device_name)).getText().toString());
        row.itemView.findViewById(R.id.tv_item_device_connect).performClick();
        return AppDriver.next(binding, DevicePairingActivity.class);
    }
}
