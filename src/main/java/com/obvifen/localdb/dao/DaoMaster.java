/*
 * Registers the six DAO classes of the local database with greenDAO, creates or drops all their
 * tables, and opens sessions. The constructor's registrations fill the daoConfigMap that
 * newSession hands to DaoSession, which looks up each DAO class there. SCHEMA_VERSION goes both to
 * the master and to OpenHelper.
 */
package com.obvifen.localdb.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs of the one local database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper. Raising it makes SQLiteOpenHelper call onUpgrade the next time an
     * existing file is opened.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, this can run on a file that already has some of the tables.
        DBFitPatchDao.createTable(db, ifNotExists);
        DBRecordDao.createTable(db, ifNotExists);
        DBStatisticTotalDao.createTable(db, ifNotExists);
        EcgEventDao.createTable(db, ifNotExists);
        EcgRecordDao.createTable(db, ifNotExists);
        EventAlarmDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        DBFitPatchDao.dropTable(db, ifExists);
        DBRecordDao.dropTable(db, ifExists);
        DBStatisticTotalDao.dropTable(db, ifExists);
        EcgEventDao.dropTable(db, ifExists);
        EcgRecordDao.dropTable(db, ifExists);
        EventAlarmDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // A DAO class left out here has no entry in daoConfigMap, so DaoSession's lookup for it
        // would fail.
        registerDaoClass(DBFitPatchDao.class);
        registerDaoClass(DBRecordDao.class);
        registerDaoClass(DBStatisticTotalDao.class);
        registerDaoClass(EcgEventDao.class);
        registerDaoClass(EcgRecordDao.class);
        registerDaoClass(EventAlarmDao.class);
    }

    public DaoSession newSession() {
        // With Session scope, loading the same key twice within one session returns the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}; upgrades are
     * left to the subclass.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is passed because onCreate runs only for a new file, which has no tables yet.
            createAllTables(db, false);
        }
    }
}
