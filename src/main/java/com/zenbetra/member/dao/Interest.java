/*
 * Plain holder for one Interest row with three string fields: interestDataId, code and value.
 * InterestDao maps it to the INTEREST table, uses interestDataId as the primary key, and reads and
 * writes each field only through these getters and setters.
 */
package com.zenbetra.member.dao;

/**
 * 兴趣爱好
 */
public class Interest {

    /** 兴趣爱好Id */
    private String interestDataId;
    /** 编码 */
    private String code;
    /** 名称 */
    private String value;

    public Interest() {
    }

    public Interest(String interestDataId, String code, String value) {
        this.interestDataId = interestDataId;
        this.code = code;
        this.value = value;
    }

    public String getInterestDataId() {
        return interestDataId;
    }

    public void setInterestDataId(String interestDataId) {
        this.interestDataId = interestDataId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
