/*
 * Maps Area objects to rows of the AREA table for greenDAO, which calls these methods when it
 * inserts, loads and updates. The column indexes stay fixed throughout: 0 for areaId, the primary
 * key, 1 for areaName and 2 for areaAll. Statement binds use those indexes plus one, and cursor
 * reads use offset plus those indexes. The key is the area's own id text, so the SQLite rowid
 * never serves as the key.
 */
package com.zenbetra.member.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "AREA".
*/
public class AreaDao extends AbstractDao<Area, String> {

    public static final String TABLENAME = "AREA";

    /**
     * Properties of entity Area.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must agree with the createTable column order and the cursor indexes below.
         */
        public final static Property AreaId = new Property(0, String.class, "areaId", true, "AREA_ID");
        public final static Property AreaName = new Property(1, String.class, "areaName", false, "AREA_NAME");
        public final static Property AreaAll = new Property(2, String.class, "areaAll", false, "AREA_ALL");
    };

    public AreaDao(DaoConfig config) {
        super(config);
    }
    
    public AreaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, running this against an existing table does nothing instead of raising
        // an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AREA\" (" + //
                "\"AREA_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: areaId
                "\"AREA_NAME\" TEXT," + // 1: areaName
                "\"AREA_ALL\" TEXT );"); // 2: areaAll
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AREA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Area entity) {
        // Clearing first matters because the statement is reused: a null field skips its bind, and
        // without the clear it would keep the last object's value instead of NULL.
        stmt.clearBindings();
 
        String areaId = entity.getAreaId();
        if (areaId != null) {
            // areaId must be set, since the unbound NULL is refused by the NOT NULL key column.
            stmt.bindString(1, areaId);
        }
 
        String areaName = entity.getAreaName();
        if (areaName != null) {
            stmt.bindString(2, areaName);
        }
 
        String areaAll = entity.getAreaAll();
        if (areaAll != null) {
            stmt.bindString(3, areaAll);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor, which need not be 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Area readEntity(Cursor cursor, int offset) {
        // A null column stays null in the object rather than becoming empty text.
        Area entity = new Area( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // areaId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // areaName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // areaAll
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Area entity, int offset) {
        // Refills an existing object in place, with the same null handling as above.
        entity.setAreaId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAreaName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAreaAll(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Area entity, long rowId) {
        // The area's own text id is returned, and rowId is ignored because the key is not numeric.
        return entity.getAreaId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Area entity) {
        if(entity != null) {
            // A null entity yields a null key instead of an exception.
            return entity.getAreaId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh stored areas.
        return true;
    }
    
}
