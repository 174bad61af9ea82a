/*
 * Holds the schema version and the full list of DAO classes, and ties them to one SQLiteDatabase.
 * The static createAllTables and dropAllTables run every DAO's table statement in the same fixed
 * order, and the OpenHelper classes call them when Android creates or upgrades the database file.
 * The constructor registers each DAO class with the base class, and newSession then hands the
 * database plus that config map to a DaoSession. A DAO class added here must therefore appear in
 * the constructor and in both static lists.
 */
package com.zenbetra.member.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper and to the base class. Raising it makes Android call onUpgrade on
     * existing databases, which for DevOpenHelper means every table is dropped and rebuilt.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        SearchDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        SportDao.createTable(db, ifNotExists);
        VenueClassifyDao.createTable(db, ifNotExists);
        AreaDao.createTable(db, ifNotExists);
        AreaBusinessDao.createTable(db, ifNotExists);
        VenueAreaDao.createTable(db, ifNotExists);
        VenueClassDao.createTable(db, ifNotExists);
        VenueDao.createTable(db, ifNotExists);
        InterestDao.createTable(db, ifNotExists);
        HealthBankDao.createTable(db, ifNotExists);
        SupportProjectDao.createTable(db, ifNotExists);
        DataCodeDao.createTable(db, ifNotExists);
        CacheDataDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        SearchDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        SportDao.dropTable(db, ifExists);
        VenueClassifyDao.dropTable(db, ifExists);
        AreaDao.dropTable(db, ifExists);
        AreaBusinessDao.dropTable(db, ifExists);
        VenueAreaDao.dropTable(db, ifExists);
        VenueClassDao.dropTable(db, ifExists);
        VenueDao.dropTable(db, ifExists);
        InterestDao.dropTable(db, ifExists);
        HealthBankDao.dropTable(db, ifExists);
        SupportProjectDao.dropTable(db, ifExists);
        DataCodeDao.dropTable(db, ifExists);
        CacheDataDao.dropTable(db, ifExists);
    }
    
    /**
     * onUpgrade is left abstract, so only subclasses such as DevOpenHelper can be instantiated,
     * and each must decide how to move data between schema versions.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate only runs when the database file is new, so plain CREATE TABLE is used; a
            // table that already existed would make execSQL throw.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // ifExists is true so that a table missing from the old schema does not make the drop
            // throw before onCreate rebuilds everything.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SearchDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(SportDao.class);
        registerDaoClass(VenueClassifyDao.class);
        registerDaoClass(AreaDao.class);
        registerDaoClass(AreaBusinessDao.class);
        registerDaoClass(VenueAreaDao.class);
        registerDaoClass(VenueClassDao.class);
        registerDaoClass(VenueDao.class);
        registerDaoClass(InterestDao.class);
        registerDaoClass(HealthBankDao.class);
        registerDaoClass(SupportProjectDao.class);
        registerDaoClass(DataCodeDao.class);
        registerDaoClass(CacheDataDao.class);
    }
    
    public DaoSession newSession() {
        // Defaults to session-scoped identity tracking. db and daoConfigMap are base-class fields
        // filled by the constructor above.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
