package com.brisania.bracelet_flutter_app;

import android.view.View;
import android.widget.TextView;

import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.fragment.HomeFragment;
import com.obvifen.ui.fragment.RealTimeTestFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The patch app's home tab shows the patch's connection, battery and lead-off from its replies
 * and events, and the lost link.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStatusTest {

    private static final String PHONE = "13600136000";

    @After
    public void patchAway() {
        // Runs even when the test fails, so the next test starts without this patch.
        FakePatch.uninstall();
    }

    @Test
    public void homeShowsConnectionBatteryLeadOffAndTheLostPatch() {
        AppDriver app = new AppDriver();
        FakePatch patch = FakePatch.install(app.main);
        MainActivity main = app.openPatchApp(PHONE);
        TextView name = main.findViewById(com.obvifen.R.id.tv_ble_name);
        View ble = main.findViewById(com.obvifen.R.id.iv_choose_ble), power = main.findViewById(com.obvifen.R.id.iv_power);
        View banner = main.findViewById(com.obvifen.R.id.ll_fall_off);
        TextView alarm = main.findViewById(com.obvifen.R.id.tv_autoscroll);

        // No patch bound yet: the home offers binding.
        assertEquals("未连接设备", name.getText().toString());
        // The disconnected panel is what offers binding.
        assertEquals(View.VISIBLE, main.findViewById(com.obvifen.R.id.ll_disconnect).getVisibility());

        // Bound: the first battery reply (heartbeat Sync) announces the link; the home shows the patch (its BLE
        // name, or its serial once the device-info chain stored it) and 85 %.
        app.bindPatch(main);
        // Waits on the icon, because the link is announced only by the first battery reply.
        AppDriver.until(() -> "ic_blueteeth".equals(drawable(ble)));
        assertEquals("ic_blueteeth", drawable(ble));
        assertTrue(name.getText().toString(), Arrays.asList(FakePatch.NAME, FakePatch.SERIAL).contains(name.getText().toString()));
        assertEquals(View.VISIBLE, power.getVisibility());
        assertEquals("ic_ble_power1111", drawable(power));

        // The battery runs down: the next heartbeat reply changes the icon.
        patch.setBattery(45);
        AppDriver.until(() -> "ic_ble_power11".equals(drawable(power)));
        assertEquals("ic_ble_power11", drawable(power));

        // Lead-off during a real-time measurement: the patch's samples carry the lead-off flag; the alarm is
        // kept, and the banner shows it once the measurement has 8 s of ECG.
        HomeFragment home = AppDriver.child(main.getSupportFragmentManager().getFragments(), HomeFragment.class);
        RealTimeTestFragment realTime = AppDriver.child(home.getChildFragmentManager().getFragments(), RealTimeTestFragment.class);
        realTime.getView().findViewById(com.obvifen.R.id.ll_start).performClick();
        // Lead-off is switched on only once the patch is measuring, so the flag travels in
        // real-time samples.
        AppDriver.until(patch::isMeasuring);
        patch.setLeadOff(true);
        // The event message is only queued here; the idle below lets it run before the alarm text
        // is read.
        AppDriver.until(() -> home.handler.hasMessages(HomeFragment.UPDATE_EVENT_BEGIN));
        AppDriver.idle(1000);
        assertEquals("导联脱落", alarm.getText().toString());
        AppDriver.until(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The patch goes out of reach: the lost link is shown, and while measuring the banner says so.
        patch.goOutOfRange();
        AppDriver.until(() -> "未连接设备".equals(name.getText().toString()));
        assertEquals("未连接设备", name.getText().toString());
        assertEquals("ic_blueteeth_off", drawable(ble));
        // INVISIBLE, not GONE, so the battery icon keeps its place in the layout.
        assertEquals(View.INVISIBLE, power.getVisibility());
        // The banner and alarm are refreshed from a handler and need time to run after the link
        // drops.
        AppDriver.idle(1000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("蓝牙连接异常", alarm.getText().toString());
    }

    /**
     * Compares backgrounds by resource entry name, which works only for drawables inflated from a
     * resource.
     */
    private static String drawable(View view) {
        int id = shadowOf(view.getBackground()).getCreatedFromResId();
        return view.getResources().getResourceEntryName(id);
    }
}
