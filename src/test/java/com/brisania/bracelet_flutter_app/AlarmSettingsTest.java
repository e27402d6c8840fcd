package com.brisania.bracelet_flutter_app;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisania.bracelet_flutter_app.ui.activity.SelectBindingDeviceActivity;
import com.google.gson.JsonObject;
import com.obvifen.ui.activity.AlarmSettingActivity;
import com.obvifen.ui.activity.HeartRateLimitMaxActivity;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.component.LienBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm switches and heart-rate limits load from and save to the server, 7 of them unpaid, 23 paid. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

    private static final String PHONE = "13800138000";

    @Test
    public void switchesAndLimitsLoadAndSaveForUnpaidAndPaidAccounts() {
        // The constructor empties the backend and the local database, so this account starts with
        // no saved alarm settings.
        AppDriver app = new AppDriver();
        SelectBindingDeviceActivity select = app.openHeartPatchTab(PHONE);
        MainActivity main = enter(select);

        // Unpaid: 7 switches, all off (nothing saved yet). Tachycardia on, then its upper limit.
        AlarmSettingActivity alarm = openAlarms(main, 7);
        assertEquals(main.getString(com.obvifen.R.string.xindongguosu), text(row(alarm, 0), com.obvifen.R.id.alarm_name));
        assertFalse(on(row(alarm, 0)));
        row(alarm, 0).findViewById(com.obvifen.R.id.alarm_switch_btn).performClick();
        // An item click opens the limit screen; clicking the row's switch first is what turns it
        // on.
        list(alarm).performItemClick(row(alarm, 0), 0, 0);
        // Peeked before next takes it off the started list, because the result is later handed
        // back against this same request intent.
        Intent asked = shadowOf(alarm).peekNextStartedActivityForResult().intent;
        HeartRateLimitMaxActivity limit = AppDriver.next(alarm, HeartRateLimitMaxActivity.class);
        EditText value = limit.findViewById(com.obvifen.R.id.name);
        assertEquals("100", value.getText().toString());
        // 20 is below the screen's floor, so it shows the toast and stays open; 120 is then
        // accepted and the screen finishes.
        value.setText("20");
        limit.findViewById(com.obvifen.R.id.tv_right).performClick();
        assertEquals(limit.getString(com.obvifen.R.string.remind_more_32bpm), ShadowToast.getTextOfLatestToast());
        assertFalse(limit.isFinishing());
        value.setText("120");
        limit.findViewById(com.obvifen.R.id.tv_right).performClick();
        assertTrue(limit.isFinishing());
        // Robolectric does not pass results between activities built by hand, so the limit
        // screen's result code and intent are forwarded to the alarm screen.
        shadowOf(alarm).receiveResult(asked, shadowOf(limit).getResultCode(), shadowOf(limit).getResultIntent());
        assertEquals("120", text(row(alarm, 0), com.obvifen.R.id.tv_heart_rate));
        // The back arrow leaves the screen; the test waits for it to finish and then reads what
        // the backend stored.
        alarm.findViewById(com.obvifen.R.id.iv_left).performClick();
        AppDriver.until(alarm::isFinishing);
        JsonObject saved = app.backend.alarmSetting(PHONE);
        assertTrue(saved.get("tac").getAsBoolean());
        assertFalse(saved.get("brd").getAsBoolean());
        assertEquals(120, saved.get("heartRateLimitMax").getAsInt());
        // The lower limit was never edited, so 60 is the value the screen sends unchanged.
        assertEquals(60, saved.get("heartRateLimitMin").getAsInt());

        // Paid (a purchase), the patch app entered again: 23 switches, loaded from what was saved.
        app.backend.setPaid(PHONE, 30);
        // Entering again from the same device screen reloads the settings; in the paid list of 23
        // the same switch sits at position 2.
        main = enter(select);
        alarm = openAlarms(main, 23);
        assertEquals(main.getString(com.obvifen.R.string.xindongguosu), text(row(alarm, 2), com.obvifen.R.id.alarm_name));
        assertEquals("120", text(row(alarm, 2), com.obvifen.R.id.tv_heart_rate));
        assertTrue(on(row(alarm, 0)) && on(row(alarm, 1)) && on(row(alarm, 2)));
        assertFalse(on(row(alarm, 3)) || on(row(alarm, 21)));
        assertEquals(main.getString(com.obvifen.R.string.sttaigao), text(row(alarm, 21), com.obvifen.R.id.alarm_name));
        // Turns on row 21, which was off, so the next save must show it on while keeping the
        // earlier switches.
        row(alarm, 21).findViewById(com.obvifen.R.id.alarm_switch_btn).performClick();
        alarm.findViewById(com.obvifen.R.id.iv_left).performClick();
        AppDriver.until(alarm::isFinishing);
        saved = app.backend.alarmSetting(PHONE);
        assertTrue(saved.get("stealert").getAsBoolean());
        assertTrue(saved.get("tac").getAsBoolean());
        assertTrue(saved.get("asys").getAsBoolean());
        assertEquals(120, saved.get("heartRateLimitMax").getAsInt());

        // A server answering null (no settings) gives the defaults on entering and on the screen.
        app.backend.setAlarmSetting(PHONE, "null");
        main = enter(select);
        // Entering resets the app-wide upper limit to its default of 100, which the wait checks
        // before the screen is opened.
        AppDriver.until(() -> LienBaseApplication.getInstance().getHeartRateMax() == 100);
        assertEquals(100, LienBaseApplication.getInstance().getHeartRateMax());
        alarm = openAlarms(main, 23);
        assertTrue(on(row(alarm, 0)) && on(row(alarm, 1)));
        assertFalse(on(row(alarm, 2)) || on(row(alarm, 3)));
        assertEquals("100", text(row(alarm, 2), com.obvifen.R.id.tv_heart_rate));
    }

    /** Mine → 预警设置: the screen loads the settings and lists {@code rows} switches. */
    private static AlarmSettingActivity openAlarms(MainActivity main, int rows) {
        main.findViewById(com.obvifen.R.id.ll_warning).performClick();
        AlarmSettingActivity alarm = AppDriver.next(main, AlarmSettingActivity.class);
        AppDriver.until(() -> list(alarm).getAdapter() != null);
        // The row count is fixed by the paid state: 7 rows before the purchase, 23 after it.
        assertEquals(rows, list(alarm).getAdapter().getCount());
        return alarm;
    }

    private static ListView list(AlarmSettingActivity alarm) {
        return alarm.findViewById(com.obvifen.R.id.alarm_list);
    }

    /** The list's row at {@code position}, laid out tall enough for all rows. */
    private static View row(AlarmSettingActivity alarm, int position) {
        ListView list = list(alarm);
        // At 8000 px all 23 rows fit, and with no scrolling the child index equals the adapter
        // position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.getChildAt(position);
    }

    /** A switched-on row shows its sound toggle. */
    private static boolean on(View row) {
        // A row counts as on when its sound icon is visible.
        return row.findViewById(com.obvifen.R.id.iv_sound_state).getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The heart patch's row: the patch app logs the user in and opens its main screen (its permissions allowed), on the Mine tab. */
    private static MainActivity enter(SelectBindingDeviceActivity select) {
        // Permissions are granted inside tapHeartPatchRow only when the screen asked for them, so
        // later entries go through without a grant.
        MainActivity main = AppDriver.tapHeartPatchRow(select).get();
        main.findViewById(com.obvifen.R.id.navigation_mine).performClick();
        // Lets the Mine tab's click and its loading tasks run before the caller looks for the
        // tab's views.
        AppDriver.idle(100);
        return main;
    }
}
