/*
 * Holds one step-count record for SportDao: a nullable Long id filled from the SQLite rowId on
 * insert, three int measurements and a nullable Date. totalStep, stepLength and weight are
 * primitives, so an unset value is 0 and is always written, matching their NOT NULL columns. Only
 * id and createDate can be null.
 */
package com.zenbetra.member.dao;

/**
 * 运动计步
 */
public class Sport {

    /** 主键 */
    private Long id;
    /** 总步数 */
    private int totalStep;
    /** 步长（厘米） */
    private int stepLength;
    /** 体重（公斤） */
    private int weight;
    /** 记录日期 */
    private java.util.Date createDate;

    public Sport() {
    }

    public Sport(Long id, int totalStep, int stepLength, int weight, java.util.Date createDate) {
        this.id = id;
        this.totalStep = totalStep;
        this.stepLength = stepLength;
        this.weight = weight;
        this.createDate = createDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    public int getStepLength() {
        return stepLength;
    }

    public void setStepLength(int stepLength) {
        this.stepLength = stepLength;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public java.util.Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(java.util.Date createDate) {
        this.createDate = createDate;
    }

}
