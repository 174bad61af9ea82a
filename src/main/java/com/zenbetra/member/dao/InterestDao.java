/*
 * Maps Interest objects to the INTEREST table through greenDAO's AbstractDao, keyed by the string
 * interestDataId. createTable and dropTable are static and run from DaoMaster, and the other
 * methods are invoked by the base class when rows are written or read. Parameters 1 to 3 in
 * bindValues and cursor positions offset+0 to offset+2 in the readers follow the same order as the
 * Properties ordinals and the CREATE TABLE columns. All four must stay aligned.
 */
package com.zenbetra.member.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "INTEREST".
*/
public class InterestDao extends AbstractDao<Interest, String> {

    public static final String TABLENAME = "INTEREST";

    /**
     * Properties of entity Interest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property InterestDataId = new Property(0, String.class, "interestDataId", true, "INTEREST_DATA_ID");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
    };

    public InterestDao(DaoConfig config) {
        super(config);
    }
    
    public InterestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; with false, an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"INTEREST\" (" + //
                "\"INTEREST_DATA_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: interestDataId
                "\"CODE\" TEXT," + // 1: code
                "\"VALUE\" TEXT );"); // 2: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INTEREST\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Interest entity) {
        // Cleared first because one statement serves many entities; a null field that is skipped
        // would otherwise keep the last bound value.
        stmt.clearBindings();
 
        String interestDataId = entity.getInterestDataId();
        // A null interestDataId stays unbound, so the NOT NULL primary key rejects the row.
        if (interestDataId != null) {
            stmt.bindString(1, interestDataId);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, which lets the same
        // reader work when the columns start later in a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Interest readEntity(Cursor cursor, int offset) {
        Interest entity = new Interest( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // interestDataId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Interest entity, int offset) {
        entity.setInterestDataId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Interest entity, long rowId) {
        // interestDataId is set by the caller, so the rowId from the insert is ignored and not
        // copied back.
        return entity.getInterestDataId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Interest entity) {
        if(entity != null) {
            return entity.getInterestDataId();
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
