/*
 * Maps HealthBank objects to the HEALTH_BANK table through greenDAO's AbstractDao, keyed by the
 * string hbc_id. DaoMaster calls the static createTable and dropTable, and the base class calls
 * the instance methods when writing and reading rows. The three columns go out as statement
 * parameters 1 to 3 and come back from cursor positions offset+0 to offset+2, matching the
 * Properties ordinals.
 */
package com.zenbetra.member.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HEALTH_BANK".
*/
public class HealthBankDao extends AbstractDao<HealthBank, String> {

    public static final String TABLENAME = "HEALTH_BANK";

    /**
     * Properties of entity HealthBank.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Hbc_id = new Property(0, String.class, "hbc_id", true, "HBC_ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
    };

    public HealthBankDao(DaoConfig config) {
        super(config);
    }
    
    public HealthBankDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TYPE is stored as INTEGER and allows NULL, so the nullable Integer field survives a
        // round trip; only HBC_ID is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HEALTH_BANK\" (" + //
                "\"HBC_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: hbc_id
                "\"TYPE\" INTEGER," + // 1: type
                "\"VALUE\" TEXT );"); // 2: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEALTH_BANK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HealthBank entity) {
        // The compiled statement is reused between rows, so bindings are cleared first; otherwise
        // a null field skipped below would carry over the previous row's value.
        stmt.clearBindings();
 
        String hbc_id = entity.getHbc_id();
        if (hbc_id != null) {
            stmt.bindString(1, hbc_id);
        }
 
        Integer type = entity.getType();
        // The Integer is unboxed and widened to long for binding; a null type leaves the parameter
        // unbound, which SQLite stores as NULL.
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HealthBank readEntity(Cursor cursor, int offset) {
        // The isNull check before getInt matters for type: without it, a NULL column would come
        // back as a number instead of null.
        HealthBank entity = new HealthBank( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // hbc_id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HealthBank entity, int offset) {
        entity.setHbc_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(HealthBank entity, long rowId) {
        // hbc_id is supplied by the caller, so the insert's rowId is discarded and the entity is
        // left unchanged.
        return entity.getHbc_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(HealthBank entity) {
        if(entity != null) {
            return entity.getHbc_id();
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
