/*
 * Stores and reads the ECG events of a record through the greenDAO session from
 * DbManager.getDaoSession(). insertEventList turns incoming EcgRecordEvent objects into EcgEvent
 * rows tagged with one record id. It hands them to insertEvents, which replaces that record's
 * stored events. queryEvents serves both that replacement and callers that read a record's events
 * in initoffset order. The single-row update and delete match their event by its primary key.
 */
package com.obvifen.localdb.action;

import android.util.Log;

import com.obvifen.localdb.dao.EcgEventDao;
import com.obvifen.localdb.model.EcgEvent;
import com.obvifen.model.EcgRecordEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class EcgEventOpe {
    static String TAG = "EcgEventOpe";

    /**
     * 插入事件，带EcgRecord对象的提供的recordid
     * @param event
     */
    public static void insertEvent(EcgEvent event){
        try{
            // insert returns the new row id, which is only logged. Any failure is logged and
            // swallowed, so the caller gets no signal that the row was not stored.
            long i = DbManager.getDaoSession().getEcgEventDao().insert(event);
            Log.d(TAG, "Insert event "+event.getInitoffset()+" result  "+i);
        }catch (Exception e){
            Log.e(TAG, "Insert event error "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 将EcgRecordEvent转换为EcgEvent后，替换该记录的所有事件
     * @param list
     * @param recordId
     */
    public static void insertEventList(List<EcgRecordEvent> list, long recordId){
        try{
            // Each converted event gets recordId in place of the source event's own record, so all
            // rows end up under one record. Exceptions here or from insertEvents are logged and
            // not rethrown.
            List<EcgEvent> eventList = new ArrayList<>();
            for (EcgRecordEvent e: list) {
                EcgEvent event = new EcgEvent();
                event.setRecordid(recordId);
                event.setInitoffset(e.getInitoffset());
                event.setTermoffset(e.getTermoffset());
                event.setEditflag(e.getEditflag());
                event.setEventtype(e.getEventtype());
                event.setAvgheartrate(e.getAvgheartrate());
                event.setChanneltype(e.getChanneltype());
                event.setComment(e.getComment());
                event.setCount(e.getCount());
                event.setDoctorid(e.getDoctorid());
                event.setReservedbyte(e.getReservedbyte());
                event.setStslope(e.getStslope());
                event.setValue(e.getValue());
                eventList.add(event);
            }
            insertEvents(eventList, recordId);
        }catch (Exception e){
            Log.e(TAG, "Insert event error "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 注意，是删除存储，再插入
     * @param list
     * @param recordId
     */
    public static void insertEvents(List<EcgEvent> list, long recordId){
        // The delete and the insert share one transaction, so a failed insert keeps the old events.
        Database db = DbManager.getDaoSession().getDatabase();
        db.beginTransaction();
        try {
            // The current rows are read and deleted one by one before the new list goes in, so an
            // empty list leaves the record with no events. Errors are not caught here and reach
            // the caller.
            List<EcgEvent> existEcgEvent = EcgEventOpe.queryEvents(recordId);
            if(existEcgEvent != null && existEcgEvent.size() > 0){
                for (EcgEvent e: existEcgEvent) {
                    DbManager.getDaoSession().getEcgEventDao().delete(e);
                }
            }
            DbManager.getDaoSession().getEcgEventDao().insertInTx(list);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    public static List<EcgEvent> queryEvents(long recordid){
        QueryBuilder<EcgEvent> builder = DbManager.getDaoSession().getEcgEventDao().queryBuilder();
        // Rows come back in ascending initoffset order: stored offsets 500, 120 and 300 are
        // returned as 120, 300, 500.
        builder.where(EcgEventDao.Properties.Recordid.eq(recordid)).orderAsc(EcgEventDao.Properties.Initoffset);
        return builder.list();
    }

    /**
     * 查询生理种类事件
     * @param recordid
     * @return
     */
    public static List<EcgEvent> queryPhysiologicalEvents(long recordid){
        QueryBuilder<EcgEvent> builder = DbManager.getDaoSession().getEcgEventDao().queryBuilder();
        // Both conditions must hold. le is inclusive, so event type 34 is kept and 35 is dropped.
        builder.where(EcgEventDao.Properties.Recordid.eq(recordid),EcgEventDao.Properties.Eventtype.le(34))
                .orderAsc(EcgEventDao.Properties.Initoffset);
        return builder.list();
    }


    public static void updateEvent(EcgEvent event){
        DbManager.getDaoSession().getEcgEventDao().update(event);
    }

    public static void delEvent(EcgEvent event){
        DbManager.getDaoSession().getEcgEventDao().delete(event);
    }
}
