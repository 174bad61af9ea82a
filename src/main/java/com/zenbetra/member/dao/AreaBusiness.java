/*
 * Holds a plain entity of three strings that AreaBusinessDao reads and writes; areaId refers to an
 * Area by its id.
 */
package com.zenbetra.member.dao;

/**
 * 商区
 */
public class AreaBusiness {

    /** 商区Id */
    private String abId;
    /** 商区名称 */
    private String baName;
    /** 所属区域Id */
    private String areaId;

    /**
     * The empty constructor lets an object be built first and filled through the setters.
     */
    public AreaBusiness() {
    }

    /**
     * AreaBusinessDao.readEntity passes the columns in this order.
     */
    public AreaBusiness(String abId, String baName, String areaId) {
        this.abId = abId;
        this.baName = baName;
        this.areaId = areaId;
    }

    public String getAbId() {
        return abId;
    }

    public void setAbId(String abId) {
        this.abId = abId;
    }

    public String getBaName() {
        return baName;
    }

    public void setBaName(String baName) {
        this.baName = baName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

}
