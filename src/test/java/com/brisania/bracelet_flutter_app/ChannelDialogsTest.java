/*
 * Opens the privacy and progress dialogs through the Flutter channel calls that AppDriver.call
 * makes, then taps their buttons or presses back. It checks that each action closes the dialog and
 * sends the matching call back to Dart, and that the channel answers "ok".
 */
package com.brisania.bracelet_flutter_app;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChannelDialogsTest {

    @Test
    public void privacyAndProgressDialogsOpenThroughTheChannelAndAnswerDart() {
        AppDriver app = new AppDriver();

        assertEquals("ok", app.call("showPrivacyPolicyNo", null));
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Sign-out must report only privacySignOut; the null check on privacyAgreement shows it
        // does not also report agreement.
        privacy.findViewById(R.id.tv_sign_out).performClick();
        AppDriver.idle(100);
        assertFalse(privacy.isShowing());
        assertNotNull(app.lastDartCall("privacySignOut"));
        assertNull(app.lastDartCall("privacyAgreement"));

        app.call("showPrivacyPolicyNo", null);
        privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.tv_view_agreement).performClick();
        AppDriver.idle(100);
        assertFalse(privacy.isShowing());
        assertNotNull(app.lastDartCall("privacyAgreement"));

        // The "upload" argument comes back as the progressDismiss argument, and only after back is
        // pressed, since nothing is reported while the dialog shows.
        assertEquals("ok", app.call("showProgressBar", "upload"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNull(app.lastDartCall("progressDismiss"));
        progress.onBackPressed();
        assertFalse(progress.isShowing());
        assertEquals("upload", app.lastDartCall("progressDismiss").arguments);
    }
}
