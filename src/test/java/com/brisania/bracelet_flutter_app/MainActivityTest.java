package com.brisania.bracelet_flutter_app;

import android.content.Intent;

import com.brisania.bracelet_flutter_app.ui.activity.SelectBindingDeviceActivity;
import com.brisania.bracelet_flutter_app.utils.constant.ConstantsDefault;
import com.obvifen.ui.component.LienBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsAndAChannelCallOpensTheDeviceChoice() {
        HostServices.start(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(RuntimeEnvironment.getApplication(), LienBaseApplication.getApplicationContext());

        List<Object> results = new ArrayList<>();
        activity.getFlutterEngine().getDartExecutor().callNative(ConstantsDefault.callBackIdentification,
                new MethodCall("openSelectBindingDevice", null), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        results.add("ok");
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        results.add(code);
                    }

                    @Override
                    public void notImplemented() {
                        results.add("not implemented");
                    }
                });

        assertEquals("ok", results.get(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectBindingDeviceActivity.class.getName(), next.getComponent().getClassName());
        SelectBindingDeviceActivity screen = Robolectric.buildActivity(SelectBindingDeviceActivity.class, next)
                .setup().get();
        assertTrue(screen.getWindow().getDecorView().isShown());
    }
}
