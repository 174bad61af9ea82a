/*
 * Maps SupportProject objects to the SUPPORT_PROJECT SQLite table for the greenDAO base class,
 * which calls bindValues to write a row, readKey and readEntity to read one, and
 * updateKeyAfterInsert to copy a new row id back. Four places must agree on column order: the
 * Property ordinals, the column list in createTable, the statement bind indexes and the cursor
 * offsets. Property ordinal n is bound at index n+1 and read from cursor column offset+n.
 */
package com.zenbetra.member.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SUPPORT_PROJECT".
*/
public class SupportProjectDao extends AbstractDao<SupportProject, Long> {

    public static final String TABLENAME = "SUPPORT_PROJECT";

    /**
     * Properties of entity SupportProject.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks projectId as the primary key; its column is declared
         * INTEGER PRIMARY KEY, which makes SQLite use it as the rowid.
         */
        public final static Property ProjectId = new Property(0, Long.class, "projectId", true, "PROJECT_ID");
        public final static Property ProjectName = new Property(1, String.class, "projectName", false, "PROJECT_NAME");
        public final static Property ProjectPrice = new Property(2, String.class, "projectPrice", false, "PROJECT_PRICE");
    };

    public SupportProjectDao(DaoConfig config) {
        super(config);
    }
    
    public SupportProjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space lets the optional clause sit directly before the quoted name: true
        // gives CREATE TABLE IF NOT EXISTS "SUPPORT_PROJECT" (...), and false gives CREATE TABLE
        // "SUPPORT_PROJECT" (...), which fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SUPPORT_PROJECT\" (" + //
                "\"PROJECT_ID\" INTEGER PRIMARY KEY ," + // 0: projectId
                "\"PROJECT_NAME\" TEXT," + // 1: projectName
                "\"PROJECT_PRICE\" TEXT );"); // 2: projectPrice
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUPPORT_PROJECT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SupportProject entity) {
        // Clearing first sets every parameter to NULL, so a field skipped below because it is null
        // is written as NULL rather than a value bound during an earlier use of this statement.
        stmt.clearBindings();
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            // A null projectId leaves parameter 1 NULL, and SQLite then picks the rowid itself on
            // insert.
            stmt.bindLong(1, projectId);
        }
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(2, projectName);
        }
 
        String projectPrice = entity.getProjectPrice();
        if (projectPrice != null) {
            stmt.bindString(3, projectPrice);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read, and a NULL there becomes null rather than whatever getLong
        // returns for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SupportProject readEntity(Cursor cursor, int offset) {
        // Every column is tested with isNull first so a NULL becomes a null wrapper; with offset
        // 2, for example, projectName is read from column 3 and projectPrice from column 4.
        SupportProject entity = new SupportProject( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // projectId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // projectName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // projectPrice
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SupportProject entity, int offset) {
        // Overwrites all three fields of an existing instance in place, using the same column
        // positions as the constructor path, so callers that hold this object see the row's
        // current values.
        entity.setProjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProjectName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProjectPrice(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SupportProject entity, long rowId) {
        // Because PROJECT_ID is the rowid, the id SQLite assigned is the key: inserting with
        // projectId null and getting rowId 7 sets projectId to 7 and returns 7.
        entity.setProjectId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SupportProject entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getProjectId();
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
