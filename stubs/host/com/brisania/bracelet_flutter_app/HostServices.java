// Host stand-in: Robolectric does not create a service when it is bound, so this plays the system's
// part for the app's bound service: it creates FitPatchService and hands its binder to every bindService.
package com.brisania.bracelet_flutter_app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obvifen.service.FitPatchService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class HostServices {

    public static void start(Application app) {
        ComponentName name = new ComponentName(app, FitPatchService.class);
        FitPatchService service = Robolectric.setupService(FitPatchService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent().setComponent(name)));
    }
}
