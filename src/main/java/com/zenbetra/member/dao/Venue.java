/*
 * Holds one venue row with text, integer and floating-point columns, plus two lists reached
 * through relations. VenueDao fills the thirteen columns and, when a venue is loaded or inserted
 * through it, calls __setDaoSession so the venue keeps a session. The two list getters use that
 * session on first call to query related rows by venueId and then keep the result. Because the
 * session fields are transient, a venue that was deserialized or built with new has no session,
 * and a list getter whose list is not yet loaded then throws DaoException.
 */
package com.zenbetra.member.dao;

import java.util.List;
import de.greenrobot.dao.DaoException;
import java.io.Serializable;

/**
 * 经营场馆
 */
public class Venue implements Serializable {

    /** 场馆Id */
    private String venueId;
    /** 场馆名称 */
    private String venueName;
    /** 场馆地址 */
    private String venueAddress;
    /** 场馆电话 */
    private String venuePhone;
    /** 场馆图片 */
    private String venuePicUrl;
    /** 人气 */
    private Integer pop;
    /** 评分 */
    private Integer evaluate;
    /** 人均价格 */
    private Integer averagePrice;
    /** 纬度 */
    private Double latitude;
    /** 经度 */
    private Double longitude;
    /** 同步时本机纬度 */
    private Double myLatitude;
    /** 同步时本机经度 */
    private Double myLongitude;
    /** 距离（米） */
    private Double distance;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VenueDao myDao;

    /**
     * Cached relation results: null means not loaded yet; once set, the getters return this same
     * list without querying again, so rows changed later in the database are not reflected in it.
     */
    private List<VenueArea> venueAreaList;
    private List<VenueClass> venueClassList;

    public Venue() {
    }

    /**
     * Takes only the thirteen column values in table order; the session, the DAO and both lists
     * stay null, so the relation getters throw until VenueDao attaches this object.
     */
    public Venue(String venueId, String venueName, String venueAddress, String venuePhone, String venuePicUrl, Integer pop, Integer evaluate, Integer averagePrice, Double latitude, Double longitude, Double myLatitude, Double myLongitude, Double distance) {
        this.venueId = venueId;
        this.venueName = venueName;
        this.venueAddress = venueAddress;
        this.venuePhone = venuePhone;
        this.venuePicUrl = venuePicUrl;
        this.pop = pop;
        this.evaluate = evaluate;
        this.averagePrice = averagePrice;
        this.latitude = latitude;
        this.longitude = longitude;
        this.myLatitude = myLatitude;
        this.myLongitude = myLongitude;
        this.distance = distance;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so both fields are either set together or null
        // together.
        myDao = daoSession != null ? daoSession.getVenueDao() : null;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getVenueAddress() {
        return venueAddress;
    }

    public void setVenueAddress(String venueAddress) {
        this.venueAddress = venueAddress;
    }

    public String getVenuePhone() {
        return venuePhone;
    }

    public void setVenuePhone(String venuePhone) {
        this.venuePhone = venuePhone;
    }

    public String getVenuePicUrl() {
        return venuePicUrl;
    }

    public void setVenuePicUrl(String venuePicUrl) {
        this.venuePicUrl = venuePicUrl;
    }

    public Integer getPop() {
        return pop;
    }

    public void setPop(Integer pop) {
        this.pop = pop;
    }

    public Integer getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(Integer evaluate) {
        this.evaluate = evaluate;
    }

    public Integer getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(Integer averagePrice) {
        this.averagePrice = averagePrice;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getMyLatitude() {
        return myLatitude;
    }

    public void setMyLatitude(Double myLatitude) {
        this.myLatitude = myLatitude;
    }

    public Double getMyLongitude() {
        return myLongitude;
    }

    public void setMyLongitude(Double myLongitude) {
        this.myLongitude = myLongitude;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    /** To-many relationship, resolved on first access through the session that loaded this venue; throws for a venue that no DAO loaded. */
    public List<VenueArea> getVenueAreaList() {
        // The null check comes before any session use, so a list that is already loaded is
        // returned even from a detached venue.
        if (venueAreaList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VenueAreaDao targetDao = daoSession.getVenueAreaDao();
            // The query runs outside the lock; two threads can both run it, but the synchronized
            // block below lets only the first result be stored, so every caller gets the same list
            // instance.
            List<VenueArea> venueAreaListNew = targetDao._queryVenue_VenueAreaList(venueId);
            synchronized (this) {
                if(venueAreaList == null) {
                    venueAreaList = venueAreaListNew;
                }
            }
        }
        return venueAreaList;
    }

    /** To-many relationship, resolved on first access through the session that loaded this venue; throws for a venue that no DAO loaded. */
    public List<VenueClass> getVenueClassList() {
        // Same lazy loading as getVenueAreaList, but through the VenueClass DAO and its query
        // keyed by venueId.
        if (venueClassList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VenueClassDao targetDao = daoSession.getVenueClassDao();
            List<VenueClass> venueClassListNew = targetDao._queryVenue_VenueClassList(venueId);
            synchronized (this) {
                if(venueClassList == null) {
                    venueClassList = venueClassListNew;
                }
            }
        }
        return venueClassList;
    }

}
