/*
 * Serializable bean for one health plan, exposed through plain accessors with no checks. It holds
 * the plan and target ids, user, target text, duration, fund and bond amounts, signing and payment
 * details, plan status, supervisor fields and an acceptance value. Most fields are strings;
 * supervisorType and isAccept are Integer, so they are null rather than 0 when unset.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

public class HealthPlan implements Serializable {

    private static final long serialVersionUID = 8817625009866501485L;
    /**
     * 健康计划id.
     */
    private String hp_id;
    /**
     * 计划目标 hb_id
     */
    private String hb_id;

    /**
     * 用户id.
     */
    private String userId;

    /**
     * 计划目标.
     */
    private String planTarget;

    /**
     * 计划时长.
     */
    private String planTime;

    /**
     * 健康学习基金.
     */
    private String healthFund;

    /**
     * 计划违约保证金.
     */
    private String bond;

    /**
     * 签约时间.
     */
    private String singTime;

    /**
     * 计划状态.
     */
    private String status;

    /**
     * 支付时间.
     */
    private String payTime;

    /**
     * 支付方式.
     */
    private String payType;

    /**
     * 其他支付方式.
     */
    private String otherPay;

    /**
     * 营养学家.
     */
    private String supervisor;

    /**
     * 营养学家ID.
     */
    private String supervisorId;

    /**
     * 营养学家类型.
     */
    private Integer supervisorType;

    /**
     * 营养学家名称.
     */
    private String supervisorName;

    /**
     * An Integer with no doc comment; its meaning and allowed values are not defined in this
     * class.
     */
    private Integer isAccept;

    public Integer getIsAccept() {
        return isAccept;
    }

    public void setIsAccept(Integer isAccept) {
        this.isAccept = isAccept;
    }

    public String getHp_id() {
        return hp_id;
    }

    public void setHp_id(String hp_id) {
        this.hp_id = hp_id;
    }

    public String getHb_id() {
        return hb_id;
    }

    public void setHb_id(String hb_id) {
        this.hb_id = hb_id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlanTarget() {
        return planTarget;
    }

    public void setPlanTarget(String planTarget) {
        this.planTarget = planTarget;
    }

    public String getPlanTime() {
        return planTime;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

    /**
     * Amounts such as the fund and the bond are kept as strings, so callers parse them before
     * doing arithmetic.
     */
    public String getHealthFund() {
        return healthFund;
    }

    public void setHealthFund(String healthFund) {
        this.healthFund = healthFund;
    }

    public String getBond() {
        return bond;
    }

    public void setBond(String bond) {
        this.bond = bond;
    }

    /**
     * Accessor name follows the field spelling singTime as it stands; renaming either breaks code
     * that refers to it.
     */
    public String getSingTime() {
        return singTime;
    }

    public void setSingTime(String singTime) {
        this.singTime = singTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getOtherPay() {
        return otherPay;
    }

    public void setOtherPay(String otherPay) {
        this.otherPay = otherPay;
    }

    public String getSupervisor() {
        return supervisor;
    }

    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
    }

    public String getSupervisorId() {
        return supervisorId;
    }

    public void setSupervisorId(String supervisorId) {
        this.supervisorId = supervisorId;
    }

    /**
     * Returns null when no type has been set, so unboxing the result to an int without a check can
     * throw.
     */
    public Integer getSupervisorType() {
        return supervisorType;
    }

    public void setSupervisorType(Integer supervisorType) {
        this.supervisorType = supervisorType;
    }

    public String getSupervisorName() {
        return supervisorName;
    }

    public void setSupervisorName(String supervisorName) {
        this.supervisorName = supervisorName;
    }
}
