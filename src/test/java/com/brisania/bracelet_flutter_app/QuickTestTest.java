package com.brisania.bracelet_flutter_app;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvifen.config.AppConfig;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.fragment.HomeFragment;
import com.obvifen.ui.fragment.QuicklyTestFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's 30-second quick test counts down, shows the heart rate the analyser finds in
 * the patch's stream, puts the raw data on OSS and closes the record on the server; with Bluetooth off it
 * does not start.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickTestTest {

    /**
     * The account this test creates on the fake backend and opens the patch app with.
     */
    private static final String PHONE = "13500135000";

    @After
    public void patchAway() {
        // Runs after every test, even a failing one, so the installed patch does not carry into
        // the next test.
        FakePatch.uninstall();
    }

    @Test
    public void quickTestCountsDownShowsTheHeartRateUploadsAndClosesButNotWithBluetoothOff() {
        AppDriver app = new AppDriver();
        // The measure tabs are for accounts with service time (the Flutter user's account, paid for).
        app.backend.addAccount(PHONE, AppConfig.defaultPassword);
        app.backend.setPaid(PHONE, 30);
        FakePatch patch = FakePatch.install(app.main).setHeartRate(64);
        MainActivity main = app.openPatchApp(PHONE);
        app.bindPatch(main);

        // The 快速 tab.
        main.findViewById(com.obvifen.R.id.tv_ks).performClick();
        HomeFragment home = AppDriver.child(main.getSupportFragmentManager().getFragments(), HomeFragment.class);
        // The 快速 tab selects page 1 of the home pager, the quick test page.
        assertEquals(1, home.vp.getCurrentItem());
        View page = AppDriver.child(home.getChildFragmentManager().getFragments(), QuicklyTestFragment.class).getView();
        TextView heart = page.findViewById(com.obvifen.R.id.tv_heart), label = page.findViewById(com.obvifen.R.id.tv_record);

        // Bluetooth off: the page's own check refuses, and no record is made.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The page checks the shadowed adapter before it makes a record, so turning it off here
        // makes start refuse.
        shadowOf(adapter).setEnabled(false);
        page.findViewById(com.obvifen.R.id.ll_start).performClick();
        assertEquals("心电贴已断开", ShadowToast.getTextOfLatestToast());
        // Matched by prefix, so any call to the record endpoint counts, whatever follows the path.
        assertFalse(app.backend.calls().stream().anyMatch(c -> c.startsWith("POST /api/ecg/record")));
        assertFalse(patch.isMeasuring());
        shadowOf(adapter).setEnabled(true);

        // Start: a type-2 record, the patch streams in quick mode, the countdown runs and the heart rate shows.
        page.findViewById(com.obvifen.R.id.ll_start).performClick();
        AppDriver.until(patch::isMeasuring);
        // Quick mode is work mode 1 on the patch.
        assertEquals(1, patch.workMode());
        long id = patch.ecgId();
        assertEquals(2, app.backend.record(id).get("type").getAsInt());
        // Waits until at least 7 of the 30 seconds have passed, so the analyser has had beats to
        // count.
        AppDriver.until(() -> secondsLeft(label) <= 23);
        assertTrue(label.getText().toString(), secondsLeft(label) <= 23);
        int bpm = Integer.parseInt(heart.getText().toString());
        // The analyser estimates the rate from the samples, so up to 3 bpm either side of the
        // patch's 64 is accepted.
        assertTrue("heart rate " + bpm, Math.abs(bpm - 64) <= 3);
        AppDriver.until(() -> secondsLeft(label) <= 15);
        AppDriver.until(() -> secondsLeft(label) <= 7);
        assertTrue(label.getText().toString(), secondsLeft(label) <= 7);

        // At 0 the raw stream goes to OSS, the record is closed and the patch stops; the page is ready again.
        AppDriver.until(() -> app.backend.record(id).has("timeend") && !app.backend.record(id).get("timeend").isJsonNull());
        JsonObject record = app.backend.record(id);
        assertTrue(record.has("timeend") && !record.get("timeend").isJsonNull());
        assertEquals(2, record.get("status").getAsInt());
        assertEquals(1, record.get("closeType").getAsInt());
        byte[] raw = app.backend.object("data/" + id + ".dat");
        assertNotNull(raw);
        // At least 28 s of 2-byte samples, that is 28 × SAMPLE_RATE × 2 bytes; 28 rather than 30
        // leaves room for the patch starting after the record.
        assertTrue("raw bytes " + raw.length, raw.length >= 28 * FakePatch.SAMPLE_RATE * 2);
        AppDriver.until(() -> !patch.isMeasuring());
        assertFalse(patch.isMeasuring());
        assertEquals("开始测量", label.getText().toString());
        assertEquals("--", heart.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The countdown label, "测量中 n秒": n; 99 while it shows anything else. */
    private static int secondsLeft(TextView label) {
        String text = label.getText().toString();
        // Drops every non-digit, so "测量中 23秒" gives 23; 99 is above every threshold waited on, so
        // no other label text ends a wait.
        return text.startsWith("测量中 ") ? Integer.parseInt(text.replaceAll("\\D", "")) : 99;
    }
}
