/*
 * Mutable and Serializable, so projects can be built in code and passed between screens in an
 * Intent. type is compared as text against the codes "1", "2" and "3".
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 * One project of a health plan. type is "1" for a given project, "2" for an added one paid through
 * the platform, "3" for any other added one; all values are text.
 */
public class HealthPlanProject implements Serializable {
	private static final long serialVersionUID = 422933144569768949L;
	private String projectId;
	private String projectName;
	private String projectPrice;
	/**
	 * projectTime and projectNum, like the price, are text; an empty value needs a guard before it
	 * is parsed to a number.
	 */
	private String projectTime;
	private String projectNum;
	private String type;
	
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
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
	public String getProjectTime() {
		return projectTime;
	}
	public void setProjectTime(String projectTime) {
		this.projectTime = projectTime;
	}
	public String getProjectNum() {
		return projectNum;
	}
	public void setProjectNum(String projectNum) {
		this.projectNum = projectNum;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
