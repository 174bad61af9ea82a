/*
 * Builds a greenDAO session over one SQLite database that owns fourteen DAOs, one per entity
 * class. The constructor first copies each DAO's configuration from the supplied map and gives
 * each copy an identity scope of the requested type, then creates each DAO from its copy, then
 * registers each DAO under its entity class. The configuration copies stay in fields so clear()
 * can empty every identity cache later. Each getter returns the single DAO built by the
 * constructor, so all callers of one session share its caches.
 */
package com.zenbetra.member.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, each with its own copy of the configuration and identity scope.
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Session-private configuration copies; each DAO reads its table metadata and identity scope
     * from its copy, and clear() reaches the caches through these fields.
     */
    private final DaoConfig searchDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig sportDaoConfig;
    private final DaoConfig venueClassifyDaoConfig;
    private final DaoConfig areaDaoConfig;
    private final DaoConfig areaBusinessDaoConfig;
    private final DaoConfig venueAreaDaoConfig;
    private final DaoConfig venueClassDaoConfig;
    private final DaoConfig venueDaoConfig;
    private final DaoConfig interestDaoConfig;
    private final DaoConfig healthBankDaoConfig;
    private final DaoConfig supportProjectDaoConfig;
    private final DaoConfig dataCodeDaoConfig;
    private final DaoConfig cacheDataDaoConfig;

    /**
     * One DAO per entity, created once in the constructor and never replaced.
     */
    private final SearchDao searchDao;
    private final UserDao userDao;
    private final SportDao sportDao;
    private final VenueClassifyDao venueClassifyDao;
    private final AreaDao areaDao;
    private final AreaBusinessDao areaBusinessDao;
    private final VenueAreaDao venueAreaDao;
    private final VenueClassDao venueClassDao;
    private final VenueDao venueDao;
    private final InterestDao interestDao;
    private final HealthBankDao healthBankDao;
    private final SupportProjectDao supportProjectDao;
    private final DataCodeDao dataCodeDao;
    private final CacheDataDao cacheDataDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold an entry for every DAO class used below, or get returns null and
        // clone() throws a NullPointerException. The scope is set on the clone, so the map's own
        // entries are not changed by this session.
        searchDaoConfig = daoConfigMap.get(SearchDao.class).clone();
        searchDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        sportDaoConfig = daoConfigMap.get(SportDao.class).clone();
        sportDaoConfig.initIdentityScope(type);

        venueClassifyDaoConfig = daoConfigMap.get(VenueClassifyDao.class).clone();
        venueClassifyDaoConfig.initIdentityScope(type);

        areaDaoConfig = daoConfigMap.get(AreaDao.class).clone();
        areaDaoConfig.initIdentityScope(type);

        areaBusinessDaoConfig = daoConfigMap.get(AreaBusinessDao.class).clone();
        areaBusinessDaoConfig.initIdentityScope(type);

        venueAreaDaoConfig = daoConfigMap.get(VenueAreaDao.class).clone();
        venueAreaDaoConfig.initIdentityScope(type);

        venueClassDaoConfig = daoConfigMap.get(VenueClassDao.class).clone();
        venueClassDaoConfig.initIdentityScope(type);

        venueDaoConfig = daoConfigMap.get(VenueDao.class).clone();
        venueDaoConfig.initIdentityScope(type);

        interestDaoConfig = daoConfigMap.get(InterestDao.class).clone();
        interestDaoConfig.initIdentityScope(type);

        healthBankDaoConfig = daoConfigMap.get(HealthBankDao.class).clone();
        healthBankDaoConfig.initIdentityScope(type);

        supportProjectDaoConfig = daoConfigMap.get(SupportProjectDao.class).clone();
        supportProjectDaoConfig.initIdentityScope(type);

        dataCodeDaoConfig = daoConfigMap.get(DataCodeDao.class).clone();
        dataCodeDaoConfig.initIdentityScope(type);

        cacheDataDaoConfig = daoConfigMap.get(CacheDataDao.class).clone();
        cacheDataDaoConfig.initIdentityScope(type);

        // Configs must be cloned and scoped before this point, because each DAO is built from its
        // config and keeps a reference to this session.
        searchDao = new SearchDao(searchDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        sportDao = new SportDao(sportDaoConfig, this);
        venueClassifyDao = new VenueClassifyDao(venueClassifyDaoConfig, this);
        areaDao = new AreaDao(areaDaoConfig, this);
        areaBusinessDao = new AreaBusinessDao(areaBusinessDaoConfig, this);
        venueAreaDao = new VenueAreaDao(venueAreaDaoConfig, this);
        venueClassDao = new VenueClassDao(venueClassDaoConfig, this);
        venueDao = new VenueDao(venueDaoConfig, this);
        interestDao = new InterestDao(interestDaoConfig, this);
        healthBankDao = new HealthBankDao(healthBankDaoConfig, this);
        supportProjectDao = new SupportProjectDao(supportProjectDaoConfig, this);
        dataCodeDao = new DataCodeDao(dataCodeDaoConfig, this);
        cacheDataDao = new CacheDataDao(cacheDataDaoConfig, this);

        // Registering under the entity class lets the base session's generic methods, such as
        // insert or load given an entity, find the matching DAO.
        registerDao(Search.class, searchDao);
        registerDao(User.class, userDao);
        registerDao(Sport.class, sportDao);
        registerDao(VenueClassify.class, venueClassifyDao);
        registerDao(Area.class, areaDao);
        registerDao(AreaBusiness.class, areaBusinessDao);
        registerDao(VenueArea.class, venueAreaDao);
        registerDao(VenueClass.class, venueClassDao);
        registerDao(Venue.class, venueDao);
        registerDao(Interest.class, interestDao);
        registerDao(HealthBank.class, healthBankDao);
        registerDao(SupportProject.class, supportProjectDao);
        registerDao(DataCode.class, dataCodeDao);
        registerDao(CacheData.class, cacheDataDao);
    }
    
    /**
     * Only the in-memory identity caches are emptied; no database rows change, and later loads
     * build fresh objects from the database.
     */
    public void clear() {
        searchDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        sportDaoConfig.getIdentityScope().clear();
        venueClassifyDaoConfig.getIdentityScope().clear();
        areaDaoConfig.getIdentityScope().clear();
        areaBusinessDaoConfig.getIdentityScope().clear();
        venueAreaDaoConfig.getIdentityScope().clear();
        venueClassDaoConfig.getIdentityScope().clear();
        venueDaoConfig.getIdentityScope().clear();
        interestDaoConfig.getIdentityScope().clear();
        healthBankDaoConfig.getIdentityScope().clear();
        supportProjectDaoConfig.getIdentityScope().clear();
        dataCodeDaoConfig.getIdentityScope().clear();
        cacheDataDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the same instance on every call, so entities loaded through it share this session's
     * identity scope.
     */
    public SearchDao getSearchDao() {
        return searchDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public SportDao getSportDao() {
        return sportDao;
    }

    public VenueClassifyDao getVenueClassifyDao() {
        return venueClassifyDao;
    }

    public AreaDao getAreaDao() {
        return areaDao;
    }

    public AreaBusinessDao getAreaBusinessDao() {
        return areaBusinessDao;
    }

    public VenueAreaDao getVenueAreaDao() {
        return venueAreaDao;
    }

    public VenueClassDao getVenueClassDao() {
        return venueClassDao;
    }

    public VenueDao getVenueDao() {
        return venueDao;
    }

    public InterestDao getInterestDao() {
        return interestDao;
    }

    public HealthBankDao getHealthBankDao() {
        return healthBankDao;
    }

    public SupportProjectDao getSupportProjectDao() {
        return supportProjectDao;
    }

    public DataCodeDao getDataCodeDao() {
        return dataCodeDao;
    }

    public CacheDataDao getCacheDataDao() {
        return cacheDataDao;
    }

}
