/*
 * Plain serializable holder for four string values describing a base data table: its code, name,
 * version and update time. No field is validated, and any of them may be null.
 */
package com.zenbetra.member.dao;

import java.io.Serializable;

/**
 * 基础数据描述表
 */
public class DataCode implements Serializable {
    /**
     * 基础数据编码
     */
    private String tableCode;
    /**
     * 基础数据名称
     */
    private String tableName;
    /**
     * 基础数据版本
     */
    private String tableVersion;
    /**
     * 基础数据更新时间
     */
    private String updateTime;


    public DataCode() {
    }

    /**
     * Sets only the code; name, version and update time stay null.
     */
    public DataCode(String code){
        this.tableCode = code;
    }

    /**
     * Stores all four values as given, with no checks.
     */
    public DataCode(String tableCode, String tableName, String tableVersion, String updateTime) {
        this.tableCode = tableCode;
        this.tableName = tableName;
        this.tableVersion = tableVersion;
        this.updateTime = updateTime;
    }

    public String getTableCode() {
        return tableCode;
    }

    public void setTableCode(String tableCode) {
        this.tableCode = tableCode;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableVersion() {
        return tableVersion;
    }

    public void setTableVersion(String tableVersion) {
        this.tableVersion = tableVersion;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
