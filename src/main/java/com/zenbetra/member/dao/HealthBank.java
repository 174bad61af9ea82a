/*
 * Serializable holder for one HEALTH_BANK row: a string id, a type and a string value, mapped by
 * HealthBankDao. type is an Integer rather than an int, so a missing value stays null and
 * round-trips as SQL NULL. Nothing here checks it against a fixed set of codes.
 */
package com.zenbetra.member.dao;

import java.io.Serializable;

/**
 * 健康银行基础数据
 */
public class HealthBank implements Serializable {

    /** 健康银行数据Id */
    private String hbc_id;
    /** 类型：1 计划目标，2 月数，3 基金金额 */
    private Integer type;
    /** 值 */
    private String value;

    public HealthBank() {
    }

    public HealthBank(String hbc_id, Integer type, String value) {
        this.hbc_id = hbc_id;
        this.type = type;
        this.value = value;
    }

    public String getHbc_id() {
        return hbc_id;
    }

    public void setHbc_id(String hbc_id) {
        this.hbc_id = hbc_id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
