/*
 * Maps EventAlarm objects to rows of the EVENT_ALARM SQLite table through greenDAO's AbstractDao,
 * which runs the queries and calls the hooks defined here. On writes, bindValues copies an
 * entity's fields into a prepared statement's 1-based parameters, and after an insert
 * updateKeyAfterInsert stores the generated row id back in the entity. On reads, readKey and both
 * readEntity methods take each field from the cursor column at offset plus that field's ordinal.
 * The Properties ordinals, the column order in createTable, the bind indices (ordinal + 1) and the
 * cursor offsets all follow one sequence, so adding or moving a column means changing every one of
 * them together. Every column except the id holds a flag stored as an INTEGER 1 or 0.
 */
package com.obvifen.localdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obvifen.localdb.model.EventAlarm;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "EVENT_ALARM".
*/
public class EventAlarmDao extends AbstractDao<EventAlarm, Long> {

    /**
     * createTable and dropTable spell this name out in their own SQL instead of using the
     * constant, so renaming the table means editing all three places.
     */
    public static final String TABLENAME = "EVENT_ALARM";

    /**
     * Properties of entity EventAlarm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column's position in the table and in every cursor this DAO
         * reads, so Id at 0 is read at offset + 0 and bound at parameter 1. Id maps to the column
         * "_id", not "ID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Asys = new Property(1, boolean.class, "asys", false, "ASYS");
        public final static Property Vfvta = new Property(2, boolean.class, "vfvta", false, "VFVTA");
        public final static Property Vta = new Property(3, boolean.class, "vta", false, "VTA");
        public final static Property Vbrd = new Property(4, boolean.class, "vbrd", false, "VBRD");
        public final static Property Etac = new Property(5, boolean.class, "etac", false, "ETAC");
        public final static Property Ebrd = new Property(6, boolean.class, "ebrd", false, "EBRD");
        public final static Property Nsvt = new Property(7, boolean.class, "nsvt", false, "NSVT");
        public final static Property Vrt = new Property(8, boolean.class, "vrt", false, "VRT");
        public final static Property Run = new Property(9, boolean.class, "run", false, "RUN");
        /**
         * Cpt is the only flag typed as boxed Boolean, so it alone can be null, and apart from _id
         * its column is the only one created without NOT NULL.
         */
        public final static Property Cpt = new Property(10, Boolean.class, "cpt", false, "CPT");
        public final static Property Mti = new Property(11, boolean.class, "mti", false, "MTI");
        public final static Property Pvcs = new Property(12, boolean.class, "pvcs", false, "PVCS");
        public final static Property Potront = new Property(13, boolean.class, "potront", false, "POTRONT");
        public final static Property Bgm = new Property(14, boolean.class, "bgm", false, "BGM");
        public final static Property Tgm = new Property(15, boolean.class, "tgm", false, "TGM");
        public final static Property Vpb = new Property(16, boolean.class, "vpb", false, "VPB");
        public final static Property Pas = new Property(17, boolean.class, "pas", false, "PAS");
        public final static Property Pnc = new Property(18, boolean.class, "pnc", false, "PNC");
        public final static Property Pnp = new Property(19, boolean.class, "pnp", false, "PNP");
        public final static Property Mis = new Property(20, boolean.class, "mis", false, "MIS");
        public final static Property Tac = new Property(21, boolean.class, "tac", false, "TAC");
        public final static Property Brd = new Property(22, boolean.class, "brd", false, "BRD");
        public final static Property Ireg = new Property(23, boolean.class, "ireg", false, "IREG");
        public final static Property Af = new Property(24, boolean.class, "af", false, "AF");
        public final static Property Svta = new Property(25, boolean.class, "svta", false, "SVTA");
        public final static Property Svcpt = new Property(26, boolean.class, "svcpt", false, "SVCPT");
        public final static Property Svbgm = new Property(27, boolean.class, "svbgm", false, "SVBGM");
        public final static Property Svtgm = new Property(28, boolean.class, "svtgm", false, "SVTGM");
        public final static Property Svpb = new Property(29, boolean.class, "svpb", false, "SVPB");
        public final static Property Pns = new Property(30, boolean.class, "pns", false, "PNS");
        public final static Property Stdalert = new Property(31, boolean.class, "stdalert", false, "STDALERT");
        public final static Property Stealert = new Property(32, boolean.class, "stealert", false, "STEALERT");
    }


    /**
     * Builds the DAO without a session; the second constructor also passes a DaoSession on to
     * AbstractDao.
     */
    public EventAlarmDao(DaoConfig config) {
        super(config);
    }
    
    public EventAlarmDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS "EVENT_ALARM", so
        // calling it on an existing table does nothing; with false the SQL fails when the table is
        // already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals. Because "_id" is declared INTEGER
        // PRIMARY KEY it aliases SQLite's rowid, so inserting with the id left unbound lets SQLite
        // pick the next id.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT_ALARM\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ASYS\" INTEGER NOT NULL ," + // 1: asys
                "\"VFVTA\" INTEGER NOT NULL ," + // 2: vfvta
                "\"VTA\" INTEGER NOT NULL ," + // 3: vta
                "\"VBRD\" INTEGER NOT NULL ," + // 4: vbrd
                "\"ETAC\" INTEGER NOT NULL ," + // 5: etac
                "\"EBRD\" INTEGER NOT NULL ," + // 6: ebrd
                "\"NSVT\" INTEGER NOT NULL ," + // 7: nsvt
                "\"VRT\" INTEGER NOT NULL ," + // 8: vrt
                "\"RUN\" INTEGER NOT NULL ," + // 9: run
                "\"CPT\" INTEGER," + // 10: cpt
                "\"MTI\" INTEGER NOT NULL ," + // 11: mti
                "\"PVCS\" INTEGER NOT NULL ," + // 12: pvcs
                "\"POTRONT\" INTEGER NOT NULL ," + // 13: potront
                "\"BGM\" INTEGER NOT NULL ," + // 14: bgm
                "\"TGM\" INTEGER NOT NULL ," + // 15: tgm
                "\"VPB\" INTEGER NOT NULL ," + // 16: vpb
                "\"PAS\" INTEGER NOT NULL ," + // 17: pas
                "\"PNC\" INTEGER NOT NULL ," + // 18: pnc
                "\"PNP\" INTEGER NOT NULL ," + // 19: pnp
                "\"MIS\" INTEGER NOT NULL ," + // 20: mis
                "\"TAC\" INTEGER NOT NULL ," + // 21: tac
                "\"BRD\" INTEGER NOT NULL ," + // 22: brd
                "\"IREG\" INTEGER NOT NULL ," + // 23: ireg
                "\"AF\" INTEGER NOT NULL ," + // 24: af
                "\"SVTA\" INTEGER NOT NULL ," + // 25: svta
                "\"SVCPT\" INTEGER NOT NULL ," + // 26: svcpt
                "\"SVBGM\" INTEGER NOT NULL ," + // 27: svbgm
                "\"SVTGM\" INTEGER NOT NULL ," + // 28: svtgm
                "\"SVPB\" INTEGER NOT NULL ," + // 29: svpb
                "\"PNS\" INTEGER NOT NULL ," + // 30: pns
                "\"STDALERT\" INTEGER NOT NULL ," + // 31: stdalert
                "\"STEALERT\" INTEGER NOT NULL );"); // 32: stealert
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error; with true
        // the call is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_ALARM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventAlarm entity) {
        // The same statement can be reused for many entities. Parameters skipped below (a null id
        // or a null cpt) must read as NULL, and without this clear they would keep the previous
        // entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, which on insert lets SQLite assign the key that
        // updateKeyAfterInsert then writes into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameters are 1-based, so each flag binds at its Property ordinal + 1: asys (ordinal 1)
        // goes to index 2 and stealert (ordinal 32) to index 33. Each boolean is stored as 1L for
        // true and 0L for false.
        stmt.bindLong(2, entity.getAsys() ? 1L: 0L);
        stmt.bindLong(3, entity.getVfvta() ? 1L: 0L);
        stmt.bindLong(4, entity.getVta() ? 1L: 0L);
        stmt.bindLong(5, entity.getVbrd() ? 1L: 0L);
        stmt.bindLong(6, entity.getEtac() ? 1L: 0L);
        stmt.bindLong(7, entity.getEbrd() ? 1L: 0L);
        stmt.bindLong(8, entity.getNsvt() ? 1L: 0L);
        stmt.bindLong(9, entity.getVrt() ? 1L: 0L);
        stmt.bindLong(10, entity.getRun() ? 1L: 0L);
 
        Boolean cpt = entity.getCpt();
        // A null cpt leaves parameter 11 as NULL to fit the nullable CPT column, while false binds
        // 0, so null and false stay distinct in the table.
        if (cpt != null) {
            stmt.bindLong(11, cpt ? 1L: 0L);
        }
        stmt.bindLong(12, entity.getMti() ? 1L: 0L);
        stmt.bindLong(13, entity.getPvcs() ? 1L: 0L);
        stmt.bindLong(14, entity.getPotront() ? 1L: 0L);
        stmt.bindLong(15, entity.getBgm() ? 1L: 0L);
        stmt.bindLong(16, entity.getTgm() ? 1L: 0L);
        stmt.bindLong(17, entity.getVpb() ? 1L: 0L);
        stmt.bindLong(18, entity.getPas() ? 1L: 0L);
        stmt.bindLong(19, entity.getPnc() ? 1L: 0L);
        stmt.bindLong(20, entity.getPnp() ? 1L: 0L);
        stmt.bindLong(21, entity.getMis() ? 1L: 0L);
        stmt.bindLong(22, entity.getTac() ? 1L: 0L);
        stmt.bindLong(23, entity.getBrd() ? 1L: 0L);
        stmt.bindLong(24, entity.getIreg() ? 1L: 0L);
        stmt.bindLong(25, entity.getAf() ? 1L: 0L);
        stmt.bindLong(26, entity.getSvta() ? 1L: 0L);
        stmt.bindLong(27, entity.getSvcpt() ? 1L: 0L);
        stmt.bindLong(28, entity.getSvbgm() ? 1L: 0L);
        stmt.bindLong(29, entity.getSvtgm() ? 1L: 0L);
        stmt.bindLong(30, entity.getSvpb() ? 1L: 0L);
        stmt.bindLong(31, entity.getPns() ? 1L: 0L);
        stmt.bindLong(32, entity.getStdalert() ? 1L: 0L);
        stmt.bindLong(33, entity.getStealert() ? 1L: 0L);
    }

    /**
     * Binds exactly like the DatabaseStatement version but for Android's SQLiteStatement. The two
     * must stay identical, or the stored row would depend on which statement type AbstractDao
     * uses.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EventAlarm entity) {
        // Cleared for the same reason as in the other overload: a skipped id or cpt must bind as
        // NULL, not as a leftover value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAsys() ? 1L: 0L);
        stmt.bindLong(3, entity.getVfvta() ? 1L: 0L);
        stmt.bindLong(4, entity.getVta() ? 1L: 0L);
        stmt.bindLong(5, entity.getVbrd() ? 1L: 0L);
        stmt.bindLong(6, entity.getEtac() ? 1L: 0L);
        stmt.bindLong(7, entity.getEbrd() ? 1L: 0L);
        stmt.bindLong(8, entity.getNsvt() ? 1L: 0L);
        stmt.bindLong(9, entity.getVrt() ? 1L: 0L);
        stmt.bindLong(10, entity.getRun() ? 1L: 0L);
 
        Boolean cpt = entity.getCpt();
        if (cpt != null) {
            stmt.bindLong(11, cpt ? 1L: 0L);
        }
        stmt.bindLong(12, entity.getMti() ? 1L: 0L);
        stmt.bindLong(13, entity.getPvcs() ? 1L: 0L);
        stmt.bindLong(14, entity.getPotront() ? 1L: 0L);
        stmt.bindLong(15, entity.getBgm() ? 1L: 0L);
        stmt.bindLong(16, entity.getTgm() ? 1L: 0L);
        stmt.bindLong(17, entity.getVpb() ? 1L: 0L);
        stmt.bindLong(18, entity.getPas() ? 1L: 0L);
        stmt.bindLong(19, entity.getPnc() ? 1L: 0L);
        stmt.bindLong(20, entity.getPnp() ? 1L: 0L);
        stmt.bindLong(21, entity.getMis() ? 1L: 0L);
        stmt.bindLong(22, entity.getTac() ? 1L: 0L);
        stmt.bindLong(23, entity.getBrd() ? 1L: 0L);
        stmt.bindLong(24, entity.getIreg() ? 1L: 0L);
        stmt.bindLong(25, entity.getAf() ? 1L: 0L);
        stmt.bindLong(26, entity.getSvta() ? 1L: 0L);
        stmt.bindLong(27, entity.getSvcpt() ? 1L: 0L);
        stmt.bindLong(28, entity.getSvbgm() ? 1L: 0L);
        stmt.bindLong(29, entity.getSvtgm() ? 1L: 0L);
        stmt.bindLong(30, entity.getSvpb() ? 1L: 0L);
        stmt.bindLong(31, entity.getPns() ? 1L: 0L);
        stmt.bindLong(32, entity.getStdalert() ? 1L: 0L);
        stmt.bindLong(33, entity.getStealert() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key, from the column at offset, and returns null when that column is
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventAlarm readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so one row can hold
        // columns for several entities; each field comes from offset + its Property ordinal. Flags
        // are read as getShort(...) != 0, so 1 gives true, 0 gives false and any other nonzero
        // value also gives true. Only id and cpt are checked with isNull first.
        EventAlarm entity = new EventAlarm(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // asys
            cursor.getShort(offset + 2) != 0, // vfvta
            cursor.getShort(offset + 3) != 0, // vta
            cursor.getShort(offset + 4) != 0, // vbrd
            cursor.getShort(offset + 5) != 0, // etac
            cursor.getShort(offset + 6) != 0, // ebrd
            cursor.getShort(offset + 7) != 0, // nsvt
            cursor.getShort(offset + 8) != 0, // vrt
            cursor.getShort(offset + 9) != 0, // run
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // cpt
            cursor.getShort(offset + 11) != 0, // mti
            cursor.getShort(offset + 12) != 0, // pvcs
            cursor.getShort(offset + 13) != 0, // potront
            cursor.getShort(offset + 14) != 0, // bgm
            cursor.getShort(offset + 15) != 0, // tgm
            cursor.getShort(offset + 16) != 0, // vpb
            cursor.getShort(offset + 17) != 0, // pas
            cursor.getShort(offset + 18) != 0, // pnc
            cursor.getShort(offset + 19) != 0, // pnp
            cursor.getShort(offset + 20) != 0, // mis
            cursor.getShort(offset + 21) != 0, // tac
            cursor.getShort(offset + 22) != 0, // brd
            cursor.getShort(offset + 23) != 0, // ireg
            cursor.getShort(offset + 24) != 0, // af
            cursor.getShort(offset + 25) != 0, // svta
            cursor.getShort(offset + 26) != 0, // svcpt
            cursor.getShort(offset + 27) != 0, // svbgm
            cursor.getShort(offset + 28) != 0, // svtgm
            cursor.getShort(offset + 29) != 0, // svpb
            cursor.getShort(offset + 30) != 0, // pns
            cursor.getShort(offset + 31) != 0, // stdalert
            cursor.getShort(offset + 32) != 0 // stealert
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventAlarm entity, int offset) {
        // Fills an existing entity in place instead of building a new one, using the same offsets
        // and the same null handling for id and cpt as the constructing version.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAsys(cursor.getShort(offset + 1) != 0);
        entity.setVfvta(cursor.getShort(offset + 2) != 0);
        entity.setVta(cursor.getShort(offset + 3) != 0);
        entity.setVbrd(cursor.getShort(offset + 4) != 0);
        entity.setEtac(cursor.getShort(offset + 5) != 0);
        entity.setEbrd(cursor.getShort(offset + 6) != 0);
        entity.setNsvt(cursor.getShort(offset + 7) != 0);
        entity.setVrt(cursor.getShort(offset + 8) != 0);
        entity.setRun(cursor.getShort(offset + 9) != 0);
        // A NULL in CPT gives a null cpt rather than false, which mirrors how bindValues writes a
        // null cpt.
        entity.setCpt(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setMti(cursor.getShort(offset + 11) != 0);
        entity.setPvcs(cursor.getShort(offset + 12) != 0);
        entity.setPotront(cursor.getShort(offset + 13) != 0);
        entity.setBgm(cursor.getShort(offset + 14) != 0);
        entity.setTgm(cursor.getShort(offset + 15) != 0);
        entity.setVpb(cursor.getShort(offset + 16) != 0);
        entity.setPas(cursor.getShort(offset + 17) != 0);
        entity.setPnc(cursor.getShort(offset + 18) != 0);
        entity.setPnp(cursor.getShort(offset + 19) != 0);
        entity.setMis(cursor.getShort(offset + 20) != 0);
        entity.setTac(cursor.getShort(offset + 21) != 0);
        entity.setBrd(cursor.getShort(offset + 22) != 0);
        entity.setIreg(cursor.getShort(offset + 23) != 0);
        entity.setAf(cursor.getShort(offset + 24) != 0);
        entity.setSvta(cursor.getShort(offset + 25) != 0);
        entity.setSvcpt(cursor.getShort(offset + 26) != 0);
        entity.setSvbgm(cursor.getShort(offset + 27) != 0);
        entity.setSvtgm(cursor.getShort(offset + 28) != 0);
        entity.setSvpb(cursor.getShort(offset + 29) != 0);
        entity.setPns(cursor.getShort(offset + 30) != 0);
        entity.setStdalert(cursor.getShort(offset + 31) != 0);
        entity.setStealert(cursor.getShort(offset + 32) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EventAlarm entity, long rowId) {
        // Receives the row id of a just-inserted row and stores it in the entity, so getKey and
        // hasKey report that row from then on. Returns the same value as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EventAlarm entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(EventAlarm entity) {
        // True once an id has been set, either by the caller or by updateKeyAfterInsert; unlike
        // getKey, this method does not null-check the entity itself.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that EventAlarm objects can be changed in place, which the two-argument
        // readEntity and updateKeyAfterInsert rely on because both set fields on an existing
        // entity.
        return true;
    }
    
}
