/*
 * Walks the Family tab through one long scenario on a fake backend. A pending request to the user
 * is listed, opened and agreed to. Once the user is paid with a limit of one, a member is added by
 * phone, and a second add is refused by the server. The member's reports and last location are
 * then viewed, and the member is deleted with the server status checked. Since server-side changes
 * reach the tab only after a pause and resume, backTo replays that cycle after each change. The
 * row and text helpers lay out RecyclerViews so view holders exist, then read TextViews.
 */
package com.brisania.bracelet_flutter_app;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.obvifen.ui.activity.AddActivity;
import com.obvifen.ui.activity.AddFamilyActivity;
import com.obvifen.ui.activity.AgreeActivity;
import com.obvifen.ui.activity.FamilyReportTabActivity;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.activity.NewFamilyActivity;
import com.obvifen.ui.activity.ReportDetailActivity;
import com.obvifen.ui.dialog.CommonDialog;
import com.obvifen.ui.fragment.FamilyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Family tab. Requests to the user are listed and agreed to; a paid user adds a member by
 * phone within the account's limit (unpaid: no add button; over the limit: the server's refusal); a member's
 * reports and last location (map and address); a member is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    /**
     * The user, the account to add as a member, and an account that asks to bind to the user.
     */
    private static final String PHONE = "13400134000", MEMBER = "13400134001", ASKER = "13400134002";

    @Test
    public void requestsAgreedMemberAddedWithinLimitViewedAndDeleted() {
        AppDriver app = new AppDriver();
        // addAccount returns the account's JSON profile, so fields such as the full name can be
        // added to it directly.
        app.backend.addAccount(MEMBER, "123456").addProperty("fullName", "王芳");
        app.backend.addAccount(ASKER, "123456").addProperty("fullName", "李雷");
        // Only the asker is paid at first; the user stays unpaid until the second part of the
        // scenario.
        app.backend.setPaid(ASKER, 30);
        // These coordinates are checked later against the map centre and the address text.
        app.backend.locate(MEMBER, 31.2304, 121.4737);
        JsonObject report = app.backend.addRecord(MEMBER);
        // The end time is set equal to the begin time, and scoreDesc is the text the report row
        // shows in tv_suggestion.
        report.addProperty("timeend", report.get("timebegin").getAsString());
        report.addProperty("scoreDesc", "窦性心律");
        MainActivity main = app.openPatchApp(PHONE);
        // The request is created after login, so the Family tab finds it when it loads.
        app.backend.requestBind(ASKER, PHONE, "我是李雷");

        // Unpaid: the tab offers no way to add a member; one request to the user is waiting.
        main.findViewById(com.obvifen.R.id.navigation_family).performClick();
        // The tab is reloaded through a pause and resume, which is also how each later server
        // change is picked up.
        backTo(main);
        FamilyFragment family = family(main);
        View tab = family.getView();
        // Waits for both the request count badge and the empty member list before checking the
        // unpaid layout.
        AppDriver.until(() -> tab.findViewById(com.obvifen.R.id.tv_count).getVisibility() == View.VISIBLE
                && tab.findViewById(com.obvifen.R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("1", text(tab, com.obvifen.R.id.tv_count));
        assertEquals(View.GONE, tab.findViewById(com.obvifen.R.id.bt_add).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(com.obvifen.R.id.iv_add_familly).getVisibility());

        // The request: listed, opened (and marked read), agreed to.
        tab.findViewById(com.obvifen.R.id.rl_new_familly).performClick();
        NewFamilyActivity requests = AppDriver.next(main, NewFamilyActivity.class);
        RecyclerView rows = requests.findViewById(com.obvifen.R.id.rv_familly_list);
        AppDriver.until(() -> rows.getAdapter().getItemCount() == 1);
        View row = row(rows, 0);
        assertEquals("李雷", text(row, com.obvifen.R.id.familly_user_name));
        // Before it is acted on, the request's button label is the view action.
        assertEquals("查看", text(row, com.obvifen.R.id.add_familly_btn));
        row.findViewById(com.obvifen.R.id.rl_info).performClick();
        AgreeActivity agree = AppDriver.next(requests, AgreeActivity.class);
        assertEquals("我是李雷", text(agree.getWindow().getDecorView(), com.obvifen.R.id.tv_verification));
        agree.findViewById(com.obvifen.R.id.bt_agree).performClick();
        AppDriver.until(agree::isFinishing);
        assertTrue(agree.isFinishing());
        assertEquals("已同意添加", ShadowToast.getTextOfLatestToast());
        // The asker's only bind record: status "2" and isRead true after the agreement.
        JsonObject asked = app.backend.binds(ASKER).get(0);
        assertEquals("2", asked.get("status").getAsString());
        assertTrue(asked.get("isRead").getAsBoolean());

        // Paid, with room for one member: add the member by phone; the member agrees.
        app.backend.setPaid(PHONE, 30);
        // A limit of 1 leaves room for exactly one member, so the second add below is refused.
        app.backend.profile(PHONE).addProperty("limitUserNum", 1);
        backTo(main);
        // Visible only after backTo reloads the profile that is now paid.
        AppDriver.until(() -> tab.findViewById(com.obvifen.R.id.bt_add).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tab.findViewById(com.obvifen.R.id.iv_add_familly).getVisibility());
        AddActivity add = addByPhone(main, tab, MEMBER);
        assertEquals("王芳", text(add.getWindow().getDecorView(), com.obvifen.R.id.tv_name));
        ((EditText) add.findViewById(com.obvifen.R.id.et_verification)).setText("我是你的家人");
        add.findViewById(com.obvifen.R.id.tv_right).performClick();
        AppDriver.until(add::isFinishing);
        assertTrue(add.isFinishing());
        assertEquals("已发送添加请求", ShadowToast.getTextOfLatestToast());
        // The member's acceptance is made on the server, so the member appears in the list after
        // the next backTo.
        app.backend.agreeBind(MEMBER, PHONE);
        // A second one is over the limit: the server's refusal is shown and the screen stays.
        add = addByPhone(main, tab, ASKER);
        add.findViewById(com.obvifen.R.id.tv_right).performClick();
        AppDriver.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(",添加家人失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("家人数已达上限"));
        assertTrue(!add.isFinishing());

        // Back on the tab: the member is listed; its reports and last location, with the address.
        backTo(main);
        RecyclerView members = tab.findViewById(com.obvifen.R.id.list);
        // The list can be visible before its data arrives, so the wait needs both visibility and
        // one item.
        AppDriver.until(() -> members.getVisibility() == View.VISIBLE && members.getAdapter().getItemCount() == 1);
        assertEquals("王芳", text(row(members, 0), com.obvifen.R.id.tv_name));
        row(members, 0).findViewById(com.obvifen.R.id.rl_familly).performClick();
        FamilyReportTabActivity member = AppDriver.next(main, FamilyReportTabActivity.class);
        assertEquals("王芳", text(member.getWindow().getDecorView(), com.obvifen.R.id.tv_name));
        RecyclerView reports = member.findViewById(com.obvifen.R.id.rv_report);
        // Waits until the first report row has been bound with its suggestion view before reading
        // it.
        AppDriver.until(() -> row(reports, 0).findViewById(com.obvifen.R.id.tv_suggestion) != null);
        assertEquals(View.VISIBLE, reports.getVisibility());
        assertEquals(1, reports.getAdapter().getItemCount());
        assertEquals("窦性心律", text(row(reports, 0), com.obvifen.R.id.tv_suggestion));
        TextView address = member.findViewById(com.obvifen.R.id.tv_address);
        AppDriver.until(() -> address.getText().length() > 0);
        // Switching to the location tab shows the map and the address row.
        member.findViewById(com.obvifen.R.id.ll_location).performClick();
        MapView map = member.findViewById(com.obvifen.R.id.mv);
        assertEquals(View.VISIBLE, map.getVisibility());
        // The map centre is read by reflection from the field named target on the map object.
        LatLng centre = ReflectionHelpers.getField(map.getMap(), "target");
        assertEquals(31.2304, centre.latitude, 1e-9);
        assertEquals(121.4737, centre.longitude, 1e-9);
        assertEquals(View.VISIBLE, member.findViewById(com.obvifen.R.id.rl_location).getVisibility());
        // The expected address text embeds the same latitude and longitude given to locate.
        assertEquals("北纬31.2304度东经121.4737度号", address.getText().toString());
        // Switches back to the report tab before tapping the report row.
        member.findViewById(com.obvifen.R.id.ll_report).performClick();
        row(reports, 0).performClick();
        Intent opened = shadowOf(member).getNextStartedActivity();
        assertEquals(ReportDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The detail screen gets the report id in the ecgId extra; the default 0 would show up if
        // the extra were missing.
        assertEquals(report.get("id").getAsInt(), opened.getIntExtra("ecgId", 0));

        // Delete the member: confirmed in the dialog, gone here and on the server.
        row(members, 0).findViewById(com.obvifen.R.id.iv_delet).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).confirmBtn.performClick();
        // The deletion goes to the server first, so the test waits for its confirmation toast.
        AppDriver.until(() -> "已删除家人".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, members.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab.findViewById(com.obvifen.R.id.ll_empty).getVisibility());
        // The member's bind record on the server ends with status "4" after the delete.
        assertEquals("4", app.backend.binds(MEMBER).get(0).get("status").getAsString());
    }

    /** Family tab → add → type the phone → look it up: the request screen for that account. */
    private static AddActivity addByPhone(MainActivity main, View tab, String phone) {
        // The add button is the one hidden for unpaid users, so this helper works only once the
        // user is paid.
        tab.findViewById(com.obvifen.R.id.bt_add).performClick();
        AddFamilyActivity find = AppDriver.next(main, AddFamilyActivity.class);
        ((EditText) find.findViewById(com.obvifen.R.id.et_phone)).setText(phone);
        find.findViewById(com.obvifen.R.id.bt_add_request).performClick();
        return AppDriver.next(find, AddActivity.class);
    }

    /** The user comes back to the main screen from one on top of it (it pauses, then resumes). */
    private static void backTo(MainActivity main) {
        // Calls Activity's performPause and performResume(false, "back") by reflection, running
        // the pause and resume callbacks without opening another screen.
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, main, "performPause");
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, main, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        AppDriver.idle(100);
    }

    private static FamilyFragment family(MainActivity main) {
        // Searches the main activity's fragments for the Family tab and fails the test if the tab
        // was never created.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FamilyFragment) {
                return (FamilyFragment) f;
            }
        }
        throw new AssertionError("no family tab");
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the list is measured and laid out at 1080×1920 first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View in, int id) {
        // Assumes the view with this id is a TextView; another view type would throw
        // ClassCastException.
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
