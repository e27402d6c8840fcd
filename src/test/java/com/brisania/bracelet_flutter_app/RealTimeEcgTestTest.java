package com.brisania.bracelet_flutter_app;

import android.bluetooth.BluetoothAdapter;
import android.media.SoundPool;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivatia.ecg.Ecg;
import com.mivatia.ecg.StatisticElement;
import com.obvifen.config.AppConfig;
import com.obvifen.localdb.action.StatisticTotalOpe;
import com.obvifen.sdk.ecg.EcgMeasureManager;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.activity.SleepQualityActivity;
import com.obvifen.ui.fragment.HomeFragment;
import com.obvifen.ui.fragment.RealTimeTestFragment;
import com.obvifen.utils.EcgUtil;
import com.obvifen.utils.FileUtil;
import com.stream.WebCommand;
import com.stream.WebCommandFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A real-time ECG test from the home tab's 实时 page, with alarms, streaming, sleep quality and close. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawnSurfaceView.class, qualifiers = "w393dp-h851dp-xxhdpi")
public class RealTimeEcgTestTest {

    private static final String PHONE = "13600136000";

    @After
    public void patchAway() {
        FakePatch.uninstall();
    }

    @Test
    public void realTimeTestAlarmsAsSetStreamsAndClosesTheRecordAfterTheSleepQuality() throws Exception {
        AppDriver app = new AppDriver();
        FakePatch patch = FakePatch.install(app.main);
        // The account's alarm settings, saved on the server earlier: tachycardia from 90 bpm with sound,
        // bradycardia from 65 bpm without (the app's own limits would be 100 and 60).
        app.backend.addAccount(PHONE, AppConfig.defaultPassword);
        app.backend.setAlarmSetting(PHONE, "{\"tac\":true,\"tacVoice\":true,\"brd\":true,\"brdVoice\":false,"
                + "\"heartRateLimitMax\":90,\"heartRateLimitMin\":65}");
        MainActivity main = app.openPatchApp(PHONE);
        app.bindPatch(main);
        HomeFragment home = AppDriver.child(main.getSupportFragmentManager().getFragments(), HomeFragment.class);
        RealTimeTestFragment page = AppDriver.child(home.getChildFragmentManager().getFragments(), RealTimeTestFragment.class);
        View start = page.getView().findViewById(com.obvifen.R.id.ll_start);
        TextView heart = page.getView().findViewById(com.obvifen.R.id.tv_heart);
        TextView record = page.getView().findViewById(com.obvifen.R.id.tv_record);
        View waveView = page.getView().findViewById(com.obvifen.R.id.realWaveView);
        ShadowDrawnSurfaceView wave = Shadow.extract(waveView);

        // Bluetooth off: start is refused and no record is made.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        start.performClick();
        assertEquals(main.getString(com.obvifen.R.string.ble_disconnect), ShadowToast.getTextOfLatestToast());
        assertFalse(app.backend.calls().contains("POST /api/ecg/record"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // Start: the server record is made, the patch is powered on with its id and streams.
        int timers = timerThreads();
        patch.setHeartRate(95);
        start.performClick();
        AppDriver.until(() -> patch.isMeasuring() && main.getString(com.obvifen.R.string.record_stop).equals(record.getText().toString()));
        long id = patch.ecgId();
        assertEquals(1, app.backend.record(id).get("type").getAsInt());
        assertEquals(FakePatch.SERIAL, app.backend.record(id).get("fpserialnumber").getAsString());

        // Tachycardia (event 23) is on with sound: the alarm sounds at once and the banner shows it once the
        // test has run 8 s. The heart rate is the analyser's; the wave is drawn from the samples.
        SoundPool sound = ReflectionHelpers.getField(page, "soundPool");
        run(() -> home.ll_fall_off.getVisibility() == View.VISIBLE);
        assertEquals("心动过速", home.tv_autoscroll.getText().toString());
        assertEquals(1, shadowOf(sound).getResourcePlaybacks(com.obvifen.R.raw.event_alarm).size());
        assertEquals(95, Integer.parseInt(heart.getText().toString()), 3);
        float top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (float[] line : wave.lines()) {
            top = Math.min(top, line[3]);
            bottom = Math.max(bottom, line[3]);
        }
        assertTrue(wave.lines().size() > 8 * FakePatch.SAMPLE_RATE / 2);
        assertTrue(bottom - top > waveView.getHeight() / 4f);   // the R waves stand well above the baseline

        // Bradycardia (event 24) is on without sound: the banner changes to it, nothing sounds.
        patch.setHeartRate(62);
        run(() -> "心动过缓".equals(home.tv_autoscroll.getText().toString()));
        assertEquals(View.VISIBLE, home.ll_fall_off.getVisibility());
        assertEquals(1, shadowOf(sound).getResourcePlaybacks(com.obvifen.R.raw.event_alarm).size());

        // A test shorter than 30 s is not kept: let it run that long.
        for (int i = 0; i < 3; i++) {
            run(() -> EcgMeasureManager.getInstance().getTestTime() >= 30);
        }

        // Stop: the rest is uploaded, the day's sleep quality is asked, then the record is closed.
        start.performClick();
        SleepQualityActivity sleep = AppDriver.next(main, SleepQualityActivity.class);
        ListView qualities = sleep.findViewById(com.obvifen.R.id.sleep_quality_list);
        AppDriver.until(() -> qualities.getAdapter().getCount() == 3);
        qualities.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        qualities.layout(0, 0, 1080, 1920);
        View bad = qualities.getChildAt(2);
        assertEquals("差", ((TextView) bad.findViewById(com.obvifen.R.id.sleep_quality_title)).getText().toString());
        qualities.performItemClick(bad, 2, 0);
        sleep.findViewById(com.obvifen.R.id.bt_start_analyse).performClick();
        assertTrue(sleep.isFinishing());
        shadowOf(main).receiveResult(sleep.getIntent(), shadowOf(sleep).getResultCode(), shadowOf(sleep).getResultIntent());
        AppDriver.until(() -> !app.backend.record(id).get("timeend").isJsonNull());
        JsonObject closed = app.backend.record(id);
        assertEquals(2, closed.get("status").getAsInt());
        assertFalse(closed.get("timeuploadend").isJsonNull());
        assertEquals("sleep-quality-bad", app.backend.sleepQuality(PHONE));
        assertFalse(patch.isMeasuring());
        assertEquals(main.getString(com.obvifen.R.string.record_begin), record.getText().toString());
        assertEquals("--", heart.getText().toString());
        assertEquals(timers, timerThreads());

        // The ECG went to the local file and the WebSocket as it came (about 30 s of 2-byte samples: the
        // patch starts a second or so after the record), and the whole file is on OSS.
        byte[] file = FileUtil.readFileToBytes(id);
        assertTrue(file.length >= 28 * FakePatch.SAMPLE_RATE * 2);
        assertArrayEquals(file, app.backend.streamed(id));
        // A subscribe command and a bytes pack carry their payload, and the server side reads it back.
        assertArrayEquals("room".getBytes(), WebCommandFactory.newWebCommand(new WebCommand.Subscribe("room", true).toBytes()).getData());
        assertArrayEquals(file, WebCommandFactory.newWebCommand(new WebCommand.BytesCommand(file, false).toBytes()).getData());
        assertArrayEquals(file, app.backend.object("data/" + id + ".dat"));

        // Report texts from the stored totals: supraventricular beats are listed without any ventricular event.
        StatisticElement total = new Gson().fromJson(StatisticTotalOpe.queryForRecordId(id).get(0).getTotalStatistic(), StatisticElement.class);
        total.ListSVPB.nBeatsNum = total.ListSVPB.SVPBlist.nBeatsNum = 2;
        assertTrue(EcgUtil.buildAbnormalReport(total, true).contains("室上性心律失常，呈室上性单发"));
        assertTrue(Ecg.convert2Result(total, true).contains("室上性心律失常，呈室上性单发"));
    }

    /** Live timer threads: the test's own are gone once it is closed. */
    private static int timerThreads() {
        return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Lets real time and the main looper's time pass together (the patch streams in real time) until the condition holds; 10 s at most. */
    private static void run(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            AppDriver.idle(100);
        }
    }
}
