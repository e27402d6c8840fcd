/*
 * Inserts, updates, deletes and looks up ECG record rows by their ecgId column, using the session
 * from DbManager.getDaoSession().
 */
package com.obvifen.localdb.action;

import android.util.Log;

import com.obvifen.localdb.dao.EcgRecordDao;
import com.obvifen.localdb.model.EcgRecord;

import java.util.List;

public class EcgRecordOp {

    private static EcgRecord record;
    public static void insertEcgRecord(EcgRecord ecgRecord) {
        DbManager.getDaoSession().getEcgRecordDao().insert(ecgRecord);
    }

    public static void updateEcgRecord(EcgRecord record) {
        // ecgId is held as a string and parsed to long, so a non-numeric value throws
        // NumberFormatException. When no stored row matches, the call does nothing.
        EcgRecord exist = queryEcgRecord(Long.parseLong(record.ecgId));
        if (exist != null) {
            Log.d("EcgRecordOp", record.ecgId + " update id " + exist.id + ",pos " + record.position);
            // Copying the stored primary key onto the passed object makes update overwrite that
            // row, without the caller having to know its id.
            record.id = exist.id;
            DbManager.getDaoSession().getEcgRecordDao().update(record);
        }
    }

    public static void deleteByRecordId(long ecgId) {
        EcgRecordDao dao = DbManager.getDaoSession().getEcgRecordDao();
        List<EcgRecord> delList = dao.queryBuilder()
                .where(EcgRecordDao.Properties.EcgId.eq(ecgId))
                .list();
        dao.deleteInTx(delList);
        Log.d("EcgRecordOp", "删除数据 " + ecgId);
    }

    public static List<EcgRecord> queryAll() {
        return DbManager.getDaoSession().getEcgRecordDao().queryBuilder().build().list();
    }

    public static List<EcgRecord> queryForRecordId(long ecgId) {
        return DbManager.getDaoSession().getEcgRecordDao().queryBuilder()
                .where(EcgRecordDao.Properties.EcgId.eq(ecgId))
                .list();
    }

    public static EcgRecord queryEcgRecord(long ecgId) {
        return DbManager.getDaoSession().getEcgRecordDao().queryBuilder()
                .where(EcgRecordDao.Properties.EcgId.eq(ecgId))
                .unique();
    }
}
