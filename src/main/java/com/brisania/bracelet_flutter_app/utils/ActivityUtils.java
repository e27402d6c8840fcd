package com.brisania.bracelet_flutter_app.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityUtils {

    /**
     * Starts clz with the bundle as extras and a fade between the two screens.
     */
    public static void startActivityFadeWithBundle(Activity activity, Class<? extends Activity> clz, Bundle bundle) {
        Intent intent = new Intent(activity, clz);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Must follow startActivity to apply to that transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
