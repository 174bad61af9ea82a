/*
 * Maps DataCode objects to the DATA_CODE table through greenDAO's AbstractDao, using tableCode as
 * a string primary key. DaoMaster calls the static createTable and dropTable, and the rest are
 * callbacks from the base class during insert, update and query. All four columns are text. They
 * are bound as statement parameters 1 to 4 and read back from cursor positions offset+0 to
 * offset+3, in the same order as the Properties ordinals. Reordering one side without the others
 * shifts values into the wrong fields.
 */
package com.zenbetra.member.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DATA_CODE".
*/
public class DataCodeDao extends AbstractDao<DataCode, String> {

    public static final String TABLENAME = "DATA_CODE";

    /**
     * Properties of entity DataCode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property carries the ordinal, Java type, field name, primary-key flag and column
         * name, and QueryBuilder conditions are built from these constants.
         */
        public final static Property TableCode = new Property(0, String.class, "tableCode", true, "TABLE_CODE");
        public final static Property TableName = new Property(1, String.class, "tableName", false, "TABLE_NAME");
        public final static Property TableVersion = new Property(2, String.class, "tableVersion", false, "TABLE_VERSION");
        public final static Property UpdateTime = new Property(3, String.class, "updateTime", false, "UPDATE_TIME");
    };

    public DataCodeDao(DaoConfig config) {
        super(config);
    }
    
    public DataCodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only TABLE_CODE is NOT NULL; the other columns accept NULL, which the readers turn back
        // into Java null.
        db.execSQL("CREATE TABLE " + constraint + "\"DATA_CODE\" (" + //
                "\"TABLE_CODE\" TEXT PRIMARY KEY NOT NULL ," + // 0: tableCode
                "\"TABLE_NAME\" TEXT," + // 1: tableName
                "\"TABLE_VERSION\" TEXT," + // 2: tableVersion
                "\"UPDATE_TIME\" TEXT );"); // 3: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DATA_CODE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DataCode entity) {
        // Cleared because the compiled statement is reused; without this, a null field skipped
        // below would keep the value bound for the previous entity.
        stmt.clearBindings();
 
        String tableCode = entity.getTableCode();
        // A null tableCode is left unbound, so the row reaches SQLite with a NULL primary key and
        // the NOT NULL constraint rejects it.
        if (tableCode != null) {
            stmt.bindString(1, tableCode);
        }
 
        String tableName = entity.getTableName();
        if (tableName != null) {
            stmt.bindString(2, tableName);
        }
 
        String tableVersion = entity.getTableVersion();
        if (tableVersion != null) {
            stmt.bindString(3, tableVersion);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(4, updateTime);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DataCode readEntity(Cursor cursor, int offset) {
        DataCode entity = new DataCode( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // tableCode
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tableName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tableVersion
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // updateTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DataCode entity, int offset) {
        // Overwrites every field of the given object, including its key, rather than creating a
        // new one.
        entity.setTableCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTableName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTableVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdateTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DataCode entity, long rowId) {
        // The key comes from the entity, so the rowId returned by the insert is not used and
        // nothing on the entity changes.
        return entity.getTableCode();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DataCode entity) {
        if(entity != null) {
            return entity.getTableCode();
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
