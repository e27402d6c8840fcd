/*
 * Stores record data rows keyed by ecgId and initOffset and tracks their uploaded flag, through
 * the session from DbManager.getDaoSession(). insertData for one row replaces an existing row with
 * the same ecgId and initOffset. The list form inserts without checks. The query methods filter by
 * record, offset, user, upload flag or id range. queryEcgIdGroup returns one row per ecgId.
 */
package com.obvifen.localdb.action;

import android.content.Context;
import android.util.Log;

import com.obvifen.localdb.dao.DBRecordDao;
import com.obvifen.localdb.model.DBRecord;

import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class RecordDaoOpe {


    public static final String DB_NAME = "record.db";
    public static void insertData(Context context, DBRecord task){
        List<DBRecord> temps = queryForRecordId(context, task.ecgId, task.initOffset);
        // Only the first match is deleted. If several rows already share this ecgId and
        // initOffset, the others stay beside the new one.
        if(temps.size() > 0){
            deleteData(context, temps.get(0));
        }
        DbManager.getDaoSession().getDBRecordDao().insert(task);
    }

    public static void insertData(Context context, List<DBRecord> list){
        if(null != list && list.size() > 0){
            DbManager.getDaoSession().getDBRecordDao().insertInTx(list);
        }
    }

    public static void saveData(Context context, DBRecord task){
        // save inserts when the object has no key yet, and otherwise updates the row with that
        // key.
        DbManager.getDaoSession().getDBRecordDao().save(task);
    }

    public static void deleteData(Context context, DBRecord task){
        DbManager.getDaoSession().getDBRecordDao().delete(task);
    }

    public static void deleteByKeyData(Context context, long key){
        DbManager.getDaoSession().getDBRecordDao().deleteByKey(key);
    }

    public static void deleteByRecordId(Context context, long recId) {
        DBRecordDao dao = DbManager.getDaoSession().getDBRecordDao();
        List<DBRecord> delList = dao.queryBuilder()
                .where(DBRecordDao.Properties.EcgId.eq(recId))
                .list();
        // All rows for the record are removed in one transaction. With no matches, nothing is
        // deleted.
        dao.deleteInTx(delList);
        Log.d("RecordDaoOpe", "删除补全数据 " + recId);
    }

    public static void deleteByRecordIdAndInitOffset(Context context, long recId, int offset) {
        DBRecordDao dao = DbManager.getDaoSession().getDBRecordDao();
        List<DBRecord> delList = dao.queryBuilder()
                .where(DBRecordDao.Properties.EcgId.eq(recId),
                        DBRecordDao.Properties.InitOffset.eq(offset))
                .list();
        dao.deleteInTx(delList);
    }

    public static void deleteAllData(Context context){
        DbManager.getDaoSession().getDBRecordDao().deleteAll();
    }

    public static void updateData(Context context, DBRecord task){
        DbManager.getDaoSession().getDBRecordDao().update(task);
    }

    public static List<DBRecord> queryAll(){
        QueryBuilder<DBRecord> recordQueryBuilder = DbManager.getDaoSession().getDBRecordDao().queryBuilder();
        Query< DBRecord > build = recordQueryBuilder.build();
        return build.list();
    }

    public static List<DBRecord> queryEcgIdGroup(){
        QueryBuilder<DBRecord> recordQueryBuilder = DbManager.getDaoSession().getDBRecordDao().queryBuilder();
        // The raw condition 1 is always true and lets GROUP BY follow in the WHERE text, so the
        // SQL reads WHERE 1 GROUP BY on the ecgId column. SQLite then returns one row per ecgId,
        // with the other columns taken from one row of each group.
        WhereCondition condition = new WhereCondition.StringCondition("1 GROUP BY " + DBRecordDao.Properties.EcgId.columnName);
        recordQueryBuilder.where(condition);
        Query<DBRecord> build = recordQueryBuilder.build();
        return build.list();
    }

    public static List<DBRecord> queryForRecordId(Context context, long recId, long offset){
        return DbManager.getDaoSession().getDBRecordDao()
                .queryBuilder()
                .where(DBRecordDao.Properties.EcgId.eq(recId), DBRecordDao.Properties.InitOffset.eq(offset))
                .list();
    }

    public static List<DBRecord> queryForRecordId(Context context, long recId){
        return DbManager.getDaoSession().getDBRecordDao()
                .queryBuilder()
                .where(DBRecordDao.Properties.EcgId.eq(recId))
                .orderAsc(DBRecordDao.Properties.InitOffset)
                .list();
    }

    public static List<DBRecord> queryForIsUpdated(Context context, long ecgid, boolean updated){
        return DbManager.getDaoSession().getDBRecordDao()
                .queryBuilder()
                .where(DBRecordDao.Properties.EcgId.eq(ecgid), DBRecordDao.Properties.Uploaded.eq(updated))
                .list();
    }

    public static List<DBRecord> queryForIsUpdated(Context context, boolean updated, long userId){
        return DbManager.getDaoSession().getDBRecordDao()
                .queryBuilder()
                .where(DBRecordDao.Properties.UserId.eq(userId), DBRecordDao.Properties.Uploaded.eq(updated))
                .list();
    }

    public static List<DBRecord> queryForIsUpdated(Context context, boolean updated){
        return DbManager.getDaoSession().getDBRecordDao()
                .queryBuilder()
                .where(DBRecordDao.Properties.Uploaded.eq(false))
                .list();
    }

    public static List<DBRecord> queryForPackIndex(Context context, long recId, int index){
        return DbManager.getDaoSession().getDBRecordDao()
                .queryBuilder()
                .where(DBRecordDao.Properties.EcgId.eq(recId), DBRecordDao.Properties.InitOffset.eq(index))
                .list();
    }

    public static List<DBRecord> queryForUserId(Context context, long uid){
        return DbManager.getDaoSession().getDBRecordDao()
                .queryBuilder()
                .where(DBRecordDao.Properties.UserId.eq(uid))
                .list();
    }

    public static List<DBRecord> queryBetween(Context context, long startId, long endId){
        return DbManager.getDaoSession().getDBRecordDao()
                .queryBuilder()
                .where(DBRecordDao.Properties.Id.between(startId, endId))
                .list();
    }
}
