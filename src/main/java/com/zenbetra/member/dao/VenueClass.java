/*
 * Link record that pairs one venue, by venueId, with one venue category, by vcId, under its own
 * numeric key. With no no-argument constructor, every instance is created with all three values.
 */
package com.zenbetra.member.dao;

import java.io.Serializable;

/**
 * 经营场馆与场馆分类关联实体对象
 */
public class VenueClass implements Serializable {

    /** 主键 */
    private Long id;
    /** 场馆分类Id */
    private String vcId;
    /** 场馆Id */
    private String venueId;

    /**
     * The only constructor, so id, vcId and venueId are all fixed at creation; any of them may
     * still be null, since nothing checks them.
     */
    public VenueClass(Long id, String vcId, String venueId) {
        this.id = id;
        this.vcId = vcId;
        this.venueId = venueId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVcId() {
        return vcId;
    }

    public void setVcId(String vcId) {
        this.vcId = vcId;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

}
