/*
 * Plain holder for one support project: a numeric key plus a name and a price, both kept as text,
 * so the price is stored and compared as a string rather than a number. SupportProjectDao writes
 * and reads the three fields in the order id, name, price.
 */
package com.zenbetra.member.dao;

/**
 * 支持项目
 */
public class SupportProject {

    /** 项目Id */
    private Long projectId;
    /** 项目名称 */
    private String projectName;
    /** 项目价格 */
    private String projectPrice;

    public SupportProject() {
    }

    public SupportProject(Long projectId, String projectName, String projectPrice) {
        this.projectId = projectId;
        this.projectName = projectName;
        this.projectPrice = projectPrice;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectPrice() {
        return projectPrice;
    }

    public void setProjectPrice(String projectPrice) {
        this.projectPrice = projectPrice;
    }

}
