/*
 * Runs an ECG screen opened by the openECG channel call for a given MAC address. The intent that
 * call started is built with Robolectric's controller, so the test keeps hold of the lifecycle.
 * After "again" is tapped, looper time passes and the wave view is drawn into a recording canvas
 * to check a moving trace, the progress text and the result handed back to Dart through ecgResult.
 * A second run, cut short by pausing and stopping the screen, must never send ecgResult.
 */
package com.brisania.bracelet_flutter_app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.brisania.bracelet_flutter_app.ui.activity.ECGActivity;
import com.brisania.bracelet_flutter_app.widgets.ecgview.WaveView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchEcgTest {

    /**
     * The address goes in through openECG and must come back unchanged as the result's
     * deviceNumber.
     */
    private static final String MAC = "F4:8A:21:6C:3B:9E";

    @Test
    public void ecgRunsFromTheChannelDrawsTheWaveAndHandsTheResultToDart() {
        AppDriver app = new AppDriver();
        assertEquals("ok", app.call("openECG", MAC));
        Intent intent = shadowOf(app.main).getNextStartedActivity();
        // setup() runs create, start and resume; keeping the controller lets the test pause and
        // stop this same screen later.
        ActivityController<ECGActivity> screen = Robolectric.buildActivity(ECGActivity.class, intent).setup();
        ECGActivity ecg = screen.get();
        // Just opening the screen already sends a RETURN call to Dart carrying 666.
        assertEquals(666, app.lastDartCall("RETURN").arguments);

        WaveView wave = ecg.findViewById(R.id.ecg_real_view1);
        // Before "again" is tapped, the wave has no segments drawn with the trace's paint.
        assertEquals(0, traceHeights(wave).size());
        ecg.findViewById(R.id.tv_again).performClick();
        AppDriver.idle(5000);
        List<Float> trace = traceHeights(wave);
        assertTrue("trace segments: " + trace.size(), trace.size() > 100);
        assertTrue("the trace is flat", Collections.max(trace) - Collections.min(trace) > 20);
        String progress = ((TextView) ecg.findViewById(R.id.tv_progress)).getText().toString();
        // The pattern accepts 10% up to 19%, so five seconds must have moved the run forward
        // without ending it.
        assertTrue(progress, progress.matches("测试进度：1[0-9]%"));

        // After 35 s in all since the tap, the run has to have finished and reported.
        AppDriver.idle(30000);
        Map<?, ?> result = (Map<?, ?>) app.lastDartCall("ecgResult").arguments;
        assertEquals(MAC, result.get("deviceNumber"));
        // Each value handed to Dart is the same string shown in its TextView.
        assertEquals(result.get("avgHeart"), ((TextView) ecg.findViewById(R.id.tv_aveheart)).getText().toString());
        assertEquals(result.get("aveQT"), ((TextView) ecg.findViewById(R.id.tv_qt)).getText().toString());
        assertEquals(result.get("aveHrv"), ((TextView) ecg.findViewById(R.id.tv_hrv)).getText().toString());
        int heart = Integer.parseInt((String) result.get("avgHeart"));
        assertTrue("heart " + heart, heart >= 50 && heart <= 110);
        // "integers" is a JSON string holding an array of int arrays; rows × first-row length must
        // give 256 × 30 = 7680 values.
        int[][] chunks = new Gson().fromJson((String) result.get("integers"), int[][].class);
        assertEquals(256 * 30, chunks.length * chunks[0].length);

        // A second run cut short by leaving the screen never reaches Dart.
        app.dartCalls.clear();
        ecg.findViewById(R.id.tv_again).performClick();
        AppDriver.idle(3000);
        // The screen is left 3 s into the run; even 40 s later no ecgResult may arrive.
        screen.pause().stop();
        AppDriver.idle(40000);
        assertNull(app.lastDartCall("ecgResult"));
    }

    /** Draws the wave view and returns the y of each segment drawn with the trace's paint (2 px wide). */
    private static List<Float> traceHeights(WaveView wave) {
        List<Float> ys = new ArrayList<>();
        // This anonymous Canvas only overrides drawLine, so other drawing still goes to the
        // bitmap, and only lines with a 2 px stroke have their end y recorded.
        wave.draw(new Canvas(Bitmap.createBitmap(1080, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                if (paint.getStrokeWidth() == 2f) {
                    ys.add(stopY);
                }
            }
        });
        return ys;
    }
}
