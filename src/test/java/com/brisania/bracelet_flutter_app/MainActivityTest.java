/*
 * Checks that the running app has handed its Robolectric application to LienBaseApplication. It
 * then checks that the channel call openSelectBindingDevice answers "ok" and opens a shown
 * device-choice screen, and that an unknown method answers "not implemented".
 */
package com.brisania.bracelet_flutter_app;

import com.brisania.bracelet_flutter_app.ui.activity.SelectBindingDeviceActivity;
import com.obvifen.ui.component.LienBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsAndAChannelCallOpensTheDeviceChoice() {
        AppDriver app = new AppDriver();
        assertSame(RuntimeEnvironment.getApplication(), LienBaseApplication.getApplicationContext());

        assertEquals("ok", app.call("openSelectBindingDevice", null));
        SelectBindingDeviceActivity screen = AppDriver.next(app.main, SelectBindingDeviceActivity.class);
        assertTrue(screen.getWindow().getDecorView().isShown());
        assertEquals("not implemented", app.call("noSuchMethod", null));
    }
}
