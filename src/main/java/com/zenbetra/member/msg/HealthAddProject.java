/*
 * Serializable so it goes out and comes back through an Intent as "vo". projectId and times are
 * ints and usingPlatform a boolean, while the price and the term stay text.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A project that the user adds to a health plan. Each new one gets its own id, which it keeps
 * through an Intent, so an edited project replaces its old row.
 */
public class HealthAddProject implements Serializable {
	private static final long serialVersionUID = -4203512587781695521L;
	/**
	 * A shared counter for new ids, seeded with the clock when the class loads and raised
	 * atomically, so no two instances made in one process get the same id.
	 */
	private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());
	/**
	 * Set only on construction. Deserializing a Serializable object runs none of its class's field
	 * initializers, so an id sent through an Intent comes back unchanged.
	 */
	private long id = NEXT_ID.incrementAndGet();
	/**
	 * 0 until a project is picked; the add screen then sets it from the support project.
	 */
	private int projectId;
	private String projectName;
	private String projectPrice;
	/**
	 * The term in months as text, such as "3"; the add screen parses it to preselect the dialog.
	 */
	private String planTime;
	private int times;
	private boolean usingPlatform;
	
	public long getId() {
		return id;
	}
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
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
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	public boolean isUsingPlatform() {
		return usingPlatform;
	}
	public void setUsingPlatform(boolean usingPlatform) {
		this.usingPlatform = usingPlatform;
	}
}
