/*
 * Maps Venue objects to the VENUE SQLite table for the greenDAO base class, which is keyed by the
 * venue's text id rather than by a row number. Writing goes through bindValues; reading goes
 * through readKey and the two readEntity forms; after a load or insert the base class calls
 * attachEntity, which hands this DAO's session to the venue so its relation getters can run
 * queries. Property ordinals 0 to 12, the createTable column order, bind indexes 1 to 13 and
 * cursor offsets offset+0 to offset+12 must stay aligned. Only a VenueDao built with a session
 * gives venues a usable session.
 */
package com.zenbetra.member.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "VENUE".
*/
public class VenueDao extends AbstractDao<Venue, String> {

    public static final String TABLENAME = "VENUE";

    /**
     * Properties of entity Venue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key is a String property, matching the String key type of this DAO; its column is
         * TEXT, so it is not the SQLite rowid.
         */
        public final static Property VenueId = new Property(0, String.class, "venueId", true, "VENUE_ID");
        public final static Property VenueName = new Property(1, String.class, "venueName", false, "VENUE_NAME");
        public final static Property VenueAddress = new Property(2, String.class, "venueAddress", false, "VENUE_ADDRESS");
        public final static Property VenuePhone = new Property(3, String.class, "venuePhone", false, "VENUE_PHONE");
        public final static Property VenuePicUrl = new Property(4, String.class, "venuePicUrl", false, "VENUE_PIC_URL");
        /**
         * Integer properties are stored in INTEGER columns and read back with getInt.
         */
        public final static Property Pop = new Property(5, Integer.class, "pop", false, "POP");
        public final static Property Evaluate = new Property(6, Integer.class, "evaluate", false, "EVALUATE");
        public final static Property AveragePrice = new Property(7, Integer.class, "averagePrice", false, "AVERAGE_PRICE");
        /**
         * The coordinates and distance are Double properties stored in REAL columns.
         */
        public final static Property Latitude = new Property(8, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(9, Double.class, "longitude", false, "LONGITUDE");
        public final static Property MyLatitude = new Property(10, Double.class, "myLatitude", false, "MY_LATITUDE");
        public final static Property MyLongitude = new Property(11, Double.class, "myLongitude", false, "MY_LONGITUDE");
        public final static Property Distance = new Property(12, Double.class, "distance", false, "DISTANCE");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then gives every venue a null session.
     */
    private DaoSession daoSession;

    public VenueDao(DaoConfig config) {
        super(config);
    }
    
    public VenueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept here as well as being passed to super so attachEntity can give it to each venue it
        // attaches.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // VENUE_ID is TEXT PRIMARY KEY NOT NULL, so an insert whose venueId is null fails the NOT
        // NULL constraint, and a second row with the same venueId fails the key's uniqueness.
        db.execSQL("CREATE TABLE " + constraint + "\"VENUE\" (" + //
                "\"VENUE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: venueId
                "\"VENUE_NAME\" TEXT," + // 1: venueName
                "\"VENUE_ADDRESS\" TEXT," + // 2: venueAddress
                "\"VENUE_PHONE\" TEXT," + // 3: venuePhone
                "\"VENUE_PIC_URL\" TEXT," + // 4: venuePicUrl
                "\"POP\" INTEGER," + // 5: pop
                "\"EVALUATE\" INTEGER," + // 6: evaluate
                "\"AVERAGE_PRICE\" INTEGER," + // 7: averagePrice
                "\"LATITUDE\" REAL," + // 8: latitude
                "\"LONGITUDE\" REAL," + // 9: longitude
                "\"MY_LATITUDE\" REAL," + // 10: myLatitude
                "\"MY_LONGITUDE\" REAL," + // 11: myLongitude
                "\"DISTANCE\" REAL );"); // 12: distance
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true; otherwise dropping a missing table makes
        // execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VENUE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Venue entity) {
        // Clearing all bindings first makes each skipped null field NULL in the row; for venueId,
        // a NULL key is rejected by the table.
        stmt.clearBindings();
 
        String venueId = entity.getVenueId();
        if (venueId != null) {
            // The key is bound as text at index 1; unlike the numeric-key tables, SQLite cannot
            // supply it, so the caller has to set it.
            stmt.bindString(1, venueId);
        }
 
        String venueName = entity.getVenueName();
        if (venueName != null) {
            stmt.bindString(2, venueName);
        }
 
        String venueAddress = entity.getVenueAddress();
        if (venueAddress != null) {
            stmt.bindString(3, venueAddress);
        }
 
        String venuePhone = entity.getVenuePhone();
        if (venuePhone != null) {
            stmt.bindString(4, venuePhone);
        }
 
        String venuePicUrl = entity.getVenuePicUrl();
        if (venuePicUrl != null) {
            stmt.bindString(5, venuePicUrl);
        }
 
        Integer pop = entity.getPop();
        if (pop != null) {
            // bindLong takes the Integer widened to long; for example, pop 250 is stored as the
            // integer 250.
            stmt.bindLong(6, pop);
        }
 
        Integer evaluate = entity.getEvaluate();
        if (evaluate != null) {
            stmt.bindLong(7, evaluate);
        }
 
        Integer averagePrice = entity.getAveragePrice();
        if (averagePrice != null) {
            stmt.bindLong(8, averagePrice);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // bindDouble stores the value as a REAL; the four coordinates and distance keep full
            // double precision.
            stmt.bindDouble(9, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(10, longitude);
        }
 
        Double myLatitude = entity.getMyLatitude();
        if (myLatitude != null) {
            stmt.bindDouble(11, myLatitude);
        }
 
        Double myLongitude = entity.getMyLongitude();
        if (myLongitude != null) {
            stmt.bindDouble(12, myLongitude);
        }
 
        Double distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(13, distance);
        }
    }

    @Override
    protected void attachEntity(Venue entity) {
        // The base attach runs first, and then the venue gets this DAO's session so
        // getVenueAreaList and getVenueClassList can query through it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read with getString because the key column is TEXT; NULL yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Venue readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal with a getter matching its type; with
        // offset 0, pop comes from column 5 via getInt and distance from column 12 via getDouble.
        // The new Venue has no session until attachEntity runs.
        Venue entity = new Venue( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // venueId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // venueName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // venueAddress
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // venuePhone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // venuePicUrl
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // pop
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // evaluate
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // averagePrice
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // latitude
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // longitude
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // myLatitude
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // myLongitude
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12) // distance
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Venue entity, int offset) {
        // Overwrites all thirteen fields of an existing venue in place; the session and any
        // relation lists already loaded are kept as they are.
        entity.setVenueId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setVenueName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVenueAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVenuePhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVenuePicUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPop(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setEvaluate(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAveragePrice(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setLatitude(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setLongitude(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setMyLatitude(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setMyLongitude(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setDistance(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Venue entity, long rowId) {
        // The SQLite rowid is not the key for a TEXT primary key, so rowId is ignored and the
        // venueId already on the entity is returned as the key.
        return entity.getVenueId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Venue entity) {
        // A null entity maps to a null key, with no exception.
        if(entity != null) {
            return entity.getVenueId();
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
