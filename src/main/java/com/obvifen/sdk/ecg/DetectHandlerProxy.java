/*
 * Sits between the analysis library's DetectHandler callbacks and the measurement. Every event is
 * forwarded to each handler in owner.detectHandlers, and each call is wrapped so that a throwing
 * handler neither stops the others nor reaches the caller. When an event begins, the proxy also
 * adds the event's display text to owner.abnormalEvents if its type is on the list for the user's
 * VIP status. When the total statistic arrives, it builds the report text, writes or updates one
 * DBStatisticTotal row for the record, and then clears the collected names.
 */
package com.obvifen.sdk.ecg;

import android.util.Log;

import com.mivatia.ecg.DetectHandler;
import com.mivatia.ecg.EventInfo;
import com.mivatia.ecg.QrsInfo;
import com.mivatia.ecg.StatisticElement;
import com.mivatia.ecg.TrendElement;
import com.obvifen.localdb.action.StatisticTotalOpe;
import com.obvifen.localdb.model.DBStatisticTotal;
import com.obvifen.ui.component.LienBaseApplication;
import com.obvifen.utils.AppPrefs;
import com.obvifen.utils.EcgUtil;
import com.obvifen.utils.TimeUtils;

import java.util.List;

/**
 * Keeps only a reference to its owner, which EcgMeasure passes as itself from its field
 * initializer. Fields such as detectHandlers, abnormalEvents, measureModel and tag are read only
 * when events arrive.
 */
class DetectHandlerProxy implements DetectHandler {

    final EcgMeasure owner;

    DetectHandlerProxy(EcgMeasure owner) {
        this.owner = owner;
    }

    @Override
    public void onDetectQRS(QrsInfo qrsInfo) {
        // Catching Throwable around each handler means an error in one listener is printed and
        // skipped, while the remaining listeners still receive the QRS event.
        for (DetectHandler h : owner.detectHandlers) {
            try {
                h.onDetectQRS(qrsInfo);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetectEventBegin(EventInfo eventInfo) {
        // Handlers are notified before the name bookkeeping below, so they still see the event
        // even if the text lookup or the VIP check fails afterwards.
        for (DetectHandler h : owner.detectHandlers) {
            try {
                h.onDetectEventBegin(eventInfo);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The event type is narrowed to short for the text lookup; the resulting string is both
        // logged and, if selected below, stored as the set entry.
        String eventStr = EcgUtil.getAbnormalText(LienBaseApplication.getApplicationContext(), (short) eventInfo.eventType);
        Log.e(owner.tag, "=====心率失常事件 - start  " + eventStr + eventInfo.initOffset + "  " + eventInfo.termOffset);

        // abnormalName decides whether this event's text joins the set. VIP users have a wider
        // list of types; all seven non-VIP types (18, 19, 22–26) also appear in the VIP list.
        boolean abnormalName = false;
        boolean isVip = AppPrefs.isVip(LienBaseApplication.getApplicationContext());
        Log.i(owner.tag, "onDetectEventBegin isVIP=" + isVip);
        if (isVip) {
            switch (eventInfo.eventType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 32:
                case 33:
                case 34:
                    abnormalName = true;
                    break;
            }
        } else {
            // No break is needed because every listed case falls to the end of the switch; any
            // unlisted type leaves abnormalName false.
            switch (eventInfo.eventType) {
                case 18:
                case 19:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                    abnormalName = true;
            }
        }
        if (abnormalName) {
            // abnormalEvents is a HashSet, so events that map to the same text add only one entry;
            // three begins of the same type still give a single name in the saved string.
            owner.abnormalEvents.add(eventStr);
            Log.i(owner.tag, "Add " + eventStr + " to set" + owner.abnormalEvents.toString());
        }
    }


    @Override
    public void onDetectEventEnd(EventInfo eventInfo) {
        // The end event is only logged and forwarded; it does not remove the name from
        // abnormalEvents, so the set keeps every selected event seen since the last total
        // statistic.
        Log.e(owner.tag, "=====心率失常事件 - end  " + EcgUtil.getAbnormalText(LienBaseApplication.getApplicationContext(), (short) eventInfo.eventType) + eventInfo.initOffset + "  " + eventInfo.termOffset);
        for (DetectHandler h : owner.detectHandlers) {
            try {
                h.onDetectEventEnd(eventInfo);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGetTrend(TrendElement trendElement) {
        Log.e(owner.tag, "=====onGetTrend - " + trendElement.toJson());
        for (DetectHandler h : owner.detectHandlers) {
            try {
                h.onGetTrend(trendElement);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGetIntervalStatistic(StatisticElement statisticElement) {
        for (DetectHandler h : owner.detectHandlers) {
            try {
                h.onGetIntervalStatistic(statisticElement);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGetTotalStatistic(StatisticElement totalElement) {
        // Handlers receive the totals before the report is built and saved, so a failure while
        // saving does not affect them.
        for (DetectHandler h : owner.detectHandlers) {
            try {
                h.onGetTotalStatistic(totalElement);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        Log.e(owner.tag, "=====统计报表（测量结束）-" + totalElement.toJson());
        // VIP status is read again here, so the report reflects the status at the time of the
        // total statistic rather than at each event.
        String report = EcgUtil.buildAbnormalReport(totalElement, AppPrefs.isVip(LienBaseApplication.getApplicationContext()));
        // HashSet.toString gives a bracketed, comma-separated list in hash order, such as "[A,
        // B]"; this exact string is stored as the abnormal field.
        String abnormalEventString = owner.abnormalEvents.toString();
        Log.i(owner.tag, "report=" + report);
        Log.i(owner.tag, "abnormal=" + abnormalEventString);

        try {
            // An existing row for this record is looked up first, so a repeated total statistic
            // for the same record updates that row instead of adding a second one; only the first
            // match's id is reused.
            List<DBStatisticTotal> dbStatisticList = StatisticTotalOpe.queryForRecordId(owner.measureModel.id);
            DBStatisticTotal dbStatistic = new DBStatisticTotal();
            dbStatistic.setUserId(LienBaseApplication.getInstance().getUserModel().id);
            dbStatistic.setRecordId(owner.measureModel.id);
            // The start time is the record's timebegin string from startTest parsed back to
            // milliseconds; the total time comes from EcgMeasureManager rather than from this
            // measurement.
            dbStatistic.setStartTime(TimeUtils.parseDateTime(owner.measureModel.timebegin).getTime());
            dbStatistic.setTotalTime(EcgMeasureManager.getInstance().getTestTime());
            dbStatistic.setWorkModel(owner.getTestType());
            dbStatistic.setTotalStatistic(totalElement.toJson());
            dbStatistic.setReportContent(report);
            dbStatistic.setAbnormal(abnormalEventString);
            if (dbStatisticList != null && dbStatisticList.size() > 0) {
                // 需要更新数据
                dbStatistic.id = dbStatisticList.get(0).id;
                Log.d(owner.tag, "update " + dbStatistic.toString());
                StatisticTotalOpe.updateData(dbStatistic);
            } else {
                Log.d(owner.tag, "insert " + dbStatistic.toString());
                StatisticTotalOpe.insertData(dbStatistic);
            }
        } catch (Exception e) {
            Log.e(owner.tag, "insertOrReplace exception" + e.getMessage());
        }
        Log.i(owner.tag, "onGetTotalStatistic insert statistic to db record id=" + owner.measureModel.id);
        // Clearing here starts the next measurement with an empty set, and this happens whether or
        // not saving succeeded.
        owner.abnormalEvents.clear();
    }

    @Override
    public void onGetTotalHRHist(TrendElement.StrHRhist hrhist) {
        for (DetectHandler h : owner.detectHandlers) {
            try {
                h.onGetTotalHRHist(hrhist);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
