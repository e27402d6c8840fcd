/*
 * Keeps one row of on/off alarm flags and answers whether the sound for a given event type is
 * enabled. initEventAlarmDB writes a row with every flag off through insertEventAlarm.
 * insertEventAlarm clears the table before writing, so at most one row exists. queryEventAlarm
 * relies on that, since unique fails when more than one row is present. isSoundOpen reads that row
 * and maps the numeric type to a flag, using a different mapping depending on the VIP setting in
 * AppPrefs.
 */
package com.obvifen.localdb.action;

import android.util.Log;

import com.obvifen.localdb.model.EventAlarm;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class EventAlarmOpe {
    public static String TAG = "EventAlarmOpe";

    public static void initEventAlarmDB(){
        // Every flag is set to false explicitly, so the initial row has all alarm sounds off.
        EventAlarm eventAlarm = new EventAlarm();
        eventAlarm.asys = false;
        eventAlarm.vfvta = false;
        eventAlarm.tac = false;
        eventAlarm.brd = false;
        eventAlarm.vta = false;
        eventAlarm.vbrd = false;
        eventAlarm.nsvt = false;
        eventAlarm.vrt = false;
        eventAlarm.run = false;
        eventAlarm.cpt = false;
        eventAlarm.mti = false;
        eventAlarm.bgm = false;
        eventAlarm.tgm = false;
        eventAlarm.vpb = false;
        eventAlarm.ireg = false;
        eventAlarm.af = false;
        eventAlarm.pas = false;
        eventAlarm.mis = false;
        eventAlarm.pns = false;
        eventAlarm.pnp = false;
        eventAlarm.pnc = false;
        eventAlarm.stealert = false;
        eventAlarm.stdalert = false;
        insertEventAlarm(eventAlarm);
        Log.i(TAG, "Init data " + eventAlarm.toString());
    }

    public static void insertEventAlarm(EventAlarm alarm){
        Log.i(TAG, "Insert data " + alarm.toString());
        // Deleting all rows first keeps the table to one row, whatever primary key the new object
        // carries.
        DbManager.getDaoSession().getEventAlarmDao().deleteAll();
        DbManager.getDaoSession().getEventAlarmDao().insertOrReplace(alarm);
    }

    public static EventAlarm queryEventAlarm(){
        QueryBuilder<EventAlarm> alarmQueryBuilderQueryBuilder = DbManager.getDaoSession().getEventAlarmDao().queryBuilder();
        Query< EventAlarm > build = alarmQueryBuilderQueryBuilder.build();
        // unique returns null if the table is empty and throws if it holds more than one row.
        return build.unique();
    }

    public static boolean isSoundOpen(int type){
        // The alarm row is read from the database on every call.
        EventAlarm alarm = queryEventAlarm();
        boolean open = false;
        // 两种模式下事件类型编号不同
        if(AppPrefs.isVip(LienBaseApplication.getApplicationContext())){
            switch (type){
                case 0:
                    open = alarm.asys;
                    break;
                case 1:
                    open = alarm.vfvta;
                    break;
                case 2:
                    open = alarm.tac;
                    break;
                case 3:
                    open = alarm.brd;
                    break;
                case 4:
                    open = alarm.vta;
                    break;
                case 5:
                    open = alarm.vbrd;
                    break;
                case 6:
                    open = alarm.nsvt;
                    break;
                case 7:
                    open = alarm.vrt;
                    break;
                case 8:
                    open = alarm.run;
                    break;
                case 9:
                    open = alarm.cpt;
                    break;
                case 10:
                    open = alarm.mti;
                    break;
                case 11:
                    open = alarm.bgm;
                    break;
                case 12:
                    open = alarm.tgm;
                    break;
                case 13:
                    open = alarm.vpb;
                    break;
                case 14:
                    open = alarm.ireg;
                    break;
                case 15:
                    open = alarm.af;
                    break;
                case 16:
                    open = alarm.pas;
                    break;
                case 17:
                    open = alarm.mis;
                    break;
                case 18:
                    open = alarm.pns;
                    break;
                case 19:
                    open = alarm.pnp;
                    break;
                case 20:
                    open = alarm.pnc;
                    break;
                case 21:
                    open = alarm.stealert;
                    break;
                case 22:
                    open = alarm.stdalert;
                    break;
                default:
                    break;
            }
        }else{
            // Outside VIP mode only types 0 to 6 are mapped, each to a subset of the flags: type 0
            // reads tac, 2 reads vpb and 6 reads mis. The same number can therefore select a
            // different flag than in VIP mode.
            switch (type){
                case 0:
                    open = alarm.tac;
                    break;
                case 1:
                    open = alarm.brd;
                    break;
                case 2:
                    open = alarm.vpb;
                    break;
                case 3:
                    open = alarm.ireg;
                    break;
                case 4:
                    open = alarm.af;
                    break;
                case 5:
                    open = alarm.pas;
                    break;
                case 6:
                    open = alarm.mis;
                    break;
                default:
                    break;
            }
        }
        // Any type outside the mapped range, such as 23 in VIP mode or 7 otherwise, falls to
        // default and returns false.
        return open;
    }
}
