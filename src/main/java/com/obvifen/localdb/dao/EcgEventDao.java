/*
 * Maps EcgEvent objects to rows of the ECG_EVENT table through greenDAO's AbstractDao, keyed by
 * the Long _id column. Properties gives each field one ordinal, and that ordinal is used
 * everywhere else: as the column's place in createTable, as the cursor offset in readKey and
 * readEntity, and, plus one, as the statement parameter in bindValues. All fourteen columns are
 * nullable, so a field is written only when it is non-null and is read back as null when its
 * column holds SQL NULL. After an insert, updateKeyAfterInsert copies the new row id into the
 * entity.
 */
package com.obvifen.localdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvifen.localdb.model.EcgEvent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ECG_EVENT".
*/
public class EcgEventDao extends AbstractDao<EcgEvent, Long> {

    /**
     * Same name as the literal in createTable and dropTable, so all three must change together if
     * the table is renamed.
     */
    public static final String TABLENAME = "ECG_EVENT";

    /**
     * Properties of entity EcgEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag mark the key column; the Java name "id" and the SQL
         * name "_id" differ, and the fourteen entries must keep ordinals 0 to 13 in this order,
         * matching the cursor offsets and bind indexes below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Recordid = new Property(1, Long.class, "recordid", false, "RECORDID");
        public final static Property Initoffset = new Property(2, Integer.class, "initoffset", false, "INITOFFSET");
        public final static Property Termoffset = new Property(3, Integer.class, "termoffset", false, "TERMOFFSET");
        /**
         * Short fields live in INTEGER columns: bindValues widens them to long and readEntity
         * narrows them back with getShort.
         */
        public final static Property Editflag = new Property(4, Short.class, "editflag", false, "EDITFLAG");
        public final static Property Eventtype = new Property(5, Short.class, "eventtype", false, "EVENTTYPE");
        public final static Property Value = new Property(6, Integer.class, "value", false, "VALUE");
        public final static Property Count = new Property(7, Integer.class, "count", false, "COUNT");
        public final static Property Avgheartrate = new Property(8, Integer.class, "avgheartrate", false, "AVGHEARTRATE");
        public final static Property Channeltype = new Property(9, Short.class, "channeltype", false, "CHANNELTYPE");
        public final static Property Stslope = new Property(10, Short.class, "stslope", false, "STSLOPE");
        public final static Property Reservedbyte = new Property(11, Short.class, "reservedbyte", false, "RESERVEDBYTE");
        public final static Property Comment = new Property(12, String.class, "comment", false, "COMMENT");
        public final static Property Doctorid = new Property(13, Long.class, "doctorid", false, "DOCTORID");
    }


    public EcgEventDao(DaoConfig config) {
        super(config);
    }
    
    public EcgEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS", so running it
        // against an existing table does nothing; with false it fails if the table is already
        // there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is INTEGER PRIMARY KEY, so in SQLite it is the rowid and an insert that leaves it
        // NULL gets the next rowid; no column is NOT NULL, which matches the null checks in
        // bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"ECG_EVENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RECORDID\" INTEGER," + // 1: recordid
                "\"INITOFFSET\" INTEGER," + // 2: initoffset
                "\"TERMOFFSET\" INTEGER," + // 3: termoffset
                "\"EDITFLAG\" INTEGER," + // 4: editflag
                "\"EVENTTYPE\" INTEGER," + // 5: eventtype
                "\"VALUE\" INTEGER," + // 6: value
                "\"COUNT\" INTEGER," + // 7: count
                "\"AVGHEARTRATE\" INTEGER," + // 8: avgheartrate
                "\"CHANNELTYPE\" INTEGER," + // 9: channeltype
                "\"STSLOPE\" INTEGER," + // 10: stslope
                "\"RESERVEDBYTE\" INTEGER," + // 11: reservedbyte
                "\"COMMENT\" TEXT," + // 12: comment
                "\"DOCTORID\" INTEGER);"); // 13: doctorid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is missing raises an SQL error; true turns
        // that case into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ECG_EVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EcgEvent entity) {
        // The statement is reused across entities and null fields are skipped rather than bound,
        // so without clearing, a null field would keep the previous entity's value; a cleared
        // parameter binds as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // The parameter index is the property ordinal plus one because SQLite parameters start
            // at 1; a null id stays unbound, so on insert SQLite assigns the key.
            stmt.bindLong(1, id);
        }
 
        Long recordid = entity.getRecordid();
        if (recordid != null) {
            stmt.bindLong(2, recordid);
        }
 
        Integer initoffset = entity.getInitoffset();
        if (initoffset != null) {
            // Integer is widened to long for bindLong; for example, initoffset 2500 binds as
            // 2500L.
            stmt.bindLong(3, initoffset);
        }
 
        Integer termoffset = entity.getTermoffset();
        if (termoffset != null) {
            stmt.bindLong(4, termoffset);
        }
 
        Short editflag = entity.getEditflag();
        if (editflag != null) {
            // Short values also go through bindLong, since SQLite keeps every integer size in one
            // storage class.
            stmt.bindLong(5, editflag);
        }
 
        Short eventtype = entity.getEventtype();
        if (eventtype != null) {
            stmt.bindLong(6, eventtype);
        }
 
        Integer value = entity.getValue();
        if (value != null) {
            stmt.bindLong(7, value);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(8, count);
        }
 
        Integer avgheartrate = entity.getAvgheartrate();
        if (avgheartrate != null) {
            stmt.bindLong(9, avgheartrate);
        }
 
        Short channeltype = entity.getChanneltype();
        if (channeltype != null) {
            stmt.bindLong(10, channeltype);
        }
 
        Short stslope = entity.getStslope();
        if (stslope != null) {
            stmt.bindLong(11, stslope);
        }
 
        Short reservedbyte = entity.getReservedbyte();
        if (reservedbyte != null) {
            stmt.bindLong(12, reservedbyte);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            // comment is the only TEXT column, hence the only bindString.
            stmt.bindString(13, comment);
        }
 
        Long doctorid = entity.getDoctorid();
        if (doctorid != null) {
            stmt.bindLong(14, doctorid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EcgEvent entity) {
        // Same binding as the DatabaseStatement variant, for Android's own SQLiteStatement; the
        // two must list the same fields at the same indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long recordid = entity.getRecordid();
        if (recordid != null) {
            stmt.bindLong(2, recordid);
        }
 
        Integer initoffset = entity.getInitoffset();
        if (initoffset != null) {
            stmt.bindLong(3, initoffset);
        }
 
        Integer termoffset = entity.getTermoffset();
        if (termoffset != null) {
            stmt.bindLong(4, termoffset);
        }
 
        Short editflag = entity.getEditflag();
        if (editflag != null) {
            stmt.bindLong(5, editflag);
        }
 
        Short eventtype = entity.getEventtype();
        if (eventtype != null) {
            stmt.bindLong(6, eventtype);
        }
 
        Integer value = entity.getValue();
        if (value != null) {
            stmt.bindLong(7, value);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(8, count);
        }
 
        Integer avgheartrate = entity.getAvgheartrate();
        if (avgheartrate != null) {
            stmt.bindLong(9, avgheartrate);
        }
 
        Short channeltype = entity.getChanneltype();
        if (channeltype != null) {
            stmt.bindLong(10, channeltype);
        }
 
        Short stslope = entity.getStslope();
        if (stslope != null) {
            stmt.bindLong(11, stslope);
        }
 
        Short reservedbyte = entity.getReservedbyte();
        if (reservedbyte != null) {
            stmt.bindLong(12, reservedbyte);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(13, comment);
        }
 
        Long doctorid = entity.getDoctorid();
        if (doctorid != null) {
            stmt.bindLong(14, doctorid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor row, so with offset 0 the key is
        // column 0; a NULL key gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcgEvent readEntity(Cursor cursor, int offset) {
        // Arguments follow the EcgEvent constructor order, which is the ordinal order of
        // Properties; each isNull check turns SQL NULL into Java null instead of a numeric
        // default. For example, a row whose COMMENT is NULL and VALUE is 42 yields comment null
        // and value 42.
        EcgEvent entity = new EcgEvent(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // recordid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // initoffset
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // termoffset
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4), // editflag
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5), // eventtype
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // value
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // count
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // avgheartrate
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9), // channeltype
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10), // stslope
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11), // reservedbyte
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // comment
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // doctorid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcgEvent entity, int offset) {
        // Overwrites every field of an existing entity from the same column layout, setting a
        // field to null where its column is NULL, so no earlier value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setInitoffset(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTermoffset(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setEditflag(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4));
        entity.setEventtype(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5));
        entity.setValue(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setAvgheartrate(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setChanneltype(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9));
        entity.setStslope(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10));
        entity.setReservedbyte(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11));
        entity.setComment(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDoctorid(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EcgEvent entity, long rowId) {
        // rowId is the rowid SQLite assigned on insert; because _id is an alias of the rowid, it
        // is the new key, written into the entity and returned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcgEvent entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(EcgEvent entity) {
        // Unlike getKey this reads entity directly, so the caller must pass a non-null entity; the
        // result is true only once an id is set, for example after an insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Constant true; EcgEvent has a setter for every column, which updateKeyAfterInsert and
        // the refilling readEntity rely on.
        return true;
    }
    
}
