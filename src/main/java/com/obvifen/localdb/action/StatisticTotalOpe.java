/*
 * Inserts, saves, updates, deletes and queries statistic total rows through the session from
 * DbManager.getDaoSession(). Lookups go by recordId, userId or an id range. deleteByRecordId finds
 * every row of a record and removes them together in one transaction.
 */
package com.obvifen.localdb.action;

import com.obvifen.localdb.dao.DBStatisticTotalDao;
import com.obvifen.localdb.model.DBStatisticTotal;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class StatisticTotalOpe  {


    public static void insertData(DBStatisticTotal data){
        DbManager.getDaoSession().getDBStatisticTotalDao().insert(data);
    }

    public static void insertData(List<DBStatisticTotal> list){
        // A null or empty list is skipped; otherwise all rows go in one transaction.
        if(null != list && list.size() > 0){
            DbManager.getDaoSession().getDBStatisticTotalDao().insertInTx(list);
        }
    }

    public static void saveData(DBStatisticTotal data){
        // save inserts an object that has no key yet, and otherwise updates the row with its key.
        DbManager.getDaoSession().getDBStatisticTotalDao().save(data);
    }

    public static void deleteData(DBStatisticTotal data){
        DbManager.getDaoSession().getDBStatisticTotalDao().delete(data);
    }

    public static void deleteByKeyData( long key){
        DbManager.getDaoSession().getDBStatisticTotalDao().deleteByKey(key);
    }

    public static void deleteByRecordId(long recId) {
        DBStatisticTotalDao dao = DbManager.getDaoSession().getDBStatisticTotalDao();
        // The rows are listed first because deleteInTx takes entities, not a where clause.
        List<DBStatisticTotal> delList = dao.queryBuilder()
                .where(DBStatisticTotalDao.Properties.RecordId.eq(recId))
                .list();
        dao.deleteInTx(delList);
    }

    public static void deleteAllData(){
        DbManager.getDaoSession().getDBStatisticTotalDao().deleteAll();
    }

    public static void updateData(DBStatisticTotal data){
        // update matches by primary key, so data must already carry the id of a stored row.
        DbManager.getDaoSession().getDBStatisticTotalDao().update(data);
    }

    public static List<DBStatisticTotal> queryAll(){
        QueryBuilder<DBStatisticTotal> delStatisticQueryBuilder = DbManager.getDaoSession().getDBStatisticTotalDao().queryBuilder();
        // With no where clause the query returns every row, in no stated order.
        if(delStatisticQueryBuilder.build() != null){
            return delStatisticQueryBuilder.build().list();
        }else {
            return null;
        }
    }


    public static List<DBStatisticTotal> queryForRecordId(long recId){
        return DbManager.getDaoSession().getDBStatisticTotalDao()
                .queryBuilder()
                .where(DBStatisticTotalDao.Properties.RecordId.eq(recId))
                .list();
    }

    public static List<DBStatisticTotal> queryForUserId(long uid){
        return DbManager.getDaoSession().getDBStatisticTotalDao()
                .queryBuilder()
                .where(DBStatisticTotalDao.Properties.UserId.eq(uid))
                .list();
    }

    public static List<DBStatisticTotal> queryBetween(long startId, long endId){
        return DbManager.getDaoSession().getDBStatisticTotalDao()
                .queryBuilder()
                .where(DBStatisticTotalDao.Properties.Id.between(startId, endId))
                .list();
    }
}
