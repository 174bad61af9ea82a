/*
 * Holds one venue category: a numeric row key, a text category id, a display name, an icon address
 * and a local icon name. VenueClassifyDao writes and reads these five fields in declaration order,
 * and the text vcId is the value that VenueClass records refer to.
 */
package com.zenbetra.member.dao;

/**
 * 场馆分类
 */
public class VenueClassify {

    /** 主键 */
    private Long id;
    /** 场馆分类Id */
    private String vcId;
    /** 分类名称 */
    private String vcName;
    /** 图标地址 */
    private String imgUrl;
    /** 本地图标名 */
    private String localUrl;

    public VenueClassify() {
    }

    /**
     * Parameter order equals the table's column order, which VenueClassifyDao.readEntity relies on
     * when it builds an object from a cursor row.
     */
    public VenueClassify(Long id, String vcId, String vcName, String imgUrl, String localUrl) {
        this.id = id;
        this.vcId = vcId;
        this.vcName = vcName;
        this.imgUrl = imgUrl;
        this.localUrl = localUrl;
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

    public String getVcName() {
        return vcName;
    }

    public void setVcName(String vcName) {
        this.vcName = vcName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

}
