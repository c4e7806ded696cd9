/*
 * Per-database greenDAO session that owns one DAO each for LocalUser, VPNProfile and
 * VPNServerRecord. The constructor copies each DAO's config from the supplied map and gives the
 * copy an identity scope of the requested type. It then builds the DAO against this session and
 * registers it under its entity class. clear() empties those three scopes.
 */
package cn.jalterex.cloudconnect.database.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig localUserDaoConfig;
    private final DaoConfig vPNProfileDaoConfig;
    private final DaoConfig vPNServerRecordDaoConfig;

    private final LocalUserDao localUserDao;
    private final VPNProfileDao vPNProfileDao;
    private final VPNServerRecordDao vPNServerRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // The map must hold an entry for each of the three DAO classes; a missing one makes get
        // return null, and clone then throws. Cloning gives this session its own identity scope
        // instead of sharing the map's config.
        localUserDaoConfig = daoConfigMap.get(LocalUserDao.class).clone();
        localUserDaoConfig.initIdentityScope(type);

        vPNProfileDaoConfig = daoConfigMap.get(VPNProfileDao.class).clone();
        vPNProfileDaoConfig.initIdentityScope(type);

        vPNServerRecordDaoConfig = daoConfigMap.get(VPNServerRecordDao.class).clone();
        vPNServerRecordDaoConfig.initIdentityScope(type);

        localUserDao = new LocalUserDao(localUserDaoConfig, this);
        vPNProfileDao = new VPNProfileDao(vPNProfileDaoConfig, this);
        vPNServerRecordDao = new VPNServerRecordDao(vPNServerRecordDaoConfig, this);

        registerDao(LocalUser.class, localUserDao);
        registerDao(VPNProfile.class, vPNProfileDao);
        registerDao(VPNServerRecord.class, vPNServerRecordDao);
    }
    
    public void clear() {
        localUserDaoConfig.clearIdentityScope();
        vPNProfileDaoConfig.clearIdentityScope();
        vPNServerRecordDaoConfig.clearIdentityScope();
    }

    public LocalUserDao getLocalUserDao() {
        return localUserDao;
    }

    public VPNProfileDao getVPNProfileDao() {
        return vPNProfileDao;
    }

    public VPNServerRecordDao getVPNServerRecordDao() {
        return vPNServerRecordDao;
    }

}
