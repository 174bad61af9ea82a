/*
 * Maps VenueClass objects to the VENUE_CLASS table through greenDAO. bindValues fills statement
 * parameters from an entity, the readEntity methods rebuild or refresh an entity from cursor
 * columns starting at an offset, and updateKeyAfterInsert stores the new row ID in the entity.
 * _queryVenue_VenueClassList lists every row for one venueId, building its query on first use and
 * reusing it on later calls.
 */
package com.zenbetra.member.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "VENUE_CLASS".
*/
public class VenueClassDao extends AbstractDao<VenueClass, Long> {

    public static final String TABLENAME = "VENUE_CLASS";

    /**
     * Properties of entity VenueClass.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 follow the column order in createTable and the offsets used in
         * readEntity; only "_id" is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VcId = new Property(1, String.class, "vcId", false, "VC_ID");
        public final static Property VenueId = new Property(2, String.class, "venueId", false, "VENUE_ID");
    };

    /**
     * Built on the first call to _queryVenue_VenueClassList and kept for every later call.
     */
    private Query<VenueClass> venue_VenueClassListQuery;

    public VenueClassDao(DaoConfig config) {
        super(config);
    }
    
    public VenueClassDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so running this against an existing table does not
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VENUE_CLASS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VC_ID\" TEXT," + // 1: vcId
                "\"VENUE_ID\" TEXT NOT NULL );"); // 2: venueId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VENUE_CLASS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VenueClass entity) {
        // Clearing first means a null id or vcId leaves its parameter NULL instead of keeping the
        // previous entity's value; a NULL id lets SQLite pick the primary key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String vcId = entity.getVcId();
        if (vcId != null) {
            stmt.bindString(2, vcId);
        }
        // Always bound because the column is NOT NULL; bindString throws IllegalArgumentException
        // for a null venueId, so one must be set before saving.
        stmt.bindString(3, entity.getVenueId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Columns for this entity start at offset; a NULL key returns null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VenueClass readEntity(Cursor cursor, int offset) {
        // venueId is read with no null check, as the schema forbids NULL in that column.
        VenueClass entity = new VenueClass( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vcId
            cursor.getString(offset + 2) // venueId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VenueClass entity, int offset) {
        // Refreshes an existing object in place, replacing all three fields with the cursor
        // values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVcId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVenueId(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VenueClass entity, long rowId) {
        // The insert's row ID becomes the key; rowId 7 sets id to 7 and returns 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VenueClass entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh entities of this type in place.
        return true;
    }
    
    /** Internal query to resolve the "venueClassList" to-many relationship of Venue. */
    public List<VenueClass> _queryVenue_VenueClassList(String venueId) {
        // Synchronized so only one thread builds the query; eq(null) creates parameter 0, which
        // each call sets.
        synchronized (this) {
            if (venue_VenueClassListQuery == null) {
                QueryBuilder<VenueClass> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.VenueId.eq(null));
                venue_VenueClassListQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps setParameter from racing with other threads that use the same
        // cached query.
        Query<VenueClass> query = venue_VenueClassListQuery.forCurrentThread();
        query.setParameter(0, venueId);
        return query.list();
    }

}
