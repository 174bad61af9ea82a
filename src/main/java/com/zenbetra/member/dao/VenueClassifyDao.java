/*
 * Maps VenueClassify objects to the VENUE_CLASSIFY SQLite table for the greenDAO base class, which
 * calls bindValues for writes, readKey and readEntity for reads, and updateKeyAfterInsert after an
 * insert. Property ordinals 0 to 4, the createTable column order, bind indexes 1 to 5 and cursor
 * offsets offset+0 to offset+4 must stay aligned. The numeric _id column is the primary key; vcId
 * is stored as an ordinary text column with no uniqueness rule.
 */
package com.zenbetra.member.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "VENUE_CLASSIFY".
*/
public class VenueClassifyDao extends AbstractDao<VenueClassify, Long> {

    public static final String TABLENAME = "VENUE_CLASSIFY";

    /**
     * Properties of entity VenueClassify.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the key flag set; the column is _id, declared INTEGER PRIMARY KEY, so it
         * doubles as the SQLite rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VcId = new Property(1, String.class, "vcId", false, "VC_ID");
        public final static Property VcName = new Property(2, String.class, "vcName", false, "VC_NAME");
        public final static Property ImgUrl = new Property(3, String.class, "imgUrl", false, "IMG_URL");
        public final static Property LocalUrl = new Property(4, String.class, "localUrl", false, "LOCAL_URL");
    };

    public VenueClassifyDao(DaoConfig config) {
        super(config);
    }
    
    public VenueClassifyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without AUTOINCREMENT, SQLite may give a new row the id of a deleted row that held the
        // highest id; VC_ID has no UNIQUE constraint, so duplicate category ids can be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"VENUE_CLASSIFY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VC_ID\" TEXT," + // 1: vcId
                "\"VC_NAME\" TEXT," + // 2: vcName
                "\"IMG_URL\" TEXT," + // 3: imgUrl
                "\"LOCAL_URL\" TEXT );"); // 4: localUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // The optional IF EXISTS turns dropping a missing table into no change instead of an error
        // from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VENUE_CLASSIFY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VenueClassify entity) {
        // After clearBindings every parameter is NULL, so a null field skipped below is stored as
        // NULL and not as a value from an earlier binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, letting SQLite choose the rowid on insert.
            stmt.bindLong(1, id);
        }
 
        String vcId = entity.getVcId();
        if (vcId != null) {
            stmt.bindString(2, vcId);
        }
 
        String vcName = entity.getVcName();
        if (vcName != null) {
            stmt.bindString(3, vcName);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(4, imgUrl);
        }
 
        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(5, localUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset, mapping NULL to null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VenueClassify readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal; with offset 5, for example, vcName comes
        // from column 7 and localUrl from column 9.
        VenueClassify entity = new VenueClassify( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vcId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // vcName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imgUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // localUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VenueClassify entity, int offset) {
        // Writes every column back into an existing object, with the same positions and NULL
        // handling as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVcId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVcName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImgUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocalUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VenueClassify entity, long rowId) {
        // The insert's rowid is the _id value, so it is copied into the entity and returned; rowId
        // 3 sets id to 3.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VenueClassify entity) {
        // Returns null for a null entity rather than throwing.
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
