/*
 * Maps DBFitPatch objects to rows of the DBFIT_PATCH table and back for greenDAO's AbstractDao,
 * which calls these methods when it inserts, updates, loads or deletes. The Properties ordinals,
 * the column order in createTable, the bind indexes in both bindValues methods and the cursor
 * positions in readEntity all describe one layout: ordinal n is column n, bind index n+1 and
 * cursor position offset+n. Every field is a boxed type, so writes skip null values and reads turn
 * SQL NULL back into null. The Long id is the row key, and SQLite fills it in on insert when the
 * entity has none.
 */
package com.obvifen.localdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvifen.localdb.model.DBFitPatch;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DBFIT_PATCH".
*/
public class DBFitPatchDao extends AbstractDao<DBFitPatch, Long> {

    /**
     * Must stay equal to the quoted name in createTable and dropTable, which repeat it as a
     * literal.
     */
    public static final String TABLENAME = "DBFIT_PATCH";

    /**
     * Properties of entity DBFitPatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the pk flag set marks the key; its column is named _id, not in the
         * upper-case style of the other columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The first argument is the column position. SerialNumber has ordinal 1, so it is bound at
         * index 2 and read at cursor offset+1. Changing an ordinal without also changing the SQL,
         * bindValues and readEntity shifts every read after it.
         */
        public final static Property SerialNumber = new Property(1, String.class, "serialNumber", false, "SERIAL_NUMBER");
        public final static Property DeviceAdress = new Property(2, String.class, "deviceAdress", false, "DEVICE_ADRESS");
        /**
         * A Long field stored in an INTEGER column, bound with bindLong and read with getLong.
         */
        public final static Property UsedTime = new Property(3, Long.class, "usedTime", false, "USED_TIME");
        public final static Property DeviceName = new Property(4, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property FirmwareVersion = new Property(5, String.class, "firmwareVersion", false, "FIRMWARE_VERSION");
        public final static Property Model = new Property(6, String.class, "model", false, "MODEL");
        public final static Property EcgType = new Property(7, Integer.class, "ecgType", false, "ECG_TYPE");
        public final static Property EcgResolution = new Property(8, Integer.class, "ecgResolution", false, "ECG_RESOLUTION");
        public final static Property EcgSampeRate = new Property(9, Integer.class, "ecgSampeRate", false, "ECG_SAMPE_RATE");
        /**
         * The column name runs PACE and STATE together as ECG_PACESTATE, with no underscore
         * between them. Queries must use this spelling.
         */
        public final static Property EcgPACEState = new Property(10, Integer.class, "ecgPACEState", false, "ECG_PACESTATE");
        /**
         * A Byte field stored in an INTEGER column. It is written through bindLong and read back
         * with a short-to-byte cast.
         */
        public final static Property EcgFilterStrength = new Property(11, Byte.class, "ecgFilterStrength", false, "ECG_FILTER_STRENGTH");
        public final static Property WorkModel = new Property(12, Integer.class, "workModel", false, "WORK_MODEL");
        public final static Property LedSwitch = new Property(13, Integer.class, "ledSwitch", false, "LED_SWITCH");
    }


    /**
     * A constructor without a session. DaoSession uses the two-argument form.
     */
    public DBFitPatchDao(DaoConfig config) {
        super(config);
    }
    
    public DBFitPatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if the table already exists.
        // DaoMaster.OpenHelper.onCreate asks for that on a fresh file.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is declared INTEGER PRIMARY KEY, so in SQLite it aliases the rowid and gets a
        // fresh value when NULL is inserted for it.
        db.execSQL("CREATE TABLE " + constraint + "\"DBFIT_PATCH\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERIAL_NUMBER\" TEXT," + // 1: serialNumber
                "\"DEVICE_ADRESS\" TEXT," + // 2: deviceAdress
                "\"USED_TIME\" INTEGER," + // 3: usedTime
                "\"DEVICE_NAME\" TEXT," + // 4: deviceName
                "\"FIRMWARE_VERSION\" TEXT," + // 5: firmwareVersion
                "\"MODEL\" TEXT," + // 6: model
                "\"ECG_TYPE\" INTEGER," + // 7: ecgType
                "\"ECG_RESOLUTION\" INTEGER," + // 8: ecgResolution
                "\"ECG_SAMPE_RATE\" INTEGER," + // 9: ecgSampeRate
                "\"ECG_PACESTATE\" INTEGER," + // 10: ecgPACEState
                "\"ECG_FILTER_STRENGTH\" INTEGER," + // 11: ecgFilterStrength
                "\"WORK_MODEL\" INTEGER," + // 12: workModel
                "\"LED_SWITCH\" INTEGER);"); // 13: ledSwitch
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBFIT_PATCH\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBFitPatch entity) {
        // Clearing first resets every parameter to NULL. A field skipped below because it is null
        // is then written as NULL, instead of keeping a value bound for an earlier entity on the
        // same reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns the key on insert.
            stmt.bindLong(1, id);
        }
 
        String serialNumber = entity.getSerialNumber();
        if (serialNumber != null) {
            stmt.bindString(2, serialNumber);
        }
 
        String deviceAdress = entity.getDeviceAdress();
        if (deviceAdress != null) {
            stmt.bindString(3, deviceAdress);
        }
 
        Long usedTime = entity.getUsedTime();
        if (usedTime != null) {
            stmt.bindLong(4, usedTime);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(5, deviceName);
        }
 
        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(6, firmwareVersion);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(7, model);
        }
 
        Integer ecgType = entity.getEcgType();
        if (ecgType != null) {
            // The Integer widens to long for bindLong, and an SQLite INTEGER holds it unchanged.
            stmt.bindLong(8, ecgType);
        }
 
        Integer ecgResolution = entity.getEcgResolution();
        if (ecgResolution != null) {
            stmt.bindLong(9, ecgResolution);
        }
 
        Integer ecgSampeRate = entity.getEcgSampeRate();
        if (ecgSampeRate != null) {
            stmt.bindLong(10, ecgSampeRate);
        }
 
        Integer ecgPACEState = entity.getEcgPACEState();
        if (ecgPACEState != null) {
            stmt.bindLong(11, ecgPACEState);
        }
 
        Byte ecgFilterStrength = entity.getEcgFilterStrength();
        if (ecgFilterStrength != null) {
            // The Byte widens to long and keeps its sign, so -5 is stored as -5.
            stmt.bindLong(12, ecgFilterStrength);
        }
 
        Integer workModel = entity.getWorkModel();
        if (workModel != null) {
            stmt.bindLong(13, workModel);
        }
 
        Integer ledSwitch = entity.getLedSwitch();
        if (ledSwitch != null) {
            stmt.bindLong(14, ledSwitch);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBFitPatch entity) {
        // This overload makes the same bindings for the framework's SQLiteStatement. A change to
        // any column must be made in both bindValues methods.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String serialNumber = entity.getSerialNumber();
        if (serialNumber != null) {
            stmt.bindString(2, serialNumber);
        }
 
        String deviceAdress = entity.getDeviceAdress();
        if (deviceAdress != null) {
            stmt.bindString(3, deviceAdress);
        }
 
        Long usedTime = entity.getUsedTime();
        if (usedTime != null) {
            stmt.bindLong(4, usedTime);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(5, deviceName);
        }
 
        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(6, firmwareVersion);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(7, model);
        }
 
        Integer ecgType = entity.getEcgType();
        if (ecgType != null) {
            stmt.bindLong(8, ecgType);
        }
 
        Integer ecgResolution = entity.getEcgResolution();
        if (ecgResolution != null) {
            stmt.bindLong(9, ecgResolution);
        }
 
        Integer ecgSampeRate = entity.getEcgSampeRate();
        if (ecgSampeRate != null) {
            stmt.bindLong(10, ecgSampeRate);
        }
 
        Integer ecgPACEState = entity.getEcgPACEState();
        if (ecgPACEState != null) {
            stmt.bindLong(11, ecgPACEState);
        }
 
        Byte ecgFilterStrength = entity.getEcgFilterStrength();
        if (ecgFilterStrength != null) {
            stmt.bindLong(12, ecgFilterStrength);
        }
 
        Integer workModel = entity.getWorkModel();
        if (workModel != null) {
            stmt.bindLong(13, workModel);
        }
 
        Integer ledSwitch = entity.getLedSwitch();
        if (ledSwitch != null) {
            stmt.bindLong(14, ledSwitch);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset+0 because id has ordinal 0. The offset is where this entity's
        // columns begin in the cursor row, so the same code works when they follow other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBFitPatch readEntity(Cursor cursor, int offset) {
        // The arguments follow the DBFitPatch constructor order, which must match the ordinals.
        // Each isNull check keeps SQL NULL as a null field instead of a number taken from getLong
        // or getInt.
        DBFitPatch entity = new DBFitPatch(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serialNumber
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceAdress
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // usedTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // deviceName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // firmwareVersion
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // model
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // ecgType
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // ecgResolution
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // ecgSampeRate
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // ecgPACEState
            cursor.isNull(offset + 11) ? null : (byte) cursor.getShort(offset + 11), // ecgFilterStrength
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // workModel
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // ledSwitch
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBFitPatch entity, int offset) {
        // Fills an existing object in place, using the same per-column rules as the constructor
        // form above. The two overloads must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSerialNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceAdress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUsedTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDeviceName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFirmwareVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setModel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEcgType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setEcgResolution(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setEcgSampeRate(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setEcgPACEState(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        // The value was written from a Byte, so it lies in -128..127. Reading it as a short and
        // casting to byte returns it unchanged; for example, -5 reads back as -5.
        entity.setEcgFilterStrength(cursor.isNull(offset + 11) ? null : (byte) cursor.getShort(offset + 11));
        entity.setWorkModel(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setLedSwitch(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBFitPatch entity, long rowId) {
        // rowId is the key SQLite assigned. Writing it into the entity lets a later update or
        // delete of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBFitPatch entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBFitPatch entity) {
        // Unlike getKey, this dereferences entity, so entity must not be null. An entity with no
        // id counts as not yet stored.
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
