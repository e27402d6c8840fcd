/*
 * init must run once, from Application.onCreate, before getApplication or finishActivity are of
 * use. It stores the app and registers callbacks that add each activity to ACTIVITIES on creation
 * and remove it on destruction; the other lifecycle hooks are empty. finishActivity scans that
 * list, so it only sees activities created after init.
 */
package com.brisania.bracelet_flutter_app.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Application and the activities that are alive, tracked through lifecycle callbacks
 * registered by init(), so a screen can close others by class.
 */
public class Utils {

    private static Application sApplication;
    /**
     * Holds strong references from creation to destruction. Lifecycle callbacks arrive on the main
     * thread and the list has no locking, so finishActivity should be called there too.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    public static void init(Application app) {
        sApplication = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ACTIVITIES.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ACTIVITIES.remove(activity);
            }
        });
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * Finishes every live activity of exactly this class.
     */
    public static void finishActivity(Class<? extends Activity> clz) {
        // Iterates over a copy so that removals by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            // Only an exact class match is finished; a subclass of clz is not.
            if (activity.getClass().equals(clz)) {
                activity.finish();
            }
        }
    }
}
