/*
 * Handles schema upgrades for the greenDAO database by handing them to MigrationHelper, with
 * callbacks that drop and recreate every table through DaoMaster.
 */
package com.obvifen.localdb.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.obvifen.localdb.dao.DaoMaster;
import com.obvifen.localdb.dao.EcgEventDao;

import org.greenrobot.greendao.database.Database;

/**
 * @Description: 更改表维护table
 */
public class MyOpenHelper extends DaoMaster.OpenHelper {

    public MyOpenHelper(Context context, String name) {
        super(context, name);
    }

    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("MyOpenHelper","onUpgrade === oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        // Only EcgEventDao is passed for migration, so its table is the one whose existing rows
        // the helper carries into the rebuilt schema.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener(){
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, EcgEventDao.class);
    }
}
