/*
 * Manages stored patch device rows, identified by their deviceAdress column, through the session
 * from DbManager.getDaoSession(). insertData for one object and updateData both look rows up by
 * address first. Insert removes every earlier row for that address so only the new one remains.
 * Update copies the stored id onto the object so greenDAO overwrites that row.
 */
package com.obvifen.localdb.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obvifen.localdb.dao.DBFitPatchDao;
import com.obvifen.localdb.model.DBFitPatch;

import java.util.List;

public class FitpatchDaoOpe {


    private static final String DB_NAME = "fitpatch.db";

    public static void insertData(Context context, DBFitPatch data) {
        List<DBFitPatch> temps = FitpatchDaoOpe.queryForMac(context, data.deviceAdress);
        // Every row with this address is removed, not only the first, so the new row ends up the
        // only one for it.
        if (temps.size() > 0) {
            for (DBFitPatch tempData : temps) {
                DbManager.getDaoSession().getDBFitPatchDao().delete(tempData);
            }
        }
        DbManager.getDaoSession().getDBFitPatchDao().insert(data);

    }

    public static void insertData(Context context, List<DBFitPatch> list) {
        if (null != list && list.size() > 0) {
            // The list goes in as it is, in one transaction, and rows for the same address are not
            // removed. A null or empty list is skipped.
            DbManager.getDaoSession().getDBFitPatchDao().insertInTx(list);
        }
    }

    public static void saveData(Context context, DBFitPatch data) {
        // insertOrReplace overwrites a row only when the primary key matches. Rows with the same
        // address but another id stay.
        DbManager.getDaoSession().getDBFitPatchDao().insertOrReplace(data);
    }

    public static void deleteData(Context context, DBFitPatch data) {
        DbManager.getDaoSession().getDBFitPatchDao().delete(data);
    }


    public static void deleteData(Context context, List<DBFitPatch> list) {
        DbManager.getDaoSession().getDBFitPatchDao().deleteInTx(list);
    }

    public static void deleteByKeyData(Context context, long key) {
        DbManager.getDaoSession().getDBFitPatchDao().deleteByKey(key);
    }

    public static void deleteAllData(Context context) {
        DbManager.getDaoSession().getDBFitPatchDao().deleteAll();
    }

    public static void updateData(DBFitPatch data) {
        DBFitPatch exist = queryByMac(data.deviceAdress);
        data.id = exist.id;
        DbManager.getDaoSession().getDBFitPatchDao().update(data);

    }

    public static List<DBFitPatch> queryAll(Context context) {
        return DbManager.getDaoSession().getDBFitPatchDao().queryBuilder().build().list();
    }

    public static List<DBFitPatch> queryForMac(Context context, String mac) {
        return DbManager.getDaoSession().getDBFitPatchDao().queryBuilder()
                .where(DBFitPatchDao.Properties.DeviceAdress.eq(mac))
                .list();
    }

    public static DBFitPatch queryByMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            Log.e("FitPatchDB", "Can not query by empty value");
            return null;
        }
        List<DBFitPatch> list = DbManager.getDaoSession().getDBFitPatchDao().queryBuilder()
                .where(DBFitPatchDao.Properties.DeviceAdress.eq(mac))
                .list();
        // When several rows share the address, the first one returned is used. No match gives
        // null, as an empty address does.
        return (list != null && list.size() != 0) ? list.get(0) : null;
    }

    public static List<DBFitPatch> queryBetween(Context context, long startId, long endId) {
        return DbManager.getDaoSession().getDBFitPatchDao().queryBuilder()
                .where(DBFitPatchDao.Properties.Id.between(startId, endId))
                .list();
    }


}
