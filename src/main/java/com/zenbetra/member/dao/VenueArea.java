/*
 * Serializable holder for a row that links a venue ID to an area ID. VenueAreaDao maps the fields
 * to columns, using id as the row key and requiring venueId to be non-null when saved.
 */
package com.zenbetra.member.dao;

import java.io.Serializable;

/**
 * 经营场馆与经营分区关联实体对象
 */
public class VenueArea  implements Serializable {
    /**
     * 主键
     */
    private Long id;
    /**
     * 场馆分区Id
     */
    private String vaId;
    /**
     * 场馆Id
     */
    private String venueId;

    public VenueArea() {
    }

    /**
     * Only the key is set; both string fields stay null.
     */
    public VenueArea(Long id) {
        this.id = id;
    }

    public VenueArea(Long id, String vaId, String venueId) {
        this.id = id;
        this.vaId = vaId;
        this.venueId = venueId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVaId() {
        return vaId;
    }

    public void setVaId(String vaId) {
        this.vaId = vaId;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }
}
