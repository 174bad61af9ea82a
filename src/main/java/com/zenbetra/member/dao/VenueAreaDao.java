/*
 * Maps VenueArea objects to the VENUE_AREA table through greenDAO. bindValues writes an entity
 * into an insert or update statement, the readEntity methods turn cursor columns starting at an
 * offset back into an entity, and updateKeyAfterInsert copies the new row ID into the entity.
 * _queryVenue_VenueAreaList returns every row with a given venueId, building its query once and
 * then reusing it.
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
 * DAO for table "VENUE_AREA".
*/
public class VenueAreaDao extends AbstractDao<VenueArea, Long> {

    public static final String TABLENAME = "VENUE_AREA";

    /**
     * Properties of entity VenueArea.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the column order in createTable and the cursor offsets read in
         * readEntity; the true flag marks "_id" as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VaId = new Property(1, String.class, "vaId", false, "VA_ID");
        public final static Property VenueId = new Property(2, String.class, "venueId", false, "VENUE_ID");
    };

    /**
     * Null until the first call to _queryVenue_VenueAreaList builds it; reused after that.
     */
    private Query<VenueArea> venue_VenueAreaListQuery;

    public VenueAreaDao(DaoConfig config) {
        super(config);
    }
    
    public VenueAreaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VENUE_AREA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VA_ID\" TEXT," + // 1: vaId
                "\"VENUE_ID\" TEXT NOT NULL );"); // 2: venueId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VENUE_AREA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VenueArea entity) {
        // Clearing first stops a value bound for an earlier entity from staying in place when id
        // or vaId is null here; unbound parameters are NULL, so a null id lets SQLite assign the
        // INTEGER PRIMARY KEY.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String vaId = entity.getVaId();
        if (vaId != null) {
            stmt.bindString(2, vaId);
        }
        // Bound with no null check because the column is NOT NULL; a null venueId makes bindString
        // throw IllegalArgumentException, so every entity needs a venueId before it is saved.
        stmt.bindString(3, entity.getVenueId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor; a NULL key reads as
        // null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VenueArea readEntity(Cursor cursor, int offset) {
        // venueId is read without a null check because the column is NOT NULL.
        VenueArea entity = new VenueArea( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vaId
            cursor.getString(offset + 2) // venueId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VenueArea entity, int offset) {
        // Overwrites all three fields of an existing object in place, for refreshing an entity
        // that is already cached.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVenueId(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VenueArea entity, long rowId) {
        // The row ID returned by the insert becomes the key; for example, rowId 42 sets id to 42
        // and returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VenueArea entity) {
        // A null entity yields a null key rather than throwing.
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
    
    /** Internal query to resolve the "venueAreaList" to-many relationship of Venue. */
    public List<VenueArea> _queryVenue_VenueAreaList(String venueId) {
        // The lock ensures only one thread builds the shared query; eq(null) leaves a parameter
        // slot that each call fills in.
        synchronized (this) {
            if (venue_VenueAreaListQuery == null) {
                QueryBuilder<VenueArea> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.VenueId.eq(null));
                venue_VenueAreaListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy for this thread, so setting the parameter here does not
        // affect queries running on other threads.
        Query<VenueArea> query = venue_VenueAreaListQuery.forCurrentThread();
        query.setParameter(0, venueId);
        return query.list();
    }

}
