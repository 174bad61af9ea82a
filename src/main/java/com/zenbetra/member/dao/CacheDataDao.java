/*
 * Maps CacheData objects to the CACHE_DATA table through greenDAO's AbstractDao, keyed by the
 * string key. createTable and dropTable are static and run by DaoMaster when the schema is built
 * or dropped, while the instance methods are called back by the base class. Column order is fixed
 * at key, data, expired_time. bindValues writes them as statement parameters 1 to 3, and the read
 * methods take them from cursor positions offset+0 to offset+2. The Properties ordinals, the
 * CREATE TABLE text and both directions must therefore change together.
 */
package com.zenbetra.member.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CACHE_DATA".
*/
public class CacheDataDao extends AbstractDao<CacheData, String> {

    public static final String TABLENAME = "CACHE_DATA";

    /**
     * Properties of entity CacheData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Data = new Property(1, String.class, "data", false, "DATA");
        public final static Property Expired_time = new Property(2, long.class, "expired_time", false, "EXPIRED_TIME");
    };

    public CacheDataDao(DaoConfig config) {
        super(config);
    }
    
    public CacheDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE_DATA\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"DATA\" TEXT," + // 1: data
                "\"EXPIRED_TIME\" INTEGER NOT NULL );"); // 2: expired_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CacheData entity) {
        // Bindings are cleared first because the statement is reused across entities; otherwise a
        // null field that is skipped below would keep the previous entity's value.
        stmt.clearBindings();
 
        String key = entity.getKey();
        // A null key stays unbound and so reaches SQLite as NULL, which the NOT NULL constraint on
        // KEY rejects.
        if (key != null) {
            stmt.bindString(1, key);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(2, data);
        }
        // expired_time is a primitive long, so it is always bound; an unset value is written as 0.
        stmt.bindLong(3, entity.getExpired_time());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CacheData readEntity(Cursor cursor, int offset) {
        // EXPIRED_TIME is NOT NULL, so it is read without an isNull check; the other two columns
        // map SQL NULL back to Java null.
        CacheData entity = new CacheData( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // data
            cursor.getLong(offset + 2) // expired_time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CacheData entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setData(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExpired_time(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(CacheData entity, long rowId) {
        // The key is supplied by the entity itself, so the rowId from the insert is ignored and
        // the entity is not changed.
        return entity.getKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CacheData entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
