/*
 * Drives the device-selection screen, which is opened through the driver's openSelectBindingDevice
 * call, through its two tabs. The test starts on the watch tab, then taps the heart-patch tab and
 * checks that the content frame's fragment, the label colours and the indicator icons all switch
 * together. It ends by checking that the back icon finishes the screen. shown() finds the one
 * unhidden fragment in R.id.content_frame, so a tab switch must hide the other fragment for the
 * checks to pass.
 */
package com.brisania.bracelet_flutter_app;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brisania.bracelet_flutter_app.ui.activity.SelectBindingDeviceActivity;
import com.brisania.bracelet_flutter_app.ui.fragment.SelectHeartPasteFragment;
import com.brisania.bracelet_flutter_app.ui.fragment.SelectWatchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectDeviceTest {

    @Test
    public void watchTabFirstThenHeartPatchTabThenBack() {
        AppDriver app = new AppDriver();
        app.call("openSelectBindingDevice", null);
        SelectBindingDeviceActivity screen = AppDriver.next(app.main, SelectBindingDeviceActivity.class);
        AppDriver.idle(100);
        // With no tap yet, the watch fragment is the one shown first.
        assertTrue(shown(screen) instanceof SelectWatchFragment);

        screen.findViewById(R.id.ll_heart_paste).performClick();
        AppDriver.idle(100);
        assertTrue(shown(screen) instanceof SelectHeartPasteFragment);
        // The selected tab's label takes #32CEC6 and the other label #202323; both labels are
        // checked so a tap that only recolours one side fails.
        assertEquals(Color.parseColor("#32CEC6"), ((TextView) screen.findViewById(R.id.tv_heart_paste)).getCurrentTextColor());
        assertEquals(Color.parseColor("#202323"), ((TextView) screen.findViewById(R.id.tv_watch)).getCurrentTextColor());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_heart_paste).getVisibility());
        // The unselected indicator must be INVISIBLE, not GONE, for this assertion to hold.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_watch).getVisibility());

        screen.findViewById(R.id.iv_back).performClick();
        AppDriver.idle(100);
        // isFinishing is enough here: the back click has to have called finish, but the activity
        // need not be destroyed yet.
        assertTrue(screen.isFinishing());
    }

    /** The one fragment of the content frame that is not hidden. */
    private static Fragment shown(SelectBindingDeviceActivity screen) {
        Fragment visible = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Fragments in other containers and hidden fragments are skipped, so a tab fragment
            // left hidden in the manager is not counted.
            if (f.getId() == R.id.content_frame && !f.isHidden()) {
                // This fails the test if a second unhidden fragment turns up in the frame; with
                // none found, null is returned and the caller's instanceof check fails.
                assertEquals(null, visible);
                visible = f;
            }
        }
        return visible;
    }
}
