/*
 * Maps DBRecord objects to rows of the DBRECORD table and back for greenDAO's AbstractDao. Ordinal
 * n in Properties is column n, bind index n+1 and cursor position offset+n. All six fields are
 * boxed, so writes skip nulls and reads turn NULL into null. The Boolean uploaded is stored as the
 * integer 1 or 0 and read back as true when nonzero.
 */
package com.obvifen.localdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvifen.localdb.model.DBRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DBRECORD".
*/
public class DBRecordDao extends AbstractDao<DBRecord, Long> {

    /**
     * Must stay equal to the quoted name in createTable and dropTable, which repeat it as a
     * literal.
     */
    public static final String TABLENAME = "DBRECORD";

    /**
     * Properties of entity DBRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property EcgId = new Property(2, Long.class, "ecgId", false, "ECG_ID");
        public final static Property InitOffset = new Property(3, Integer.class, "initOffset", false, "INIT_OFFSET");
        /**
         * A Boolean property kept in an INTEGER column. SQLite has no boolean type, so bindValues
         * writes 1 or 0.
         */
        public final static Property Uploaded = new Property(4, Boolean.class, "uploaded", false, "UPLOADED");
        public final static Property UploadTime = new Property(5, Long.class, "uploadTime", false, "UPLOAD_TIME");
    }


    public DBRecordDao(DaoConfig config) {
        super(config);
    }
    
    public DBRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UPLOADED is declared INTEGER because it holds the 1/0 form of the Boolean.
        db.execSQL("CREATE TABLE " + constraint + "\"DBRECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"ECG_ID\" INTEGER," + // 2: ecgId
                "\"INIT_OFFSET\" INTEGER," + // 3: initOffset
                "\"UPLOADED\" INTEGER," + // 4: uploaded
                "\"UPLOAD_TIME\" INTEGER);"); // 5: uploadTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBRECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBRecord entity) {
        // Reads the boxed fields, not the getters: DBRecord's getters unbox and would throw while
        // a field is still null.
        stmt.clearBindings();
 
        // After clearBindings every parameter is NULL. A null id therefore stays NULL, and SQLite
        // assigns the key on insert. Any other skipped field is written as NULL rather than as a
        // previous entity's value.
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.userId;
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Long ecgId = entity.ecgId;
        if (ecgId != null) {
            stmt.bindLong(3, ecgId);
        }
 
        Integer initOffset = entity.initOffset;
        if (initOffset != null) {
            stmt.bindLong(4, initOffset);
        }
 
        Boolean uploaded = entity.uploaded;
        if (uploaded != null) {
            // true binds 1 and false binds 0. A null binds nothing and stays NULL, so all three
            // states survive storage.
            stmt.bindLong(5, uploaded ? 1L: 0L);
        }
 
        Long uploadTime = entity.uploadTime;
        if (uploadTime != null) {
            stmt.bindLong(6, uploadTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBRecord entity) {
        // This overload makes the same bindings for the framework's SQLiteStatement. A change to a
        // column must be made in both.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.userId;
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Long ecgId = entity.ecgId;
        if (ecgId != null) {
            stmt.bindLong(3, ecgId);
        }
 
        Integer initOffset = entity.initOffset;
        if (initOffset != null) {
            stmt.bindLong(4, initOffset);
        }
 
        Boolean uploaded = entity.uploaded;
        if (uploaded != null) {
            stmt.bindLong(5, uploaded ? 1L: 0L);
        }
 
        Long uploadTime = entity.uploadTime;
        if (uploadTime != null) {
            stmt.bindLong(6, uploadTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset+0 because id has ordinal 0. The offset is where this entity's
        // columns start in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBRecord readEntity(Cursor cursor, int offset) {
        // The arguments follow the DBRecord constructor order, which must match the ordinals. The
        // isNull checks keep SQL NULL as a null field.
        DBRecord entity = new DBRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // ecgId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // initOffset
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // uploaded
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // uploadTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEcgId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setInitOffset(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // getShort(...) != 0 turns a stored 1 into true and a 0 into false. Any other nonzero
        // value also reads as true.
        entity.setUploaded(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setUploadTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBRecord entity, long rowId) {
        // Stores the key SQLite assigned, so later updates and deletes of this object reach its
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBRecord entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBRecord entity) {
        // This dereferences entity, so entity must not be null. A null id means the record was
        // never inserted.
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
