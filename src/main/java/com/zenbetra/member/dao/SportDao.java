/*
 * Maps Sport objects to the SPORT table through greenDAO's AbstractDao, with a Long key in _id
 * that SQLite generates when it is null. The three int measurements are NOT NULL columns, bound
 * and read without null checks, while id and createDate are nullable. createDate is kept as long
 * milliseconds. bindValues uses parameters 1 to 5 and the readers use offset+0 to offset+4, both
 * in Properties ordinal order, and updateKeyAfterInsert copies the new rowId back into the entity.
 */
package com.zenbetra.member.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SPORT".
*/
public class SportDao extends AbstractDao<Sport, Long> {

    public static final String TABLENAME = "SPORT";

    /**
     * Properties of entity Sport.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TotalStep = new Property(1, int.class, "totalStep", false, "TOTAL_STEP");
        public final static Property StepLength = new Property(2, int.class, "stepLength", false, "STEP_LENGTH");
        public final static Property Weight = new Property(3, int.class, "weight", false, "WEIGHT");
        public final static Property CreateDate = new Property(4, java.util.Date.class, "createDate", false, "CREATE_DATE");
    };

    public SportDao(DaoConfig config) {
        super(config);
    }
    
    public SportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The int columns are NOT NULL and match primitive fields that always hold a value,
        // defaulting to 0; CREATE_DATE has no constraint because the Date may be null.
        db.execSQL("CREATE TABLE " + constraint + "\"SPORT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TOTAL_STEP\" INTEGER NOT NULL," + // 1: totalStep
                "\"STEP_LENGTH\" INTEGER NOT NULL," + // 2: stepLength
                "\"WEIGHT\" INTEGER NOT NULL," + // 3: weight
                "\"CREATE_DATE\" INTEGER );"); // 4: createDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPORT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Sport entity) {
        // Clearing first stops a skipped null id or createDate from reusing the previous entity's
        // binding on the reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // No null check is needed: the getters return int, which is bound as long, so a Sport
        // never given a step count writes 0.
        stmt.bindLong(2, entity.getTotalStep());
        stmt.bindLong(3, entity.getStepLength());
        stmt.bindLong(4, entity.getWeight());
 
        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            // The Date becomes its millisecond count, for example 86400000 for one day after the
            // epoch.
            stmt.bindLong(5, createDate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Sport readEntity(Cursor cursor, int offset) {
        // The int columns are read directly with getInt because the table forbids NULL there; id
        // and createDate keep their isNull checks so missing values stay null.
        Sport entity = new Sport( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // totalStep
            cursor.getInt(offset + 2), // stepLength
            cursor.getInt(offset + 3), // weight
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // createDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Sport entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTotalStep(cursor.getInt(offset + 1));
        entity.setStepLength(cursor.getInt(offset + 2));
        entity.setWeight(cursor.getInt(offset + 3));
        entity.setCreateDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Sport entity, long rowId) {
        // Copies the rowId SQLite assigned into the entity, so after insert a Sport built with a
        // null id carries its new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Sport entity) {
        if(entity != null) {
            return entity.getId();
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
