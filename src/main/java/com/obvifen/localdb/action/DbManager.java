package com.obvifen.localdb.action;

import com.obvifen.localdb.dao.DaoMaster;
import com.obvifen.localdb.dao.DaoSession;
import com.obvifen.ui.component.LienBaseApplication;

/**
 * The one greenDAO session of the app, over a single database file holding every table; it is
 * opened on first use, so LienBaseApplication's context must be set by then.
 */
public class DbManager {

    private static final String DB_NAME = "fitpatch.db";

    /**
     * Volatile so a thread that skips the lock below sees the finished session, not a half-built
     * one.
     */
    private static volatile DaoSession daoSession;

    public static DaoSession getDaoSession() {
        if (daoSession == null) {
            synchronized (DbManager.class) {
                // Checked again under the lock so two racing first callers still open only one
                // helper and one session.
                if (daoSession == null) {
                    MyOpenHelper helper = new MyOpenHelper(LienBaseApplication.getApplicationContext(), DB_NAME);
                    daoSession = new DaoMaster(helper.getWritableDb()).newSession();
                }
            }
        }
        return daoSession;
    }
}
