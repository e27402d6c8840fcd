package com.brisania.bracelet_flutter_app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obvifen.event.DelReportEvent;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.fragment.ReportFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Report tab lists the account's finished reports newest first, ten a page: pull to refresh
 * and pull up for more; an empty list offers a measurement (home tab); a report whose data the offline tab
 * deleted leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportListTest {

    private static final String PHONE = "13500135000";

    @Test
    public void pagesRefreshAndLoadMoreEmptyLeadsHomeDeletedReportLeaves() {
        AppDriver app = new AppDriver();
        MainActivity main = app.openPatchApp(PHONE);
        main.findViewById(com.obvifen.R.id.navigation_report).performClick();
        // The last ReportFragment the manager holds wins; if the click added none, report stays
        // null and the next line throws.
        ReportFragment report = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportFragment) {
                report = (ReportFragment) f;
            }
        }
        RecyclerView list = report.getView().findViewById(com.obvifen.R.id.rv_report);
        SmartRefreshLayout refresh = report.getView().findViewById(com.obvifen.R.id.refreshLayout);
        // The report tab is page 1 of the pager and the home tab page 0, which the measure button
        // must switch to.
        assertEquals(1, main.viewPager.getCurrentItem());

        // No reports yet: the list's one item offers a measurement, which opens the home tab.
        AppDriver.until(() -> {
            // Laid out again on every poll, because a view holder exists only for a row that has
            // been laid out.
            layout(list);
            return list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.obvifen.R.id.bt_measure) != null;
        });
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.obvifen.R.id.bt_measure).performClick();
        AppDriver.idle(100);
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals(com.obvifen.R.id.navigation_home, main.navigation.getSelectedItemId());

        // Fourteen measurements were made since, the last one still running (not listed).
        List<String> begins = new ArrayList<>();
        // Ends as the id of the thirteenth finished record, the one with the latest begin time.
        int newest = 0;
        for (int i = 1; i <= 13; i++) {
            JsonObject r = record(app.backend, i, true);
            // Inserting at the front keeps begins newest first, the order the list shows: minute
            // 13 at index 0, minute 1 at index 12.
            begins.add(0, r.get("timebegin").getAsString());
            newest = r.get("id").getAsInt();
        }
        // Record 14 is the newest but unfinished, so the first page of ten holds nine listed
        // reports and the second the other four: 9 + 4 = 13.
        record(app.backend, 14, false);
        main.findViewById(com.obvifen.R.id.navigation_report).performClick();

        // Pulled without a network: the screen says so and asks for no reports (the entry's own calls may still arrive).
        int asked = app.backend.calls().size();
        network(false);
        refresh.autoRefresh();
        AppDriver.idle(3000);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.obvifen.R.string.neterror_check_appversion_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(app.backend.calls().subList(asked, app.backend.calls().size()).stream().noneMatch(c -> c.startsWith("GET /api/ecg/record?")));
        network(true);

        // Pull to refresh: the first page of ten, newest first, less the running one; pull up: the other four.
        refresh.autoRefresh();
        // Nine, not ten: the server's first page covers minutes 14 to 5, and the running minute-14
        // record is left out.
        AppDriver.until(() -> list.getAdapter().getItemCount() == 9);
        // Lets pending main-looper work finish after the count is reached, before the rows are
        // read.
        AppDriver.idle(1000);
        assertEquals(begins.subList(0, 9), dates(list));
        refresh.autoLoadMore();
        AppDriver.until(() -> list.getAdapter().getItemCount() == 13);
        AppDriver.idle(1000);
        assertEquals(begins, dates(list));

        // The offline tab deleted the newest record's data: the report leaves the list.
        EventBus.getDefault().post(new DelReportEvent(newest));
        AppDriver.idle(100);
        // Thirteen minus the newest leaves indices 1 to 12 of begins, still in order.
        assertEquals(begins.subList(1, 13), dates(list));

        // Pulled again while the server still lists it: the report comes back.
        refresh.autoRefresh();
        // Back to thirteen only because the server still returns the deleted record on a fresh
        // first page.
        AppDriver.until(() -> list.getAdapter().getItemCount() == 13);
        AppDriver.idle(1000);
        assertTrue(dates(list).contains(begins.get(0)));
    }

    /** A record of the account as a measurement leaves it: the n-th minute of a morning, closed and scored unless still running. */
    private static JsonObject record(Backend backend, int n, boolean finished) {
        JsonObject r = backend.addRecord(PHONE);
        r.addProperty("timebegin", String.format("2024-05-01 08:%02d:00", n));
        if (finished) {
            r.addProperty("timeend", String.format("2024-05-01 08:%02d:30", n));
            r.addProperty("status", 2);
            r.addProperty("score", 80 + n);
            r.addProperty("level", String.valueOf(80 + n));
            r.addProperty("scoreDesc", "窦性心律");
        }
        return r;
    }

    /** The begin times the rows show, top to bottom. */
    private static List<String> dates(RecyclerView list) {
        // Lays the list out first so every row has a view holder to read.
        layout(list);
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            dates.add(((TextView) row.findViewById(com.obvifen.R.id.tv_date)).getText().toString());
        }
        return dates;
    }

    private static void layout(RecyclerView list) {
        // An exact 40000 px height lays out every row at once; a screen-sized height would leave
        // later rows without a holder and fail the lookups.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
    }

    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as offline; Wi-Fi CONNECTED restores it.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
