/*
 * Logs in an account named "Li Lei" through the welcome screen and opens the Mine tab, then waits
 * until the name is shown. It puts two recordings in the test folder, one dated 31 days back, and
 * runs clear cache. It checks the loading dialog's text, the done toast, and that only the old
 * file is gone. Last it confirms logout and checks that login opens, main finishes, the logged-in
 * flag is cleared and a new splash also goes to login.
 */
package com.brisania.bracelet_flutter_app;

import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.ui.activity.LoginActivity;
import com.obvifen.ui.activity.MainActivity;
import com.obvifen.ui.activity.WelcomeActivity;
import com.obvifen.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Mine tab's clear cache (recordings older than 30 days) and logout. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private static final String PHONE = "13800138000";

    @Test
    public void clearCacheDropsOldRecordingsAndLogoutReturnsToLogin() throws Exception {
        AppDriver app = new AppDriver();
        // The fullName property added to the backend's account object is what the Mine tab later
        // shows as the user's name.
        app.backend.addAccount(PHONE, "abc123").addProperty("fullName", "Li Lei");
        MainActivity main = AppDriver.logIn(AppDriver.next(AppDriver.splash(), WelcomeActivity.class), PHONE, "abc123");
        main.findViewById(R.id.navigation_mine).performClick();
        AppDriver.until(() -> "Li Lei".equals(((TextView) main.findViewById(R.id.username_msg)).getText().toString()));
        assertEquals("Li Lei", ((TextView) main.findViewById(R.id.username_msg)).getText().toString());

        // Clear cache: recordings untouched for 30 days or more go, newer ones stay.
        File dir = new File(Environment.getExternalStorageDirectory(), "ObviFen/test");
        File old = new File(dir, "ecgData_1"), recent = new File(dir, "ecgData_2");
        // createNewFile returns false for a file that already exists, so leftovers from elsewhere
        // fail this check.
        assertTrue(old.createNewFile() && recent.createNewFile());
        // 31 × 86,400,000 = 2,678,400,000 ms puts the old file a day past the 30-day limit. The
        // recent file keeps its creation time and must survive.
        old.setLastModified(System.currentTimeMillis() - 31 * 86400000L);
        main.findViewById(R.id.ll_clear).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在清除缓存…", ((TextView) loading.findViewById(R.id.tipTextView)).getText().toString());
        AppDriver.until(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        // By the time the done toast shows, the loading dialog must already be dismissed.
        assertFalse(loading.isShowing());
        assertFalse(old.exists());
        assertTrue(recent.exists());

        // Logout, confirmed in the dialog: login opens, main closes, and the next splash goes to login.
        main.findViewById(R.id.logout_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        AppDriver.next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(AppPrefs.isLoggedIn(main));
        // A new splash after logout also opening login shows that the logged-out state persists
        // beyond the closed main screen.
        AppDriver.next(AppDriver.splash(), LoginActivity.class);
    }
}
