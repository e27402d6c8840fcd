package com.brisania.bracelet_flutter_app;

import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvifen.config.AppConfig;
import com.obvifen.ui.activity.AbnormalActivity;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.activity.ReportDetailActivity;
import com.obvifen.ui.activity.WaveReviewActivity;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.ui.component.ReviewWaveView;
import com.obvifen.ui.fragment.HomeFragment;
import com.obvifen.ui.fragment.QuicklyTestFragment;
import com.obvifen.ui.fragment.ReportFragment;
import com.obvifen.utils.TimeUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A report's detail, opened from the Report tab: the record, its heart rates (total statistic,
 * then the doctor's), events (kept in ECG_EVENT), the abnormal grid (glossary page), the wave from OSS (then
 * from the phone), HRV and sleep apnea from OSS, the wave review (play, jump between events, none past the last).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportDetailTest {

    private static final String PHONE = "13300133000";

    @After
    public void patchAway() {
        FakePatch.uninstall();
    }

    @Test
    public void detailShowsRecordAnalysisWaveAndReviewThenTheDoctorsReport() {
        AppDriver app = new AppDriver();
        app.backend.addAccount(PHONE, "123456");
        // A finished one-minute real-time VIP record, its wave on OSS and what the server's analysis left.
        JsonObject record = app.backend.addRecord(PHONE);
        long id = record.get("id").getAsLong();
        record.addProperty("timebegin", "2024-05-01 08:00:00");
        record.addProperty("timeend", "2024-05-01 08:01:00");
        record.addProperty("status", 2);
        record.addProperty("vip", true);
        record.addProperty("score", 88);
        record.addProperty("level", "88");
        record.addProperty("scoreDesc", "窦性心律，偶发房性早搏");
        byte[] wave = wave(60);
        app.backend.putObject("data/" + id + ".dat", wave);
        app.backend.putResult(id, "event", JsonParser.parseString("["
                + event(id, 5000, 15000, 23) + "," + event(id, 20000, 21000, 31) + ","
                + event(id, 45000, 46000, 31) + "," + event(id, 50000, 52000, 48) + "]").getAsJsonArray());
        app.backend.putResult(id, "totalstatistic", statistic(72, 96, 58));
        app.backend.putObject("data/" + id + "_hrv_out.txt", (id + " 1 1 35.2 0.98 833.1 52.4 40.3 38.6\n"
                + "45.7 12.3 8.9 2345.6 120.3 345.6 890.1 456.7 1.95").getBytes(StandardCharsets.US_ASCII));
        app.backend.putObject("data/" + id + "_osa_out.txt", (id + " 6 2 1\n1 600 630\n2 1800 1845\n2024-05-01-08 6")
                .getBytes(StandardCharsets.US_ASCII));
        // The grid is built when the events arrive; apnea found before that would stand alone in it.
        Runnable osa = app.backend.hold("data/" + id + "_osa_out.txt");

        MainActivity main = app.openPatchApp(PHONE);
        ReportDetailActivity detail = openReport(main);
        assertEquals("报告编号：" + id, text(detail, com.obvifen.R.id.tv_record_id));
        assertEquals("总时长：" + TimeUtils.formatDuration(60), text(detail, com.obvifen.R.id.tv_total_time));
        assertEquals("88", text(detail, com.obvifen.R.id.tv_score));
        assertEquals("窦性心律，偶发房性早搏", text(detail, com.obvifen.R.id.tv_conclusion));
        // Share to the WeChat mini program: the sheet's WeChat item, with no WeChat app here: the code's message.
        detail.findViewById(com.obvifen.R.id.iv_right).performClick();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        taggedZero(sheet.getWindow().getDecorView()).performClick();
        assertEquals("未安装微信", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppDriver.until(() -> detail.findViewById(com.obvifen.R.id.rv_abnormal) != null);
        osa.run();
        // Not reviewed: the heart rates of the total statistic; the events (lead-off is no abnormality) and
        // sleep apnea in the grid, the events listed; the HRV values and the apnea episodes.
        AppDriver.until(() -> detail.findViewById(com.obvifen.R.id.rv_event) != null && detail.findViewById(com.obvifen.R.id.tv_sdnn) != null
                && detail.findViewById(com.obvifen.R.id.rv_osa) != null && "72".equals(text(detail, com.obvifen.R.id.tv_av_heart_rate)));
        assertEquals(Arrays.asList("72", "96", "58"), Arrays.asList(text(detail, com.obvifen.R.id.tv_av_heart_rate),
                text(detail, com.obvifen.R.id.tv_max_heart_rate), text(detail, com.obvifen.R.id.tv_min_heart_rate)));
        RecyclerView abnormal = detail.findViewById(com.obvifen.R.id.rv_abnormal);
        List<String> grid = texts(abnormal, com.obvifen.R.id.tv_abnormal);
        assertEquals(new HashSet<>(Arrays.asList("心动过速", "房性早搏")), new HashSet<>(grid.subList(0, 2)));
        assertEquals(Arrays.asList(3, "阻塞性睡眠呼吸暂停"), Arrays.asList(grid.size(), grid.get(2)));
        assertEquals(3, ((RecyclerView) detail.findViewById(com.obvifen.R.id.rv_event)).getAdapter().getItemCount());
        List<String> apnea = texts(detail.findViewById(com.obvifen.R.id.rv_osa), com.obvifen.R.id.tv_begin_time);
        assertEquals(Arrays.asList("2024-05-01 08:10:00", "2024-05-01 08:30:00"), apnea.subList(1, apnea.size()));
        assertEquals("SDNN：52.4 ms", text(detail, com.obvifen.R.id.tv_sdnn));
        // The wave: downloaded, kept on the phone, passed through the analyser's filter to the view.
        AppDriver.until(() -> LienBaseApplication.getInstance().getEcgSources() != null);
        assertArrayEquals(wave, LienBaseApplication.getInstance().getEcgSources());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ObviFen/test/ecgData_" + id).exists());

        // An abnormality opens its glossary page.
        row(abnormal, grid.indexOf("房性早搏")).performClick();
        AbnormalActivity glossary = AppDriver.next(detail, AbnormalActivity.class);
        assertEquals("房性早搏", text(glossary, com.obvifen.R.id.tv_title_name));
        assertEquals("https://glossary.invalid/abnormal/31.html", glossary.getIntent().getStringExtra("URL"));

        // Full screen: the review plays the wave and jumps from one premature beat to the next.
        detail.findViewById(com.obvifen.R.id.iv_full).performClick();
        WaveReviewActivity review = AppDriver.next(detail, WaveReviewActivity.class);
        ReviewWaveView waveView = review.findViewById(com.obvifen.R.id.waveView);
        AppDriver.until(() -> ReflectionHelpers.getField(waveView, "ecgDataModel") != null);
        review.findViewById(com.obvifen.R.id.iv_play).performClick();
        assertEquals(View.VISIBLE, review.findViewById(com.obvifen.R.id.iv_pause).getVisibility());
        AppDriver.until(() -> offset(waveView) >= 140);
        review.findViewById(com.obvifen.R.id.iv_pause).performClick();
        assertEquals(View.VISIBLE, review.findViewById(com.obvifen.R.id.iv_play).getVisibility());
        review.findViewById(com.obvifen.R.id.tv_event).performClick();
        PopupWindow events = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView kinds = events.getContentView().findViewById(com.obvifen.R.id.rv_events);
        assertEquals(Arrays.asList("心动过速", "房性早搏"), texts(kinds, com.obvifen.R.id.tv_event));
        row(kinds, 1).performClick();
        assertEquals("房性早搏", text(review, com.obvifen.R.id.tv_event));
        assertEquals("上一事件", text(review, com.obvifen.R.id.tv_pre));
        assertEquals(20000 * 250 / 1000 - 50, offset(waveView));
        review.findViewById(com.obvifen.R.id.tv_next).performClick();
        assertEquals(45000 * 250 / 1000 - 100, offset(waveView));
        // There is no third one: the review says so and stays.
        review.findViewById(com.obvifen.R.id.tv_next).performClick();
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(45000 * 250 / 1000 - 100, offset(waveView));
        review.findViewById(com.obvifen.R.id.iv_back).performClick();

        detail.findViewById(com.obvifen.R.id.iv_left).performClick();

        // The doctor reviews it: opened again, the conclusion and heart rates are the doctor's, the wave the phone's.
        record.addProperty("status", 4);
        record.addProperty("conclusiony", "偶发房性早搏，建议复查");
        app.backend.putResult(id, "report/lasted", statistic(70, 98, 55));
        int asked = app.backend.calls().size();
        ReportDetailActivity reviewed = openReport(main);
        AppDriver.until(() -> reviewed.findViewById(com.obvifen.R.id.tv_doctor_conclusion) != null
                && "70".equals(text(reviewed, com.obvifen.R.id.tv_av_heart_rate)));
        assertEquals("偶发房性早搏，建议复查", text(reviewed, com.obvifen.R.id.tv_doctor_conclusion));
        assertEquals("医生审核意见", text(reviewed, com.obvifen.R.id.tv_doctor));
        assertEquals(Arrays.asList("70", "98", "55"), Arrays.asList(text(reviewed, com.obvifen.R.id.tv_av_heart_rate),
                text(reviewed, com.obvifen.R.id.tv_max_heart_rate), text(reviewed, com.obvifen.R.id.tv_min_heart_rate)));
        AppDriver.until(() -> LienBaseApplication.getInstance().getEcgSources() != null);
        assertArrayEquals(wave, LienBaseApplication.getInstance().getEcgSources());
        assertTrue(app.backend.calls().subList(asked, app.backend.calls().size()).stream().noneMatch(c -> c.contains(id + ".dat")));
    }

    /** A report the app's own quick test has just made is not analysed yet (score 0): its detail opens on the "not scored" hint. */
    @Test
    public void aReportTheAppJustMadeOpensNotScoredYet() {
        AppDriver app = new AppDriver();
        app.backend.addAccount(PHONE, AppConfig.defaultPassword);
        app.backend.setPaid(PHONE, 30);   // the measure tabs
        FakePatch patch = FakePatch.install(app.main);
        MainActivity main = app.openPatchApp(PHONE);
        app.bindPatch(main);
        main.findViewById(com.obvifen.R.id.tv_ks).performClick();
        HomeFragment home = AppDriver.child(main.getSupportFragmentManager().getFragments(), HomeFragment.class);
        AppDriver.child(home.getChildFragmentManager().getFragments(), QuicklyTestFragment.class).getView()
                .findViewById(com.obvifen.R.id.ll_start).performClick();
        AppDriver.until(patch::isMeasuring);
        long id = patch.ecgId();
        for (int i = 0; i < 5 && app.backend.record(id).get("timeend").isJsonNull(); i++) {
            AppDriver.until(() -> !app.backend.record(id).get("timeend").isJsonNull());   // the 30 s test ends
        }

        // The Report tab, pulled down to show it.
        main.findViewById(com.obvifen.R.id.navigation_report).performClick();
        SmartRefreshLayout refresh = AppDriver.child(main.getSupportFragmentManager().getFragments(), ReportFragment.class)
                .getView().findViewById(com.obvifen.R.id.refreshLayout);
        refresh.autoRefresh();
        ReportDetailActivity detail = openReport(main);
        assertEquals("报告编号：" + id, text(detail, com.obvifen.R.id.tv_record_id));
        assertEquals(detail.getString(com.obvifen.R.string.score_des), text(detail, com.obvifen.R.id.tv_conclusion));
        assertEquals(View.VISIBLE, detail.findViewById(com.obvifen.R.id.refresh_hint_msg).getVisibility());
    }

    /** Report tab → the first row: its detail screen. */
    private static ReportDetailActivity openReport(MainActivity main) {
        main.findViewById(com.obvifen.R.id.navigation_report).performClick();
        RecyclerView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportFragment) {
                list = f.getView().findViewById(com.obvifen.R.id.rv_report);
            }
        }
        RecyclerView rows = list;
        AppDriver.until(() -> row(rows, 0).findViewById(com.obvifen.R.id.tv_date) != null);
        row(rows, 0).performClick();
        ReportDetailActivity detail = AppDriver.next(main, ReportDetailActivity.class);
        AppDriver.until(() -> text(detail, com.obvifen.R.id.tv_record_id).length() > 0);   // the record, fetched from the server
        return detail;
    }

    private static JsonObject event(long record, int from, int to, int type) {
        JsonObject e = new JsonObject();
        e.addProperty("recordid", record);
        e.addProperty("initoffset", from);
        e.addProperty("termoffset", to);
        e.addProperty("eventtype", type);
        e.addProperty("editflag", 0);
        return e;
    }

    /** A total statistic (StatisticElement JSON) with these heart rates. */
    private static JsonArray statistic(int mean, int max, int min) {
        return JsonParser.parseString("[{\"ListHR\":{\"nMeanHR\":" + mean + ",\"nMaxHR\":" + max + ",\"nMinHR\":" + min
                + ",\"nMaxHRpos\":12,\"nMinHRpos\":40}}]").getAsJsonArray();
    }

    /** Seconds of 125 Hz samples as the patch stores them (12-bit, two bytes each): a beat every 0.8 s. */
    private static byte[] wave(int seconds) {
        byte[] bytes = new byte[seconds * 250];
        for (int i = 0; i < bytes.length / 2; i++) {
            int v = i % 100 < 3 ? 300 : (i % 100 < 20 ? 40 : 0);
            bytes[2 * i] = (byte) (v >> 8 & 0x0F);
            bytes[2 * i + 1] = (byte) v;
        }
        return bytes;
    }

    private static long offset(ReviewWaveView view) {
        return ReflectionHelpers.<Long>getField(view, "startOffset");
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the rows' views {@code id}, in order. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The share sheet's item whose tag is 0 (the WeChat item). */
    private static View taggedZero(View view) {
        if (Integer.valueOf(0).equals(view.getTag())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = taggedZero(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
