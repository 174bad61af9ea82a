/*
 * Maps AreaBusiness objects to rows of the AREA_BUSINESS table for greenDAO, which calls these
 * methods when it inserts, loads and updates. Each column has one index used throughout: 0 for
 * abId, the primary key, 1 for baName and 2 for areaId. Statement bind positions are those indexes
 * plus one, and cursor reads are offset plus those indexes. The key is the object's own abId text,
 * so the SQLite rowid from an insert never becomes the key.
 */
package com.zenbetra.member.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "AREA_BUSINESS".
*/
public class AreaBusinessDao extends AbstractDao<AreaBusiness, String> {

    public static final String TABLENAME = "AREA_BUSINESS";

    /**
     * Properties of entity AreaBusiness.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals must match the column order in createTable and the cursor indexes
         * below.
         */
        public final static Property AbId = new Property(0, String.class, "abId", true, "AB_ID");
        public final static Property BaName = new Property(1, String.class, "baName", false, "BA_NAME");
        public final static Property AreaId = new Property(2, String.class, "areaId", false, "AREA_ID");
    };

    public AreaBusinessDao(DaoConfig config) {
        super(config);
    }
    
    public AreaBusinessDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AREA_BUSINESS\" (" + //
                "\"AB_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: abId
                "\"BA_NAME\" TEXT," + // 1: baName
                "\"AREA_ID\" TEXT );"); // 2: areaId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AREA_BUSINESS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AreaBusiness entity) {
        // The statement is reused, so clearing comes first. A null field skips its bind and would
        // otherwise keep the previous object's value; after clearing it binds as SQL NULL.
        stmt.clearBindings();
 
        String abId = entity.getAbId();
        if (abId != null) {
            // The key must be non-null: left unbound it is NULL, which the NOT NULL key column
            // refuses.
            stmt.bindString(1, abId);
        }
 
        String baName = entity.getBaName();
        if (baName != null) {
            stmt.bindString(2, baName);
        }
 
        String areaId = entity.getAreaId();
        if (areaId != null) {
            stmt.bindString(3, areaId);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets the key be read where this table's columns do not start at cursor column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AreaBusiness readEntity(Cursor cursor, int offset) {
        // Each null column stays null in the object instead of becoming an empty string.
        AreaBusiness entity = new AreaBusiness( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // abId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // baName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // areaId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AreaBusiness entity, int offset) {
        // Fills an existing object in place instead of building a new one, with the same null
        // handling.
        entity.setAbId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBaName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAreaId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(AreaBusiness entity, long rowId) {
        // The object's own text key is returned; rowId is ignored because the key is not numeric.
        return entity.getAbId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(AreaBusiness entity) {
        if(entity != null) {
            // A null entity gives a null key instead of throwing.
            return entity.getAbId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh objects that are already stored.
        return true;
    }
    
}
