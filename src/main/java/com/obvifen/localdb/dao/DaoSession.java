/*
 * Builds one DAO per entity on top of the master's configs and links each entity class to its DAO.
 * The constructor first clones every config and sets up its identity scope, then creates the DAOs
 * from those clones, and last registers each DAO under its entity class. The getters only return
 * the DAOs built here.
 */
package com.obvifen.localdb.dao;

import com.obvifen.localdb.model.DBFitPatch;
import com.obvifen.localdb.model.DBRecord;
import com.obvifen.localdb.model.DBStatisticTotal;
import com.obvifen.localdb.model.EcgEvent;
import com.obvifen.localdb.model.EcgRecord;
import com.obvifen.localdb.model.EventAlarm;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, each with its own copy of the master's config and identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These clones are owned by this session, so identity-scope caches filled by one session are
     * not seen by another.
     */
    private final DaoConfig dBFitPatchDaoConfig;
    private final DaoConfig dBRecordDaoConfig;
    private final DaoConfig dBStatisticTotalDaoConfig;
    private final DaoConfig ecgEventDaoConfig;
    private final DaoConfig ecgRecordDaoConfig;
    private final DaoConfig eventAlarmDaoConfig;

    private final DBFitPatchDao dBFitPatchDao;
    private final DBRecordDao dBRecordDao;
    private final DBStatisticTotalDao dBStatisticTotalDao;
    private final EcgEventDao ecgEventDao;
    private final EcgRecordDao ecgRecordDao;
    private final EventAlarmDao eventAlarmDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone is made before initIdentityScope, so the scope is set on the copy and the
        // master's config stays untouched for later sessions. If DaoMaster did not register the
        // class, get returns null and clone throws.
        dBFitPatchDaoConfig = daoConfigMap.get(DBFitPatchDao.class).clone();
        dBFitPatchDaoConfig.initIdentityScope(type);

        dBRecordDaoConfig = daoConfigMap.get(DBRecordDao.class).clone();
        dBRecordDaoConfig.initIdentityScope(type);

        dBStatisticTotalDaoConfig = daoConfigMap.get(DBStatisticTotalDao.class).clone();
        dBStatisticTotalDaoConfig.initIdentityScope(type);

        ecgEventDaoConfig = daoConfigMap.get(EcgEventDao.class).clone();
        ecgEventDaoConfig.initIdentityScope(type);

        ecgRecordDaoConfig = daoConfigMap.get(EcgRecordDao.class).clone();
        ecgRecordDaoConfig.initIdentityScope(type);

        eventAlarmDaoConfig = daoConfigMap.get(EventAlarmDao.class).clone();
        eventAlarmDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all configs are ready, because each takes its cloned
        // config. The session is passed as this.
        dBFitPatchDao = new DBFitPatchDao(dBFitPatchDaoConfig, this);
        dBRecordDao = new DBRecordDao(dBRecordDaoConfig, this);
        dBStatisticTotalDao = new DBStatisticTotalDao(dBStatisticTotalDaoConfig, this);
        ecgEventDao = new EcgEventDao(ecgEventDaoConfig, this);
        ecgRecordDao = new EcgRecordDao(ecgRecordDaoConfig, this);
        eventAlarmDao = new EventAlarmDao(eventAlarmDaoConfig, this);

        // registerDao lets session-wide calls that take only an entity or an entity class, such as
        // insert(entity), find the matching DAO.
        registerDao(DBFitPatch.class, dBFitPatchDao);
        registerDao(DBRecord.class, dBRecordDao);
        registerDao(DBStatisticTotal.class, dBStatisticTotalDao);
        registerDao(EcgEvent.class, ecgEventDao);
        registerDao(EcgRecord.class, ecgRecordDao);
        registerDao(EventAlarm.class, eventAlarmDao);
    }

    /**
     * Returns the same DAO instance on every call, sharing this session's identity scope.
     */
    public DBFitPatchDao getDBFitPatchDao() {
        return dBFitPatchDao;
    }

    public DBRecordDao getDBRecordDao() {
        return dBRecordDao;
    }

    public DBStatisticTotalDao getDBStatisticTotalDao() {
        return dBStatisticTotalDao;
    }

    public EcgEventDao getEcgEventDao() {
        return ecgEventDao;
    }

    public EcgRecordDao getEcgRecordDao() {
        return ecgRecordDao;
    }

    public EventAlarmDao getEventAlarmDao() {
        return eventAlarmDao;
    }

}
