/*
 * Mutable holder with a getter and a setter for every field, all of them text. Unlike
 * HealthPlanProject it is not Serializable, so it cannot be put into an Intent as it stands.
 */
package com.zenbetra.member.msg;

/**
 * A project given with a health plan for its fund and duration; the elements of
 * healthBank/giveProject.
 */
public class HealthGiveProject {
	private String projectId;
	private String projectName;
	private String projectPrice;
	private String planTime;
	/**
	 * num is text like the rest; callers parse it before counting.
	 */
	private String num;
	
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
	public String getPlanTime() {
		return planTime;
	}
	public void setPlanTime(String planTime) {
		this.planTime = planTime;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
}
