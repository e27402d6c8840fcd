package com.brisania.bracelet_flutter_app;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brisania.bracelet_flutter_app.ui.activity.SelectBindingDeviceActivity;
import com.brisania.bracelet_flutter_app.ui.fragment.SelectHeartPasteFragment;
import com.google.gson.JsonObject;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The bracelet app's heart-patch row finds or registers the Flutter user's phone and opens the patch app. */
@RunWith(RobolectricTestRunner.class)
public class HeartPatchEntryTest {

    private static final String PHONE = "13900139000";

    @Test
    public void heartPatchRowRegistersLogsInAndOpensThePatchAppButNotWithoutAPhone() {
        AppDriver app = new AppDriver();
        // The channel call takes no arguments here.
        app.call("openSelectBindingDevice", null);
        SelectBindingDeviceActivity select = AppDriver.next(app.main, SelectBindingDeviceActivity.class);
        // The screen starts the patch app's services: Umeng's common SDK finds its asms part and starts.
        AppDriver.until(UMConfigure::getInitStatus);
        assertTrue(UMConfigure.getInitStatus());
        AppDriver.idle(100);
        // It finds the share SDK it supports, so it shows no toast of its own.
        assertEquals(0, ShadowToast.shownToastCount());
        // Switching to the heart-patch tab attaches SelectHeartPasteFragment, which tapRow looks
        // for.
        select.findViewById(R.id.ll_heart_paste).performClick();
        AppDriver.idle(100);

        // The Flutter side has stored no phone yet: the row stops at its own check.
        tapRow(select);
        assertEquals("手机号码为空", ShadowToast.getTextOfLatestToast());
        // Without a phone the row makes no request to the server at all.
        assertTrue(app.backend.calls().isEmpty());

        // As shared_preferences stores the Dart side's keys.
        app.main.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.username", "lilei").putString("flutter.phonelilei", PHONE).commit();
        tapRow(select);
        AppDriver.next(select, com.obvifen.ui.activity.MainActivity.class);
        JsonObject account = app.backend.profile(PHONE);
        assertNotNull(account);
        assertEquals(account.get("id").getAsString(), AppPrefs.getAccountId(select));
        assertTrue(AppPrefs.isLoggedIn(select));
        assertEquals("200013", AppPrefs.getCode(select));
        assertEquals(PHONE, LienBaseApplication.getInstance().getUserModel().phone);

        // The next time the account is found and only logged in.
        tapRow(select);
        AppDriver.next(select, com.obvifen.ui.activity.MainActivity.class);
        // One register call across both successful taps: the second tap found the account and only
        // logged in.
        assertEquals(1, app.backend.calls().stream().filter("POST /api/register"::equals).count());
    }

    /**
     * Taps the first row of the heart-patch tab; if that fragment is not attached, heart stays
     * null and the test throws.
     */
    private static void tapRow(SelectBindingDeviceActivity select) {
        Fragment heart = null;
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectHeartPasteFragment) {
                heart = f;
            }
        }
        RecyclerView rows = heart.getView().findViewById(R.id.rv_device);
        // Position 0 must already be laid out, since findViewHolderForAdapterPosition gives null
        // for a row that is not bound.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.idle(100);
    }
}
