/*
 * Maps DBStatisticTotal objects to rows of the DBSTATISTIC_TOTAL table and back for greenDAO's
 * AbstractDao. Five fields are primitives: recordId, startTime, totalTime, workModel and
 * isDoctorReport. Their properties use long.class or int.class, their columns are NOT NULL,
 * bindValues always binds them, and readEntity reads them with no NULL check. The remaining fields
 * are nullable and follow the skip-on-null and NULL-to-null pattern. Ordinal n is column n, bind
 * index n+1 and cursor position offset+n.
 */
package com.obvifen.localdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvifen.localdb.model.DBStatisticTotal;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DBSTATISTIC_TOTAL".
*/
public class DBStatisticTotalDao extends AbstractDao<DBStatisticTotal, Long> {

    /**
     * Must stay equal to the quoted name in createTable and dropTable, which repeat it as a
     * literal.
     */
    public static final String TABLENAME = "DBSTATISTIC_TOTAL";

    /**
     * Properties of entity DBStatisticTotal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * long.class marks a primitive field. It pairs with the NOT NULL column in createTable and
         * with an unconditional bind.
         */
        public final static Property RecordId = new Property(1, long.class, "recordId", false, "RECORD_ID");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property TotalStatistic = new Property(3, String.class, "totalStatistic", false, "TOTAL_STATISTIC");
        /**
         * The primitive long startTime has a NOT NULL column and is always bound at index 5.
         */
        public final static Property StartTime = new Property(4, long.class, "startTime", false, "START_TIME");
        public final static Property TotalTime = new Property(5, long.class, "totalTime", false, "TOTAL_TIME");
        /**
         * An int field with a NOT NULL column, always bound at index 7.
         */
        public final static Property WorkModel = new Property(6, int.class, "workModel", false, "WORK_MODEL");
        public final static Property UserSign = new Property(7, String.class, "userSign", false, "USER_SIGN");
        /**
         * Stored as an int, bound and read as a number and not as a Boolean.
         */
        public final static Property IsDoctorReport = new Property(8, int.class, "isDoctorReport", false, "IS_DOCTOR_REPORT");
        public final static Property ReportContent = new Property(9, String.class, "reportContent", false, "REPORT_CONTENT");
        public final static Property Abnormal = new Property(10, String.class, "abnormal", false, "ABNORMAL");
    }


    public DBStatisticTotalDao(DaoConfig config) {
        super(config);
    }
    
    public DBStatisticTotalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creation fails if the table is already present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL columns reject any insert that leaves them unbound, so the primitive fields
        // must always be bound in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"DBSTATISTIC_TOTAL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RECORD_ID\" INTEGER NOT NULL ," + // 1: recordId
                "\"USER_ID\" INTEGER," + // 2: userId
                "\"TOTAL_STATISTIC\" TEXT," + // 3: totalStatistic
                "\"START_TIME\" INTEGER NOT NULL ," + // 4: startTime
                "\"TOTAL_TIME\" INTEGER NOT NULL ," + // 5: totalTime
                "\"WORK_MODEL\" INTEGER NOT NULL ," + // 6: workModel
                "\"USER_SIGN\" TEXT," + // 7: userSign
                "\"IS_DOCTOR_REPORT\" INTEGER NOT NULL ," + // 8: isDoctorReport
                "\"REPORT_CONTENT\" TEXT," + // 9: reportContent
                "\"ABNORMAL\" TEXT);"); // 10: abnormal
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBSTATISTIC_TOTAL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBStatisticTotal entity) {
        // Clearing resets all parameters to NULL, so nullable fields skipped below are written as
        // NULL instead of keeping older bindings.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // recordId is bound with no null check because its getter returns a primitive. Parameter 2
        // always holds a value, even 0.
        stmt.bindLong(2, entity.getRecordId());
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        String totalStatistic = entity.getTotalStatistic();
        if (totalStatistic != null) {
            stmt.bindString(4, totalStatistic);
        }
        // startTime, totalTime and workModel take indexes 5 to 7, matching ordinals 4 to 6.
        stmt.bindLong(5, entity.getStartTime());
        stmt.bindLong(6, entity.getTotalTime());
        stmt.bindLong(7, entity.getWorkModel());
 
        String userSign = entity.getUserSign();
        if (userSign != null) {
            stmt.bindString(8, userSign);
        }
        // isDoctorReport has ordinal 8, so it goes to index 9.
        stmt.bindLong(9, entity.getIsDoctorReport());
 
        String reportContent = entity.getReportContent();
        if (reportContent != null) {
            stmt.bindString(10, reportContent);
        }
 
        String abnormal = entity.getAbnormal();
        if (abnormal != null) {
            stmt.bindString(11, abnormal);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBStatisticTotal entity) {
        // This overload makes the same bindings for the framework's SQLiteStatement. Keep both in
        // step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The NOT NULL recordId is bound unconditionally here as well.
        stmt.bindLong(2, entity.getRecordId());
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        String totalStatistic = entity.getTotalStatistic();
        if (totalStatistic != null) {
            stmt.bindString(4, totalStatistic);
        }
        stmt.bindLong(5, entity.getStartTime());
        stmt.bindLong(6, entity.getTotalTime());
        stmt.bindLong(7, entity.getWorkModel());
 
        String userSign = entity.getUserSign();
        if (userSign != null) {
            stmt.bindString(8, userSign);
        }
        stmt.bindLong(9, entity.getIsDoctorReport());
 
        String reportContent = entity.getReportContent();
        if (reportContent != null) {
            stmt.bindString(10, reportContent);
        }
 
        String abnormal = entity.getAbnormal();
        if (abnormal != null) {
            stmt.bindString(11, abnormal);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset+0 because id has ordinal 0. The offset is where this entity's
        // columns begin.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBStatisticTotal readEntity(Cursor cursor, int offset) {
        // The primitive columns are read directly because NOT NULL guarantees they hold a value.
        // The nullable ones keep their isNull checks so NULL stays null.
        DBStatisticTotal entity = new DBStatisticTotal(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // recordId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // totalStatistic
            cursor.getLong(offset + 4), // startTime
            cursor.getLong(offset + 5), // totalTime
            cursor.getInt(offset + 6), // workModel
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userSign
            cursor.getInt(offset + 8), // isDoctorReport
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // reportContent
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // abnormal
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBStatisticTotal entity, int offset) {
        // Fills an existing object in place with the same per-column rules as the constructor
        // form. Change both overloads together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTotalStatistic(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStartTime(cursor.getLong(offset + 4));
        entity.setTotalTime(cursor.getLong(offset + 5));
        entity.setWorkModel(cursor.getInt(offset + 6));
        entity.setUserSign(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsDoctorReport(cursor.getInt(offset + 8));
        entity.setReportContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAbnormal(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBStatisticTotal entity, long rowId) {
        // Stores the key SQLite assigned, so later updates and deletes of this object reach its
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBStatisticTotal entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBStatisticTotal entity) {
        // This dereferences entity, so entity must not be null. A null id means not yet inserted.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write assigned keys back through
        // updateKeyAfterInsert.
        return true;
    }
    
}
