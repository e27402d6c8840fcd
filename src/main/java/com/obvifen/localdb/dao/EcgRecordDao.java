/*
 * Maps EcgRecord objects to the ECG_RECORD table in the same way as the event table: a nullable
 * Long _id key, a nullable text ecgId, and two NOT NULL columns, position and isClose. The NOT
 * NULL fields are primitives on the entity, so they are bound on every write and read without null
 * checks. isClose is stored as the integer 1 or 0.
 */
package com.obvifen.localdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvifen.localdb.model.EcgRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ECG_RECORD".
*/
public class EcgRecordDao extends AbstractDao<EcgRecord, Long> {

    public static final String TABLENAME = "ECG_RECORD";

    /**
     * Properties of entity EcgRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * ecgId is a String kept in a TEXT column; query arguments are bound as strings, so
         * EcgId.eq(long) still matches the stored digits.
         */
        public final static Property EcgId = new Property(1, String.class, "ecgId", false, "ECG_ID");
        /**
         * long.class is primitive, which pairs with the NOT NULL POSITION column in createTable.
         */
        public final static Property Position = new Property(2, long.class, "position", false, "POSITION");
        public final static Property IsClose = new Property(3, boolean.class, "isClose", false, "IS_CLOSE");
    }


    public EcgRecordDao(DaoConfig config) {
        super(config);
    }
    
    public EcgRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // POSITION and IS_CLOSE carry NOT NULL, so every row has both; IS_CLOSE holds the boolean
        // as INTEGER because SQLite has no boolean type.
        db.execSQL("CREATE TABLE " + constraint + "\"ECG_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ECG_ID\" TEXT," + // 1: ecgId
                "\"POSITION\" INTEGER NOT NULL ," + // 2: position
                "\"IS_CLOSE\" INTEGER NOT NULL );"); // 3: isClose
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ECG_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EcgRecord entity) {
        // Clearing matters only for the two nullable leading parameters, which are skipped when
        // null; parameters 3 and 4 are rebound every time.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ecgId = entity.getEcgId();
        if (ecgId != null) {
            stmt.bindString(2, ecgId);
        }
        stmt.bindLong(3, entity.getPosition());
        // true binds 1, false binds 0.
        stmt.bindLong(4, entity.getIsClose() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EcgRecord entity) {
        // Mirrors the DatabaseStatement variant for Android's SQLiteStatement; its indexes must
        // match that variant.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ecgId = entity.getEcgId();
        if (ecgId != null) {
            stmt.bindString(2, ecgId);
        }
        stmt.bindLong(3, entity.getPosition());
        stmt.bindLong(4, entity.getIsClose() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EcgRecord readEntity(Cursor cursor, int offset) {
        // position and isClose are read without isNull because their columns are NOT NULL; any
        // non-zero IS_CLOSE maps to true, for example 1 gives true and 0 gives false.
        EcgRecord entity = new EcgRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ecgId
            cursor.getLong(offset + 2), // position
            cursor.getShort(offset + 3) != 0 // isClose
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EcgRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEcgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPosition(cursor.getLong(offset + 2));
        entity.setIsClose(cursor.getShort(offset + 3) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EcgRecord entity, long rowId) {
        // rowid equals _id here because _id is the INTEGER PRIMARY KEY, so it becomes the entity's
        // id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EcgRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(EcgRecord entity) {
        // Needs a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
