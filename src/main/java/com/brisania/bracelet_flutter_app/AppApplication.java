package com.brisania.bracelet_flutter_app;

import android.app.Application;

import com.brisania.bracelet_flutter_app.utils.Utils;
import com.obvifen.ui.component.LienBaseApplication;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * The app's Application: hands its context to the embedded patch app and its SDK (they read it
 * from LienBaseApplication), tracks the live activities for Utils and turns the logger on.
 */
public class AppApplication extends Application {

    /**
     * Set in onCreate; stays null until the Application has been created.
     */
    private static AppApplication instance;

    /**
     * Null when called before onCreate has run.
     */
    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set before any activity starts, since the embedded screens read their context from
        // LienBaseApplication.
        LienBaseApplication.setApplicationContext(this);
        Utils.init(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
    }
}
