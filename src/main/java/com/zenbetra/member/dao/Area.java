/*
 * Holds a plain entity of three strings that AreaDao reads and writes. The constructor's argument
 * order matches the table's column order.
 */
package com.zenbetra.member.dao;

/**
 * 区域
 */
public class Area {

    /** 区域Id */
    private String areaId;
    /** 区域名称 */
    private String areaName;
    /** 区域全称 */
    private String areaAll;

    /**
     * AreaDao.readEntity passes the cursor columns in this order, so it must stay id, name, full
     * name.
     */
    public Area(String areaId, String areaName, String areaAll) {
        this.areaId = areaId;
        this.areaName = areaName;
        this.areaAll = areaAll;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaAll() {
        return areaAll;
    }

    public void setAreaAll(String areaAll) {
        this.areaAll = areaAll;
    }

}
