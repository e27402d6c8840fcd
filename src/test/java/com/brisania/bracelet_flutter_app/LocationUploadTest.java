package com.brisania.bracelet_flutter_app;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.obvifen.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The patch app's main screen sends the phone's position to the server, at most once every five minutes. */
@RunWith(RobolectricTestRunner.class)
public class LocationUploadTest {

    private static final String PHONE = "13600136000";

    @Test
    public void fixesReachTheServerEveryFiveMinutesAfterLocationIsTurnedOn() {
        AppDriver app = new AppDriver();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager location = shadowOf(manager);
        // GPS is switched off before the main screen opens, so the screen asks for location on
        // start.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = app.openPatchApp(PHONE);

        // Location is off: the main screen asks the user to turn it on in the system settings.
        ShadowDialog.getLatestDialog().findViewById(com.obvifen.R.id.dialog_confirm_btn).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Switched on only after the settings intent, as the user would do it.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        fix(location, 22.5431, 114.0579);
        AppDriver.until(() -> uploads(app) == 1);
        JsonObject stored = app.backend.location(PHONE);
        assertEquals(22.5431, stored.get("latitude").getAsDouble(), 1e-9);
        assertEquals(114.0579, stored.get("longitude").getAsDouble(), 1e-9);

        // A fix one minute later is not passed on; one five minutes after the first is sent.
        AppDriver.idle(60 * 1000);
        // One minute after the first upload: inside the five-minute window, so it is not sent.
        fix(location, 22.5500, 114.0600);
        AppDriver.idle(4 * 60 * 1000);
        // 60 s + 240 s = 300 s after the first fix, so this one is sent.
        fix(location, 22.5612, 114.0701);
        AppDriver.until(() -> uploads(app) == 2);
        assertEquals(2, uploads(app));
        stored = app.backend.location(PHONE);
        assertEquals(22.5612, stored.get("latitude").getAsDouble(), 1e-9);
        assertEquals(114.0701, stored.get("longitude").getAsDouble(), 1e-9);
    }

    /** A GPS fix as the system reports it now. */
    private static void fix(ShadowLocationManager location, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.simulateLocation(fix);
        // Lets the app's location listener run before the test moves on.
        AppDriver.idle(10);
    }

    /**
     * Counts uploads in the backend's call log; a fix that was held back leaves no entry.
     */
    private static long uploads(AppDriver app) {
        return app.backend.calls().stream().filter(c -> c.equals("POST /api/location/saveJson")).count();
    }
}
